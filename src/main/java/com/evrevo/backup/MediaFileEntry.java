package com.evrevo.backup;

/**
 * One file of a media list left on the phone. Every field starts as an empty string, never null.
 */
public class MediaFileEntry {
    public String dateTaken = "";
    public String storageType = "";
    public String path = "";
    public String fullPath = "";
}
