package com.evrevo.backup;

/**
 * Two plain counters; callers decide what first and second count.
 */
public class BackupCounters {
    public int first = 0;
    public int second = 0;
}
