package com.evrevo.util;

import android.text.format.Time;

import java.util.ArrayList;
import java.util.List;

// 一个单独事件对象信息
public class CalendarEvent {
    public int componentType; // 2 表示待办，其余为事件
    public String summary;
    public String location;
    public String description;
    public List periods = new ArrayList();
    public List exclusionPeriods = new ArrayList();
    /**
     * Replaced wholesale by parseEvent; serialize never writes it.
     */
    public List alarm = new ArrayList();
    public Time start;
    public Time end;
    public Time due;
    public int reminderLead;
    public int interval;
    public int period;
    public int priority;
    public String category;
    public String note;

    public int flags;
    public int status = 0;
    /**
     * -1 means no zone, and serialize then omits the time-zone line.
     */
    public int timeZone = -1;
    public int sequence = 0;
    public String uid = null;
    /**
     * Zero values of numeric fields are treated as absent and not serialized.
     */
    public int classification = 0;
    
    public String charset;
    public CalendarVersion version;
    public Time recurrenceId = null;
    public Time dueUtc;
    public List timeZones = new ArrayList();
    public List counters = new ArrayList();
    /**
     * Holds Alarm objects; serialize casts each element.
     */
    public List attendees = new ArrayList();
    public List recurrences = new ArrayList();
    public int revision;
    
    public String organizer;
    public String contact;
    public String resources;
    
    public String recurrenceRule;
    public String webUrl;
    public String method;
    public String created;
    public String lastModified;
    public String stamp;
    public String uniqueKey;
}
