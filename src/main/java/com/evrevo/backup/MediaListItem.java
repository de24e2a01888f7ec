package com.evrevo.backup;

/**
 * One media file of a media list; storageType is "Internal" or "External".
 */
public class MediaListItem {
    public int mediaType;
    public int objectId;
    public long fileSize;
    public String path;
    public String dateModified;
    public String dateTaken;
    public String storageType;
}
