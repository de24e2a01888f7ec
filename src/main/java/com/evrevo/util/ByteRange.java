/*
 * Mutable pair of int bounds, start and end, set together.
 */
package com.evrevo.util;

public class ByteRange {

    public int start;
    public int end;
    
    public ByteRange(int s, int e) {start = s; end = e; }
}
