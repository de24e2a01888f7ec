/*
 * Mutable pair of int bounds, start and end, set together.
 */
package com.evrevo.util;

public class CharRange {

    public int start;
    public int end;
    
    public CharRange(int s, int e) { start = s; end = e; }
}
