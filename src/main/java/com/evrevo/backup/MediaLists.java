package com.evrevo.backup;

import java.util.ArrayList;

/**
 * The media files found for one backup, per kind, with their summed sizes in bytes.
 */
public class MediaLists {
    public ArrayList photoList = new ArrayList();
    public ArrayList musicList = new ArrayList();
    public ArrayList videoList = new ArrayList();
    public ArrayList voiceMemoList = new ArrayList();
    public ArrayList documentList = new ArrayList();
    public long photoTotalSize;
    public long musicTotalSize;
    public long videoTotalSize;
    public long voiceMemoTotalSize;
    public long documentTotalSize;
}
