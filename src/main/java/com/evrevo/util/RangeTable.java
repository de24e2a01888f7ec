/*
 * Bundles a count with primary and secondary arrays of char and byte ranges. The constructor
 * stores the arrays as given, without copying them or checking count against any array length.
 */
package com.evrevo.util;

public class RangeTable {

    public int count;
    public CharRange[] primaryCharRanges;
    public ByteRange[] primaryByteRanges;
    public CharRange[] charRanges;
    public ByteRange[] byteRanges;
    
    public RangeTable(int c, CharRange[] primaryCharRs, ByteRange[] primaryByteRs,
            CharRange[] charRs, ByteRange[] byteRs) {
        count = c;
        primaryCharRanges = primaryCharRs;
        primaryByteRanges = primaryByteRs;
        charRanges = charRs;
        byteRanges = byteRs;
    }
}
