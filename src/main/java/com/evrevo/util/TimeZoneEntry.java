package com.evrevo.util;

/**
 * Plain holder built by parseTimeZoneEntry and written by formatTimeZoneEntry.
 */
public class TimeZoneEntry {
    public String zoneValue;
    public Long offset;
    public String key;
}
