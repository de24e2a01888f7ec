package com.evrevo.backup;

/**
 * Column indexes of an MMS address table; -1 means the column is absent. Every field starts at zero until it is set.
 */
public class RangeCounts {
    public int msgIdIndex = 0;
    public int addressIndex = 0;
    public int typeIndex = 0;
    public int charsetIndex = 0;
}
