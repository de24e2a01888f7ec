package com.evrevo.util;

/**
 * Element type of CalendarEvent.penNotes, written by formatRecurrence.
 */
public class RecurrenceRule {
    public int frequency;
    public int count;
    public String title;
    public long time;
    public int intervalValue;
    public String rule;
}
