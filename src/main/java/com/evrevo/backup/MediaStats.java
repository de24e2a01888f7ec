package com.evrevo.backup;

/**
 * Column indexes of the MMS part table; -1 means the column is absent.
 */
public class MediaStats {
    public int midIndex;
    public int contentTypeIndex;
    public int contentIdIndex;
    public int contentLocationIndex;
    public int textIndex;
    public int charsetIndex;
    public int nameIndex;
    public int fnIndex;
}
