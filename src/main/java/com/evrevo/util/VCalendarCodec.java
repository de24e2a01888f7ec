/*
 * Converts between vCalendar text and CalendarEvent objects through numeric property codes.
 * parseCard splits the text into ContentLine entries tagged with codes from
 * VCardDictionary.icalPropertyTable, and parseEvent maps each code onto one event field. serialize
 * goes the other way: it writes begin markers, then each set field as one PropertyCodec-formatted
 * line in a fixed order, then end markers. Both directions create a RangeTable with
 * PropertyCodec.createRangeTable(0) and pass it to the text, period and attachment helpers.
 */
package com.evrevo.util;

import android.text.TextUtils;

public class VCalendarCodec
    implements Marker
{
    /**
     * Runs a fresh VCardParser over the text. A null string leaves its entry list empty because
     * parse returns early, and parse's boolean result is discarded.
     */
    public static VCardParser parseCard(String vCard) {
        VCardParser parser = new VCardParser();
        parser.parse(vCard, VCardDictionary.icalPropertyTable);
        return parser;
    }

    /**
     * Builds the whole document by string concatenation and returns null for a null event. Zero
     * numbers, null times and empty strings count as unset and produce no line, so a field holding
     * 0 is never written out.
     */
    public static String serialize(CalendarEvent event) {
        String v;
        if(event == null)
            return null;
        RangeTable ranges = PropertyCodec.createRangeTable(0);
        v = PropertyCodec.beginCalendar("1.0");
        // componentType 2 selects the to-do markers here and the matching end marker at the
        // bottom; any other value is written as an event.
        if(event.componentType == 2)
            v += PropertyCodec.beginTodo();
        else
            v += PropertyCodec.beginEvent();
        if(event.interval != 0)
            v += PropertyCodec.formatNumber(8, event.interval);
        if(!TextUtils.isEmpty(event.summary))
            v += PropertyCodec.formatText(2, event.summary, ranges);
        if(!TextUtils.isEmpty(event.description))
            v += PropertyCodec.formatText(9, event.description, ranges);
        if(!TextUtils.isEmpty(event.location))
            v += PropertyCodec.formatText(13, event.location, ranges);
        if(event.start != null)
        {
            // Every time line receives event.allDay, including the unset value -1, so its
            // formatting depends on that flag as well as on the Time.
            v += PropertyCodec.formatTime(3, event.start, event.allDay);
        } else
		{
            // With no start, a to-do without a recurrence rule gets a fixed far-future start.
            // Anything else gets a 1902 fallback, with a 'Z' suffix only when allDay is 0.
            if(event.componentType == 2 && event.start == null && event.groupName == null)
                v += "DTSTART:20370101T090000\n";
            else
            if(event.allDay == 0)
                v += "DTSTART:19020101T090000Z\r\n";
            else
                v += "DTSTART:19020101T090000\r\n";
		}
        if(event.end != null)
            v += PropertyCodec.formatTime(4, event.end, event.allDay);
        // The all-day line is written only for non-to-do items that have the flag; -1 means unset.
        if(event.componentType != 2 && event.allDay != -1)
            v += PropertyCodec.formatAllDay(21, event.allDay);
        if(event.lunar != 0)
            v += PropertyCodec.formatLunar(25, event.lunar);
        if(event.due != null)
        {
            v += PropertyCodec.formatTime(43, event.due, event.allDay);
        } else
		{
            // A to-do with no due time and no groupName gets the same far-future placeholder as a
            // missing start; an event gets no DUE line at all.
            if(event.componentType == 2 && event.due == null && event.groupName == null)
                v += "DUE:20370101T090000\n";
		}
        if(event.dueUtc != null)
        {
            v += PropertyCodec.formatTime(12, event.dueUtc, event.allDay);
        } else
		{
            // Applies the same placeholder rule to the UTC due value, written as an X-UTCDUE line.
            if(event.componentType == 2 && event.dueUtc == null && event.groupName == null)
                v += "X-UTCDUE:20370101T090000\n";
		}
        if(event.reminderLead != 0)
            v += PropertyCodec.formatNumber(7, event.reminderLead);
        if(event.period != 0)
            v += PropertyCodec.formatNumber(11, event.period);
        if(event.priority != 0)
            v += PropertyCodec.formatPriority(event.priority);
        int k;
        // Each period is written with the event's all-day flag. Elements must be TimePeriod, or
        // the cast throws ClassCastException.
        for(k = 0; k < event.periods.size(); k++)
            v += PropertyCodec.formatPeriod(14, (TimePeriod)event.periods.get(k), ranges, event.allDay);

        for(k = 0; k < event.exclusionPeriods.size(); k++)
            v += PropertyCodec.formatPeriod(6, (TimePeriod)event.exclusionPeriods.get(k), ranges, event.allDay);

        if(!TextUtils.isEmpty(event.timezone))
            v += PropertyCodec.formatText(41, event.timezone, ranges);
        // A non-blank recurrence rule emits two lines: first a code-42 line carrying "1.0", then the
        // rule formatted with start, all-day flag and time zone.
        if(!TextUtils.isEmpty(event.recurrenceRule) && event.recurrenceRule.trim().length() > 0)
            v += PropertyCodec.formatText(42, "1.0", ranges);
        if(!TextUtils.isEmpty(event.recurrenceRule) && event.recurrenceRule.trim().length() > 0) {
        	v += PropertyCodec.formatRecurrenceRule(event.recurrenceRule, event.start, event.allDay, event.timezone);
        }
        // Sticker type 0 means unset. Any other value is written as its decimal string, which
        // parseEvent reads back with Integer.parseInt.
        if(event.stickerType != 0)
            v += PropertyCodec.formatValue(36, String.valueOf(event.stickerType));
        // Calendar, method, account, colour and timestamp fields go through formatValue without
        // the range table. The group name and uid use formatText with it.
        if(!TextUtils.isEmpty(event.calendarId))
            v += PropertyCodec.formatValue(35, event.calendarId);
        if(!TextUtils.isEmpty(event.method))
            v += PropertyCodec.formatValue(30, event.method);
        if(!TextUtils.isEmpty(event.accountName))
            v += PropertyCodec.formatValue(31, event.accountName);
        if(!TextUtils.isEmpty(event.accountType))
            v += PropertyCodec.formatValue(32, event.accountType);
        if(!TextUtils.isEmpty(event.groupName))
            v += PropertyCodec.formatText(33, event.groupName, ranges);
        if(!TextUtils.isEmpty(event.calendarColor))
            v += PropertyCodec.formatValue(34, event.calendarColor);
        if(!TextUtils.isEmpty(event.created))
            v += PropertyCodec.formatValue(37, event.created);
        if(!TextUtils.isEmpty(event.lastModified))
            v += PropertyCodec.formatValue(38, event.lastModified);
        if(!TextUtils.isEmpty(event.stamp))
            v += PropertyCodec.formatValue(39, event.stamp);
        if(!TextUtils.isEmpty(event.uid))
            v += PropertyCodec.formatText(22, event.uid, ranges);
        if(event.classification != 0)
            v += PropertyCodec.formatClassification(event.classification);
        if(event.recurrenceId != null)
            v += PropertyCodec.formatTime(24, event.recurrenceId, event.allDay);
        if(!TextUtils.isEmpty(event.uniqueKey))
            v += PropertyCodec.formatText(40, event.uniqueKey, ranges);
        // Each list must hold the type cast here, or a ClassCastException is thrown: AttachedImage
        // (26), AttachedMemo (27), AttachedNote (28), AttachedPenNote (29).
        if(!event.images.isEmpty())
        {
            for(int i = 0; i < event.images.size(); i++)
                v += PropertyCodec.formatAttachedImage(26, (AttachedImage)event.images.get(i), ranges);

        }
        if(!event.memos.isEmpty())
        {
            for(k = 0; k < event.memos.size(); k++)
                v += PropertyCodec.formatAttachedMemo(27, (AttachedMemo)event.memos.get(k));

        }
        if(!event.notes.isEmpty())
        {
            for(k = 0; k < event.notes.size(); k++)
                v += PropertyCodec.formatAttachedNote(28, (AttachedNote)event.notes.get(k), ranges);

        }
        if(!event.penNotes.isEmpty())
        {
            for(k = 0; k < event.penNotes.size(); k++)
                v += PropertyCodec.formatAttachedPenNote(29, (AttachedPenNote)event.penNotes.get(k), ranges);

        }
        // Closes with the marker that matches the one opened at the top, then ends the calendar.
        if(event.componentType == 2)
            v += PropertyCodec.endTodo();
        else
            v += PropertyCodec.endEvent();
        v += PropertyCodec.endCalendar();

        return v;
    }

    /**
     * Returns null for a null or empty string; otherwise it fills a new event from every parsed
     * entry in order. Scalar fields keep the last line of their code and list fields get one
     * element per line. A line whose code has no case leaves the event unchanged.
     */
    public static CalendarEvent parseEvent(String vCard)
    {
        if(!TextUtils.isEmpty(vCard))
		{
	        CalendarEvent event = new CalendarEvent();
	        RangeTable ranges = PropertyCodec.createRangeTable(0);
	        VCardParser p = parseCard(vCard);
	        // Raw value of the latest DTSTART-coded line. A recurrence rule seen before that line is
	        // parsed with "" and with whatever all-day flag, time zone and charset have been read so far.
	        String anr = "";
        
	        for(int i = 0; i < p.entries.size(); i++)
	        {
	            // Every entry is a ContentLine, as VCardParser.parse only ever adds those.
	            ContentLine l = (ContentLine)p.entries.elementAt(i);
	            switch(l.code)
	            			{
	                // VCardParser leaves code 0 on any property name missing from the registry, so
	                // unknown properties land here and are skipped.
	                case 0:
	                case 1:
	                    break;
	
	                case 2:
	                    event.summary = PropertyCodec.parseText(l, ranges);
	                    break;
	
	                case 3:
	                    anr = l.value;
	                    event.start = PropertyCodec.parseTime(l);
	                    break;
	
	                case 4:
	                    event.end = PropertyCodec.parseTime(l);
	                    break;
	
	                case 43:
	                    event.dueUtc = PropertyCodec.parseTime(l);
	                    break;
	
	                case 7:
	                    event.reminderLead = PropertyCodec.parseNumber(l);
	                    break;
	
	                case 8:
	                    event.interval = PropertyCodec.parseNumber(l);
	                    break;
	
	                case 9:
	                    event.description = PropertyCodec.parseText(l, ranges);
	                    break;
	
	                case 10:
	                    event.priority = PropertyCodec.parsePriority(l);
	                    break;
	
	                case 11:
	                    event.period = PropertyCodec.parseNumber(l);
	                    break;
	
	                case 19:
	                    // Replaces the whole attendee list rather than adding to it.
	                    event.attendees = PropertyCodec.parseAttendees(l, ranges);
	                    break;
	
	                case 6:
	                    event.exclusionPeriods.add(PropertyCodec.parsePeriod(l, ranges));
	                    break;
	
	                case 14:
	                    event.periods.add(PropertyCodec.parsePeriod(l, ranges));
	                    break;
	
	                case 13:
	                    event.location = PropertyCodec.parseText(l, ranges);
	                    break;
	
	                case 41:
	                    event.timezone = PropertyCodec.parseText(l, ranges);
	                    break;
	
	                case 21:
	                    event.allDay = PropertyCodec.parseAllDay(l);
	                    break;
	
	                case 25:
	                    event.lunar = PropertyCodec.parseLunar(l);
	                    break;
	
	                case 22:
	                    event.uid = PropertyCodec.parseUid(l);
	                    break;
	
	                case 23:
	                    event.classification = PropertyCodec.parseClassification(l);
	                    break;
	
	                case 24:
	                    event.recurrenceId = PropertyCodec.parseTime(l);
	                    break;
	
	                case 39:
	                    event.stamp = PropertyCodec.parseText(l, ranges);
	                    break;
	
	                case 36:
	                    // A non-numeric value makes Integer.parseInt throw NumberFormatException,
	                    // which is not caught and escapes parseEvent.
	                    event.stickerType = Integer.parseInt(PropertyCodec.parseText(l, ranges));
	                    break;
	
	                case 37:
	                    event.created = PropertyCodec.parseText(l, ranges);
	                    break;
	
	                case 38:
	                    event.lastModified = PropertyCodec.parseText(l, ranges);
	                    break;
	
	                case 12:
	                    event.due = PropertyCodec.parseTime(l);
	                    break;
	
	                case 40:
	                    event.uniqueKey = PropertyCodec.parseText(l, ranges);
	                    break;
	
	                case 31:
	                    event.accountName = PropertyCodec.parseText(l, ranges);
	                    break;
	
	                case 35:
	                    event.calendarId = PropertyCodec.parseText(l, ranges);
	                    break;
	
	                case 42:
	                    // This value is handed to recurrence-rule parsing, so it only takes effect
	                    // if its line comes before the rule line. serialize writes the code-42
	                    // line just before the formatted rule.
	                    event.charset = PropertyCodec.parseText(l, ranges);
	                    break;
	
	                case 5:
	                    event.recurrenceRule = PropertyCodec.parseRecurrenceRule(l, anr, event.allDay, event.timezone, event.charset);
	                    break;
	
	                case 30:
	                    // Uses the raw value, trimmed, instead of passing it through parseText
	                    // like the other text fields.
	                    event.method = l.value.trim();
	                    break;
	
	                case 26:
	                    // The image, note and pen-note parsers also receive the property table and
	                    // the range table; the memo parser gets only the line.
	                    event.images.add(PropertyCodec.parseAttachedImage(l, VCardDictionary.icalPropertyTable, ranges));
	                    break;
	
	                case 27:
	                    event.memos.add(PropertyCodec.parseAttachedMemo(l));
	                    break;
	
	                case 28:
	                    event.notes.add(PropertyCodec.parseAttachedNote(l, VCardDictionary.icalPropertyTable, ranges));
	                    break;
	
	                case 29:
	                    event.penNotes.add(PropertyCodec.parseAttachedPenNote(l, VCardDictionary.icalPropertyTable, ranges));
	                    break;
	
	                case 32:
	                    event.accountType = PropertyCodec.parseText(l, ranges);
	                    break;
	
	                case 33:
	                    event.groupName = PropertyCodec.parseText(l, ranges);
	                    break;
	
	                case 34:
	                    event.calendarColor = PropertyCodec.parseText(l, ranges);
	                    break;
	            }
	        }
	
	        return event;
		}else
			return null;
    }

}
