/*
 * Element type of CalendarEvent's period lists: start and end times plus type, kind and value.
 */
package com.evrevo.util;

import android.text.format.Time;

public class TimePeriod {
    public int type;
    public Time start;
    public Time end;
    public int kind;
    public String value;
}
