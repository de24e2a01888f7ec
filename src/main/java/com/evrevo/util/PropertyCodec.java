/*
 * Turns single vCalendar 1.0 content lines into model values and back. Each format method builds
 * one CRLF-terminated line from the property name looked up by its code, and each parse method
 * reads one ContentLine. Text values go through VCardFields, so escaping and quoted-printable
 * handling match the vCard side, and numbers that fail to parse become 0. The recurrence pair
 * converts between RFC 5545 RRULE text and the vCalendar 1.0 rule grammar, and untilText turns a
 * local end time into UTC.
 */
package com.evrevo.util;

import android.text.TextUtils;
import android.text.format.Time;
import android.util.TimeFormatException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Parses and formats the single vCalendar 1.0 properties for VCalendarCodec; the codes are those
 * of VCardDictionary.icalPropertyTable. Times are written from the Time fields as
 * yyyyMMdd'T'HHmmss, with a 'Z' only when allDay is 0, and read back as UTC.
 */
class PropertyCodec {

    /**
     * Every format method takes its property name from here, so the code passed in decides which
     * property the line names.
     */
    private static String name(int code) {
        return VCardDictionary.icalPropertyTable.getName(code);
    }

    /**
     * Delegates so that this codec and the vCard codec build their tables the same way.
     */
    static RangeTable createRangeTable(int count) {
        return VCardFields.newRangeTable(count);
    }

    /**
     * The version is inserted as given: "1.0" gives BEGIN:VCALENDAR followed by VERSION:1.0, each
     * line ending in CRLF.
     */
    static String beginCalendar(String version) {
        return "BEGIN:VCALENDAR\r\nVERSION:" + version + "\r\n";
    }

    static String beginEvent() {
        return "BEGIN:VEVENT\r\n";
    }

    static String beginTodo() {
        return "BEGIN:VTODO\r\n";
    }

    static String endTodo() {
        return "END:VTODO\r\n";
    }

    static String endEvent() {
        return "END:VEVENT\r\n";
    }

    static String endCalendar() {
        return "END:VCALENDAR\r\n";
    }

    /**
     * Unstructured, so the text is not split on ';' and gets no extra ';' escape; non-ASCII text
     * switches the line to quoted-printable.
     */
    static String formatText(int code, String text, RangeTable rt) {
        return VCardFields.textLine(name(code), "", false, text);
    }

    /**
     * Null when the line's quoted-printable text is malformed.
     */
    static String parseText(ContentLine c, RangeTable rt) {
        return VCardFields.text(c);
    }

    /**
     * The value is written raw, with no escaping or encoding, so a CR or LF inside it would break
     * the line.
     */
    static String formatValue(int code, String value) {
        return name(code) + ":" + value + "\r\n";
    }

    /** CATEGORIES, CLASS and STATUS: the categoryTable name, or the number when it has none. */
    static String formatNumber(int code, int value) {
        // A value that has no table name, such as 7, is written as the digits "7", which
        // parseNumber reads back through toInt.
        String text = VCardDictionary.categoryTable.getName(value);
        return name(code) + ":" + (text != null ? text : String.valueOf(value)) + "\r\n";
    }

    static int parseNumber(ContentLine c) {
        // The value is trimmed and upper-cased with Locale.US before lookup, so case and
        // surrounding spaces do not matter; a word that is neither in the table nor numeric gives
        // 0.
        Integer code = VCardDictionary.categoryTable.getCode(c.value.trim().toUpperCase(Locale.US));
        return code != null ? code : VCardFields.toInt(c.value, 0);
    }

    static String formatPriority(int priority) {
        return name(10) + ":" + priority + "\r\n";
    }

    static int parsePriority(ContentLine c) {
        return VCardFields.toInt(c.value, 0);
    }

    static String timeText(Time t, int allDay) {
        // Time months are 0-based, hence the +1: month 11 is written as 12. The fields are printed
        // as stored, with no conversion to UTC before the Z is added.
        return String.format(Locale.US, "%04d%02d%02dT%02d%02d%02d", t.year, t.month + 1, t.monthDay, t.hour,
                t.minute, t.second) + (allDay == 0 ? "Z" : "");
    }

    /** Null when the text is no time. */
    static Time parseTimeText(String text) {
        // Text without a trailing Z keeps this UTC zone, so both forms timeText writes are read
        // back as UTC fields.
        Time t = new Time("UTC");
        try {
            t.parse(text.trim());
        } catch (TimeFormatException e) {
            return null;
        }
        return t;
    }

    static String formatTime(int code, Time t, int allDay) {
        return name(code) + ":" + timeText(t, allDay) + "\r\n";
    }

    static Time parseTime(ContentLine c) {
        return parseTimeText(c.value);
    }

    static String formatAllDay(int code, int value) {
        return name(code) + ":" + value + "\r\n";
    }

    static int parseAllDay(ContentLine c) {
        return VCardFields.toInt(c.value, 0);
    }

    static String formatLunar(int code, int value) {
        return name(code) + ":" + value + "\r\n";
    }

    static int parseLunar(ContentLine c) {
        return VCardFields.toInt(c.value, 0);
    }

    static String formatClassification(int value) {
        return name(23) + ":" + value + "\r\n";
    }

    static int parseClassification(ContentLine c) {
        return VCardFields.toInt(c.value, 0);
    }

    static String parseUid(ContentLine c) {
        return VCardFields.text(c);
    }

    /** RunTime;SnoozeTime;RepeatCount;AudioContent or DisplayString */
    static String formatPeriod(int code, TimePeriod p, RangeTable rt, int allDay) {
        // Structured, so the four parts are joined by ';' with empty SnoozeTime and RepeatCount:
        // value "Call" gives <stamp>;;;Call, and parsePeriod finds it again at index 3.
        return VCardFields.textLine(name(code), "", true, timeText(p.start, allDay), "", "", p.value);
    }

    static TimePeriod parsePeriod(ContentLine c, RangeTable rt) {
        TimePeriod p = new TimePeriod();
        // Malformed quoted-printable text leaves a period with null start and value; a line with
        // fewer than four parts gives a null value.
        String[] parts = VCardFields.parts(c, true);
        if (parts != null) {
            p.start = parseTimeText(parts[0]);
            String value = VCardFields.part(parts, 3);
            p.value = TextUtils.isEmpty(value) ? null : value;
        }
        return p;
    }

    /** ATTENDEE "Name <mail>" or "mail": name is the e-mail, value the display name. */
    static List parseAttendees(ContentLine c, RangeTable rt) {
        List attendees = new ArrayList();
        // Null text from malformed quoted-printable is treated as empty and gives an empty list;
        // otherwise the list always holds exactly one attendee.
        String text = VCardFields.text(c);
        if (TextUtils.isEmpty(text))
            return attendees;
        NameValuePair attendee = new NameValuePair();
        int lt = text.indexOf('<');
        int gt = text.lastIndexOf('>');
        // For "Display" <MAILTO:mail> the e-mail between the brackets becomes name and the text
        // before '<', with quotes removed, becomes value; an empty display part leaves value null.
        if (lt != -1 && gt > lt) {
            attendee.name = text.substring(lt + 1, gt).trim();
            String displayName = text.substring(0, lt).replace("\"", "").trim();
            attendee.value = displayName.length() > 0 ? displayName : null;
        } else {
            // Without a bracket pair the whole text is the e-mail and value stays null.
            attendee.name = text.trim();
        }
        // The prefix is matched in any case; 7 is the length of "MAILTO:".
        if (attendee.name.toUpperCase(Locale.US).startsWith("MAILTO:"))
            attendee.name = attendee.name.substring(7);
        attendees.add(attendee);
        return attendees;
    }

    static String formatAttachedImage(int code, AttachedImage image, RangeTable rt) {
        return VCardFields.textLine(name(code), "", false, image.filePath);
    }

    static AttachedImage parseAttachedImage(ContentLine c, StringIntMap map, RangeTable rt) {
        AttachedImage image = new AttachedImage();
        String text = VCardFields.text(c);
        // An empty path is stored as null, so callers only need to test for null.
        image.filePath = TextUtils.isEmpty(text) ? null : text;
        return image;
    }

    static String formatAttachedMemo(int code, AttachedMemo memo) {
        return name(code) + ":" + memo.memoId + "\r\n";
    }

    static AttachedMemo parseAttachedMemo(ContentLine c) {
        AttachedMemo memo = new AttachedMemo();
        // A memo id that is not a number becomes 0.
        memo.memoId = VCardFields.toInt(c.value, 0);
        return memo;
    }

    /** file path;image path;page_no;locked */
    static String formatAttachedNote(int code, AttachedNote note, RangeTable rt) {
        return VCardFields.textLine(name(code), "", true, note.filePath, note.imagePath, String.valueOf(note.pageNo),
                String.valueOf(note.locked));
    }

    static AttachedNote parseAttachedNote(ContentLine c, StringIntMap map, RangeTable rt) {
        AttachedNote note = new AttachedNote();
        String[] parts = VCardFields.parts(c, true);
        if (parts != null) {
            note.filePath = emptyToNull(VCardFields.part(parts, 0));
            note.imagePath = emptyToNull(VCardFields.part(parts, 1));
            // String.valueOf turns a missing part into the text "null", which toInt rejects, so a
            // short line gives pageNo and locked 0 and does not fail. A pageNo beyond int range
            // also falls back to 0.
            note.pageNo = VCardFields.toInt(String.valueOf(VCardFields.part(parts, 2)), 0);
            note.locked = VCardFields.toInt(String.valueOf(VCardFields.part(parts, 3)), 0);
        }
        return note;
    }

    /** file path;image path;page_no;locked;date;memo_id */
    static String formatAttachedPenNote(int code, AttachedPenNote penNote, RangeTable rt) {
        return VCardFields.textLine(name(code), "", true, penNote.filePath, penNote.imagePath, String.valueOf(penNote.pageNo),
                String.valueOf(penNote.locked), String.valueOf(penNote.date), String.valueOf(penNote.memoId));
    }

    static AttachedPenNote parseAttachedPenNote(ContentLine c, StringIntMap map, RangeTable rt) {
        AttachedPenNote penNote = new AttachedPenNote();
        // Reads the six parts in the order formatAttachedPenNote writes them; missing numeric
        // parts become 0 the same way as in parseAttachedNote.
        String[] parts = VCardFields.parts(c, true);
        if (parts != null) {
            penNote.filePath = emptyToNull(VCardFields.part(parts, 0));
            penNote.imagePath = emptyToNull(VCardFields.part(parts, 1));
            penNote.pageNo = VCardFields.toInt(String.valueOf(VCardFields.part(parts, 2)), 0);
            penNote.locked = VCardFields.toInt(String.valueOf(VCardFields.part(parts, 3)), 0);
            penNote.date = VCardFields.toInt(String.valueOf(VCardFields.part(parts, 4)), 0);
            penNote.memoId = VCardFields.toInt(String.valueOf(VCardFields.part(parts, 5)), 0);
        }
        return penNote;
    }

    private static String emptyToNull(String s) {
        return TextUtils.isEmpty(s) ? null : s;
    }

    /**
     * RRULE: the model keeps the RFC 5545 rule, the line carries the vCalendar 1.0 grammar
     * (D/W/MP/MD/YM/YD + interval, list, then #count, an end date or #0 for no end). A date-only
     * UNTIL takes the start's time of day.
     */
    static String formatRecurrenceRule(String rrule, Time dtstart, int allDay, String tzid) {
        HashMap<String, String> rule = new HashMap<String, String>();
        // Parts without '=' or starting with it are skipped. Keys are upper-cased but values are
        // not, so "freq=weekly" leaves FREQ as "weekly", matches no branch and the rule is written
        // unchanged.
        for (String part : rrule.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0)
                rule.put(part.substring(0, eq).trim().toUpperCase(Locale.US), part.substring(eq + 1).trim());
        }
        String freq = rule.get("FREQ");
        String interval = rule.containsKey("INTERVAL") ? rule.get("INTERVAL") : "1";
        String byDay = rule.get("BYDAY");
        StringBuilder v = new StringBuilder();
        // Trace: FREQ=WEEKLY;BYDAY=MO,WE;COUNT=5 gives "W1 MO WE #5"; a missing INTERVAL counts as
        // 1.
        if ("DAILY".equals(freq)) {
            v.append("D").append(interval);
        } else if ("WEEKLY".equals(freq)) {
            v.append("W").append(interval).append(list(byDay));
        } else if ("MONTHLY".equals(freq) && byDay != null) {
            v.append("MP").append(interval);
            // The last two characters of each BYDAY entry are the weekday and the rest is its
            // ordinal: 2TU gives "2+ TU" and -1FR gives "1- FR". A bare TU takes BYSETPOS when
            // present (-1 gives "1- TU"), otherwise it is written alone.
            for (String day : byDay.split(",")) {
                String n = day.substring(0, day.length() - 2);
                if (n.length() == 0 && rule.containsKey("BYSETPOS"))
                    n = rule.get("BYSETPOS");
                if (n.length() > 0) {
                    int k = Integer.parseInt(n.replace("+", ""));
                    v.append(' ').append(Math.abs(k)).append(k < 0 ? "-" : "+");
                }
                v.append(' ').append(day.substring(day.length() - 2));
            }
        } else if ("MONTHLY".equals(freq)) {
            v.append("MD").append(interval);
            String days = rule.get("BYMONTHDAY");
            // Negative month days carry a trailing '-': BYMONTHDAY=1,-1 gives "MD1 1 1-".
            for (int i = 0; days != null && i < days.split(",").length; i++) {
                int k = Integer.parseInt(days.split(",")[i].trim());
                v.append(' ').append(Math.abs(k)).append(k < 0 ? "-" : "");
            }
        } else if ("YEARLY".equals(freq) && rule.containsKey("BYYEARDAY")) {
            v.append("YD").append(interval).append(list(rule.get("BYYEARDAY")));
        } else if ("YEARLY".equals(freq)) {
            v.append("YM").append(interval).append(list(rule.get("BYMONTH")));
        } else {
            // An unknown or missing FREQ writes the rule text unchanged after the name;
            // parseRecurrenceRule keeps such text as it is when it starts with FREQ=.
            return name(5) + ":" + rrule + "\r\n";
        }
        if (rule.containsKey("COUNT")) {
            v.append(" #").append(rule.get("COUNT"));
        } else if (rule.containsKey("UNTIL")) {
            String until = rule.get("UNTIL");
            // Only the else branch of the ternary adds the Z: with a start at 09:30:00 and allDay
            // 0, an 8-digit UNTIL gets "T093000Z", while a null dtstart gives "T000000" without Z.
            if (until.indexOf('T') == -1)
                until += dtstart == null ? "T000000" : String.format(Locale.US, "T%02d%02d%02d", dtstart.hour,
                        dtstart.minute, dtstart.second) + (allDay == 0 ? "Z" : "");
            v.append(' ').append(until);
        } else {
            // "#0" is the no-end marker; parseRecurrenceRule turns a count of 0 back into a rule
            // without COUNT.
            v.append(" #0");
        }
        return name(5) + ":" + v + "\r\n";
    }

    private static String list(String values) {
        // Null gives an empty string, and "1,15" gives " 1 15".
        return values == null ? "" : " " + values.replace(",", " ");
    }

    /**
     * The inverse of formatRecurrenceRule. A rule already in RFC 5545 form is kept. Without a duration the
     * vCalendar default of two occurrences applies. An end date without 'Z' is local time of tzid,
     * and an all-day rule ends on a date.
     */
    static String parseRecurrenceRule(ContentLine c, String dtstartText, int allDay, String tzid, String rruleVersion) {
        String text = c.value.trim();
        if (text.toUpperCase(Locale.US).startsWith("FREQ="))
            return text;
        // Trace: "W2 MO WE #10" gives FREQ=WEEKLY;INTERVAL=2;COUNT=10;BYDAY=MO,WE. The output
        // order is always FREQ, INTERVAL, COUNT, UNTIL and then the BY part.
        String[] tokens = text.split("\\s+");
        int i = 0;
        // The leading letters give the kind and the rest of the first token the interval: "MP1"
        // gives kind MP and interval 1, which is left out of the output.
        while (i < tokens[0].length() && Character.isLetter(tokens[0].charAt(i)))
            i++;
        String kind = tokens[0].substring(0, i).toUpperCase(Locale.US);
        String interval = tokens[0].substring(i);
        String freq = kind.equals("D") ? "DAILY" : kind.equals("W") ? "WEEKLY"
                : kind.equals("MP") || kind.equals("MD") ? "MONTHLY" : kind.equals("YM") || kind.equals("YD") ? "YEARLY" : null;
        if (freq == null)
            return text;
        String count = null;
        String until = null;
        ArrayList<String> values = new ArrayList<String>();
        ArrayList<String> occurrences = new ArrayList<String>();
        boolean dayDone = false;
        for (int k = 1; k < tokens.length; k++) {
            String t = tokens[k].toUpperCase(Locale.US);
            // '#' marks a count, and a token that starts with eight digits is taken as the end
            // date before any value handling.
            if (t.startsWith("#")) {
                count = t.substring(1);
            } else if (t.matches("\\d{8}.*")) {
                until = t;
            } else if (kind.equals("MP") && t.matches("\\d+[+-]")) {
                if (dayDone)
                    occurrences.clear();
                dayDone = false;
                occurrences.add((t.endsWith("-") ? "-" : "") + t.substring(0, t.length() - 1));
            } else if (kind.equals("MP")) {
                if (occurrences.isEmpty())
                    values.add(t);
                for (String n : occurrences)
                    values.add(n + t);
                dayDone = true;
            } else if (kind.equals("MD")) {
                // LD becomes -1, "5-" becomes -5 and "5+" becomes 5.
                values.add(t.equals("LD") ? "-1" : t.endsWith("-") ? "-" + t.substring(0, t.length() - 1) : t.replace("+", ""));
            } else {
                values.add(t.replace("+", ""));
            }
        }
        StringBuilder rule = new StringBuilder("FREQ=").append(freq);
        if (interval.length() > 0 && !interval.equals("1"))
            rule.append(";INTERVAL=").append(interval);
        if (count == null && until == null)
            count = "2";
        // A count of "0" adds no COUNT, so the rule has no end.
        if (count != null && !count.equals("0"))
            rule.append(";COUNT=").append(count);
        if (until != null)
            rule.append(";UNTIL=").append(untilText(until, dtstartText, allDay, tzid));
        if (!values.isEmpty()) {
            rule.append(kind.equals("W") || kind.equals("MP") ? ";BYDAY=" : kind.equals("MD") ? ";BYMONTHDAY="
                    : kind.equals("YM") ? ";BYMONTH=" : ";BYYEARDAY=").append(TextUtils.join(",", values));
        }
        return rule.toString();
    }

    private static String untilText(String until, String dtstartText, int allDay, String tzid) {
        // All-day rules keep only the eight date digits and drop any time part.
        if (allDay == 1)
            return until.substring(0, 8);
        // A date-only end in a timed rule takes its time of day from the start text, Z included
        // when the start has one, and then returns unchanged at the next check; a start without
        // 'T' gives T000000.
        if (until.length() == 8) {
            String start = dtstartText.trim();
            until += start.indexOf('T') != -1 ? start.substring(start.indexOf('T')) : "T000000";
        }
        if (until.endsWith("Z"))
            return until;
        // Local time in tzid, or in the device zone when tzid is empty, is converted to UTC
        // through milliseconds: in a zone two hours ahead of UTC, T100000 becomes T080000Z. Text
        // that does not parse is returned as it is.
        Time local = new Time(TextUtils.isEmpty(tzid) ? Time.getCurrentTimezone() : tzid);
        try {
            local.parse(until);
        } catch (TimeFormatException e) {
            return until;
        }
        Time utc = new Time("UTC");
        utc.set(local.toMillis(false));
        return timeText(utc, 0);
    }
}
