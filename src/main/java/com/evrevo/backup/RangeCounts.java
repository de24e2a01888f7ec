package com.evrevo.backup;

/**
 * Plain counter holder. Every field starts at zero until it is set.
 */
public class RangeCounts {
    public int yearCount = 0;
    public int monthCount = 0;
    public int dayCount = 0;
    public int totalCount = 0;
}
