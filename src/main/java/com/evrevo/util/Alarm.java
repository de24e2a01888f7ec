package com.evrevo.util;

/**
 * Element type of CalendarEvent.notes, read by parseAlarm and written by formatAlarm.
 */
public class Alarm {
    public String text;
    public String label;
    public long duration;
    public int code;
}
