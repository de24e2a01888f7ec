/*
 * Plain mutable record for one calendar event or to-do, filled field by field by
 * VCalendarCodec.parseEvent and read back by VCalendarCodec.serialize. List fields are raw and
 * start empty, so parsing can append to them without null checks.
 */
package com.evrevo.util;

import android.text.format.Time;

import java.util.ArrayList;
import java.util.List;

// 一个单独事件对象信息
public class CalendarEvent {
    public int componentType; // 2 表示待办，其余为事件
    public String summary;
    public String description;
    public String location;
    /**
     * Holds TimePeriod objects, which serialize casts; parsing appends one per code-14 line.
     */
    public List periods = new ArrayList();
    /**
     * Holds TimePeriod objects like periods, but for code-6 lines.
     */
    public List exclusionPeriods = new ArrayList();
    public List attendees = new ArrayList();
    public Time start;
    public Time end;
    public Time due;
    public int reminderLead;
    public int interval;
    public int period;
    public int priority;
    public String timezone;
    public String recurrenceRule;

    public int rowId;
    public int status = 0;
    /**
     * -1 means unset, and serialize then omits the all-day line.
     */
    public int allDay = -1;
    public int lunar = 0;
    public String uid = null;
    public int classification = 0;
    
    public String charset;
    public CalendarVersion version;
    public Time recurrenceId = null;
    public Time dueUtc;
    public List images = new ArrayList();
    public List memos = new ArrayList();
    /**
     * Holds AttachedNote objects; serialize casts each element.
     */
    public List notes = new ArrayList();
    public List penNotes = new ArrayList();
    public int stickerType;
    
    public String calendarId;
    public String accountName;
    public String accountType;
    
    /**
     * When null on a to-do, serialize writes fixed placeholder values for any missing start, due
     * and UTC due.
     */
    public String groupName;
    public String calendarColor;
    public String method;
    public String created;
    public String lastModified;
    public String stamp;
    public String uniqueKey;
}
