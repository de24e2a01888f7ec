/*
 * Moves one calendar event, or one calendar (group) when calendarName is set, between the Android
 * calendar provider and vCalendar text for backup and restore. On backup, findById or
 * findCalendarById read a row into the public fields, and toVcalEvent turns those fields into the
 * codec's event model, which toVcalString serializes. On restore, parse feeds the constructor, and
 * insertEvent, updateEvent or the group methods write the fields back through toContentValues,
 * buildReminderValues and buildAttendeeValues. Image, memo and note rows follow the event only
 * when the task provider type and the memo app type allow it. Static helpers list ids as a "0"
 * line, a count line and a comma-ended id line, count rows, and update or delete in bulk as a sync
 * adapter.
 */
package com.evrevo.backup;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;
import android.text.format.Time;

import com.evrevo.NpsLogger;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;
import com.evrevo.util.CalendarVersion;
import com.evrevo.util.Marker;
import com.evrevo.util.VCalendarCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fields are public and filled directly by the finders and by the vCalendar constructor. Any field
 * a source does not supply keeps its Java default (0, null or an empty list), and several writers
 * treat those defaults as absent.
 */
public class CalendarEvent implements Marker {
    public String syncId;
    /**
     * Row id of the parent event. toContentValues passes it to findById when this object is a
     * recurrence exception, and sets it to 0 when globalId is empty.
     */
    public int eventId;
    public String recurrenceRule;
    /**
     * Minutes before startTime, one per reminder. It is read whenever hasAlarm is above zero, so
     * it must then be non-null; findById fills it largest first.
     */
    public long[] reminderMinutes;
    public String title;
    /**
     * 1 when the event has reminders. The constructor sets 1 only when reminder periods exist and
     * the start lies in the julian range.
     */
    public int hasAlarm;
    public String description;
    /**
     * Holds NameValuePair items whose name is written as the attendee email and whose value is
     * written as the attendee name.
     */
    public ArrayList attendees = new ArrayList();
    public String duration;
    public String location;
    public String calendarId;
    /**
     * Start, in ms, of the recurring instance that this exception replaces; toVcalEvent exports it
     * as the RECURRENCE-ID of an exception.
     */
    public long originalInstanceTime;

    /**
     * Static, so it is shared by all instances. Each getEventIdsForMode call replaces it with that
     * call's comma-ended id list, without the count header.
     */
    public static String calendarIdList = "";
    /**
     * Set from RECURRENCE-ID, and 0 when that is absent. With a non-empty globalId, a nonzero
     * value makes toContentValues treat the row as an exception of the event numbered eventId.
     */
    public long instanceTime;
    /**
     * Status code. The constructor maps classification 1 to 2 and classification 2 to 0, and the
     * value 2 selects the special exception paths in toVcalEvent and toContentValues.
     */
    public int eventStatus;
    /**
     * Non-null only for rows that are exceptions of a recurring event; toVcalEvent uses it to find
     * the parent row by _SYNC_ID.
     */
    public String originalSyncId;
    /**
     * Provider _id. It is written into the vCalendar rowId and the zero-padded UID, and
     * toContentValues sends it back as _ID when nonzero. insertEvent sets it to the new id before
     * any reminders are built.
     */
    public int eventRowId;
    /**
     * 0 or 1. A value of 1 means the times are handled in GMT and the stored end is one minute
     * later than the vCalendar end.
     */
    public int allDay;
    /**
     * Milliseconds since the epoch, as stored in DTSTART; endTime matches DTEND.
     */
    public long startTime;
    public long endTime;
    /**
     * The vCalendar UID; toContentValues only tests whether it is empty.
     */
    public String globalId;
    public String timezone;
    /**
     * Copied to and from the "setLunar" column only when isAsiaRegion holds.
     */
    public int lunar;
    public String accountName;
    public String accountType;
    /**
     * A non-null value means this object describes a calendar, not an event. toVcalEvent then
     * writes only group fields, and the group insert and update methods write calendar columns
     * only in that case.
     */
    public String calendarName;
    /**
     * ARGB color int. toVcalEvent drops the alpha byte, and the constructor parses the color back
     * from "#rrggbb" text.
     */
    public int calendarColor;
    /**
     * Carried through the vCalendar method field in both directions.
     */
    public String category;
    public List items = new ArrayList();
    public ArrayList images = new ArrayList();
    public ArrayList memos = new ArrayList();
    public ArrayList notes = new ArrayList();
    public ArrayList penNotes = new ArrayList();
    /**
     * Set to 1 by toContentValues when it gives up on a status-2 exception whose parent has no
     * duration; nothing in this class resets it.
     */
    public int invalidFlag = 0;
    /**
     * Copied to and from the "sticker_type" column, which findById reads only when the provider
     * exposes it.
     */
    public int stickerType;

    public static smlModelDefine modelDefine = new smlModelDefine();

    /**
     * Converts epoch ms plus a UTC offset in seconds into a Julian day number; 2440588 is the
     * Julian day of the epoch.
     */
    public static int julianDay(long atMillis, long gmtoff) {
        long atSecond = atMillis;
        // For negative inputs, one day less a millisecond is taken off first, so the integer
        // division below rounds toward minus infinity instead of toward zero. Example: -1 ms
        // becomes -86400000, which gives day -1 and a result of 2440587, while 0 ms gives 2440588.
        if (atSecond < 0) {
            atSecond -= (24 * 60 * 60 * 1000 - 1);
        }
        // gmtoff is in seconds, hence the factor of 1000. A +9 h zone (32400) moves 23:00 UTC,
        // 82800000 ms, to 115200000 ms, which falls on the next day.
        atSecond += 1000L * gmtoff;
        int day = (int) (atSecond / (24 * 60 * 60 * 1000));
        return day + 2440588;
    }

    /**
     * Normalizes the Time, ignoring DST, to ms, and accepts it only when that succeeds and its
     * Julian day lies between 2415750 and 2465425 inclusive. toContentValues and the constructor's
     * reminder step use this test before writing a time.
     */
    public static boolean isInJulianRange(Time time) {
        // normalize returns -1 when the fields cannot form a time, and such a time is refused.
        long millis = time.normalize(true);
        if (millis != -1L && julianDay(millis, time.gmtoff) >= 2415750 && julianDay(millis, time.gmtoff) <= 2465425)
            return true;
        return false;
    }

    /**
     * Gives the same result as toVcalString, which may run provider queries when the event is an
     * exception.
     */
    public String exportVcal(ContentResolver contentResolver) {
        return toVcalString(contentResolver);
    }

    public String toVcalString(ContentResolver contentResolver) {
        String result = "";

        com.evrevo.util.CalendarEvent calendarEvent = toVcalEvent(contentResolver);
        // An empty string is returned when no model is built; toVcalEvent, as written, always
        // builds one.
        if (calendarEvent != null)
            result = VCalendarCodec.serialize(calendarEvent);

        return result;
    }

    /**
     * If the codec returns null, the result is an event with default fields rather than null.
     */
    public static CalendarEvent parse(String vcalString) {
        com.evrevo.util.CalendarEvent calendarEvent = VCalendarCodec.parseEvent(vcalString);
        return new CalendarEvent(calendarEvent);
    }

    /**
     * Builds the row model from a parsed vCalendar event. The field pairings here are the exact
     * reverse of those in toVcalEvent (mostly same-named fields; groupName carries calendarName,
     * method carries category, rowId carries eventRowId), so a backup and restore round trip
     * gives each value back to the same field. Change both sides together. A null argument leaves
     * every field at its default.
     */
    public CalendarEvent(com.evrevo.util.CalendarEvent calendarEvent) {
        if (calendarEvent == null)
            return;

        // Scratch Time used only to range-check the start before reminders are derived.
        Time time = new Time();

        this.eventRowId = calendarEvent.rowId;
        if (!TextUtils.isEmpty(calendarEvent.summary))
            this.title = calendarEvent.summary;
        this.description = calendarEvent.description;
        this.location = calendarEvent.location;
        this.recurrenceRule = calendarEvent.recurrenceRule;
        if (!TextUtils.isEmpty(calendarEvent.calendarId))
            this.calendarId = calendarEvent.calendarId;
        // calendar group
        if (!TextUtils.isEmpty(calendarEvent.accountName))
            this.accountName = calendarEvent.accountName;
        if (!TextUtils.isEmpty(calendarEvent.accountType))
            this.accountType = calendarEvent.accountType;
        if (!TextUtils.isEmpty(calendarEvent.groupName))
            this.calendarName = calendarEvent.groupName;
        // Color.parseColor expects text such as "#3366cc", the form toVcalEvent writes; other text
        // makes it throw IllegalArgumentException.
        if (!TextUtils.isEmpty(calendarEvent.calendarColor))
            this.calendarColor = Color.parseColor(calendarEvent.calendarColor);
        if (!TextUtils.isEmpty(calendarEvent.method)) {
            this.category = calendarEvent.method;
        }

        // toMillis(false) applies DST in the Time's own zone. A missing start or end leaves that
        // field at 0.
        if (calendarEvent.start != null)
            this.startTime = calendarEvent.start.toMillis(false);
        if (calendarEvent.end != null)
            this.endTime = calendarEvent.end.toMillis(false);
        this.stickerType = calendarEvent.stickerType;
        this.allDay = calendarEvent.allDay;
        // Outside the Asia region the lunar flag is dropped and stays 0.
        if (smlModelDefine.isAsiaRegion()) {
            lunar = calendarEvent.lunar;
        }
        // All-day events are stored in UTC with an end one minute later than the vCalendar end,
        // the reverse of the minute that toVcalEvent takes off. Example: an exported end of 23:59
        // becomes 00:00 of the next day.
        if (this.allDay == 1) {
            this.timezone = "UTC";
            this.endTime += 1000 * 60;
        } else {
            // Timed events keep the explicit zone, or else the start Time's zone. With neither,
            // timezone stays null and toContentValues leaves EVENT_TIMEZONE out.
            if (!TextUtils.isEmpty(calendarEvent.timezone))
                this.timezone = calendarEvent.timezone;
            else if (calendarEvent.start != null) {
                this.timezone = calendarEvent.start.timezone;
            }
        }

        if (!TextUtils.isEmpty(this.recurrenceRule)) {
            // Recurring events also get a DURATION in whole seconds, because toContentValues
            // writes DURATION rather than DTEND for them. Example: 10:00 to 11:30 is 5400000 ms,
            // giving "P5400S". The all-day minute added above is already in endTime here.
            duration = "P" + ((endTime - startTime) / 1000) + "S";
        }

        time.set(this.startTime);
        // Reminders are kept only when the start lies inside the julian range; otherwise hasAlarm
        // is 0 and every period is dropped.
        if (!calendarEvent.periods.isEmpty() && isInJulianRange(time)) {
            long start = this.startTime;
            this.hasAlarm = 1;
            this.reminderMinutes = new long[calendarEvent.periods.size()];
            for (int i = 0; i < calendarEvent.periods.size(); i++) {
                // Each reminder becomes the number of minutes before the start, truncated toward
                // zero. Example: an alarm 15 minutes early is 900000 ms, giving 15; an alarm after
                // the start gives a negative value.
                int alarmTime = (int) ((start - ((com.evrevo.util.TimePeriod) calendarEvent.periods
                        .get(i)).start.toMillis(false)) / (60 * 1000));
                reminderMinutes[i] = alarmTime;
            }
        } else {
            this.hasAlarm = 0;
        }
        // Lists from the parsed event replace the empty defaults only when they are non-empty, so
        // these list fields are never null after construction.
        if (!calendarEvent.attendees.isEmpty())
            this.attendees = (ArrayList) calendarEvent.attendees;
        // The UID becomes globalId, whose emptiness later decides the exception handling in
        // toContentValues.
        this.globalId = calendarEvent.uid;
        // Any other classification value leaves eventStatus at 0.
        if (calendarEvent.classification == 1) {
            this.eventStatus = 2;
        } else if (calendarEvent.classification == 2) {
            this.eventStatus = 0;
        }

        // instanceTime is 0 when there is no RECURRENCE-ID, which toContentValues reads as a
        // master or single event.
        if (calendarEvent.recurrenceId != null)
            this.instanceTime = calendarEvent.recurrenceId.toMillis(false);
        else
            this.instanceTime = 0;

        if (!calendarEvent.images.isEmpty()) {
            this.images = (ArrayList) calendarEvent.images;
        }

        if (!calendarEvent.memos.isEmpty()) {
            this.memos = (ArrayList) calendarEvent.memos;
        }

        if (!calendarEvent.notes.isEmpty()) {
            this.notes = (ArrayList) calendarEvent.notes;
        }

        if (!calendarEvent.penNotes.isEmpty()) {
            this.penNotes = (ArrayList) calendarEvent.penNotes;
        }
    }

    /**
     * Empty object used by the finders, which fill the fields one by one.
     */
    public CalendarEvent() {
    }

    /**
     * Reads one Events row by _id. It also reads that row's reminders when HAS_ALARM is 1, and its
     * attached images, memos or notes under the matching task provider type. It always returns an
     * object: when no row matches, the fields stay at their defaults, eventRowId stays 0, and no
     * reminders are read.
     */
    public static CalendarEvent findById(ContentResolver contentResolver, String mLuid) {
        CalendarEvent event;
        event = new CalendarEvent();

        String selection = "_id = ?";
        // The id string is bound as an argument and reused below as the event_id argument of the
        // reminders query.
        String[] selectionArgs = new String[] { String.valueOf(mLuid) };
        Cursor cur = contentResolver.query(Events.CONTENT_URI, null, selection, selectionArgs, null);
        if (cur != null) {
            if (cur.moveToFirst()) {
                int columnIndex = cur.getColumnIndex(Events._ID);
                // Each column is read only if the provider exposes it, so a missing column leaves
                // its field at the default.
                if (columnIndex != -1)
                    event.eventRowId = cur.getInt(columnIndex);
                columnIndex = cur.getColumnIndex(Events.TITLE);
                if (columnIndex != -1)
                    event.title = cur.getString(columnIndex);
                columnIndex = cur.getColumnIndex(Events.EVENT_LOCATION);
                if (columnIndex != -1)
                    event.location = cur.getString(columnIndex);
                columnIndex = cur.getColumnIndex(Events.DESCRIPTION);
                if (columnIndex != -1)
                    event.description = cur.getString(columnIndex);
                columnIndex = cur.getColumnIndex(Events.DTSTART);
                if (columnIndex != -1)
                    event.startTime = cur.getLong(columnIndex);
                columnIndex = cur.getColumnIndex(Events.DTEND);
                if (columnIndex != -1)
                    event.endTime = cur.getLong(columnIndex);
                columnIndex = cur.getColumnIndex(Events.DURATION);
                if (columnIndex != -1)
                    event.duration = cur.getString(columnIndex);
                columnIndex = cur.getColumnIndex(Events.ALL_DAY);
                if (columnIndex != -1)
                    event.allDay = cur.getInt(columnIndex);
                columnIndex = cur.getColumnIndex(Events.HAS_ALARM);
                if (columnIndex != -1)
                    event.hasAlarm = cur.getInt(columnIndex);
                columnIndex = cur.getColumnIndex(Events.RRULE);
                if (columnIndex != -1)
                    event.recurrenceRule = cur.getString(columnIndex);
                columnIndex = cur.getColumnIndex(Events.EVENT_TIMEZONE);
                if (columnIndex != -1)
                    event.timezone = cur.getString(columnIndex);
                columnIndex = cur.getColumnIndex(Events.CALENDAR_ID);
                if (columnIndex != -1)
                    event.calendarId = cur.getString(columnIndex);
                // "setLunar" and "sticker_type" are provider-specific columns, so they get the
                // same presence check.
                if (smlModelDefine.isAsiaRegion()) {
                    columnIndex = cur.getColumnIndex("setLunar");
                    if (columnIndex != -1)
                        event.lunar = cur.getInt(columnIndex);
                }
                columnIndex = cur.getColumnIndex(Events._SYNC_ID);
                if (columnIndex != -1)
                    event.syncId = cur.getString(columnIndex);
                columnIndex = cur.getColumnIndex(Events.STATUS);
                if (columnIndex != -1)
                    event.eventStatus = cur.getInt(columnIndex);
                columnIndex = cur.getColumnIndex(Events.ORIGINAL_SYNC_ID);
                if (columnIndex != -1)
                    event.originalSyncId = cur.getString(columnIndex);
                columnIndex = cur.getColumnIndex(Events.ORIGINAL_INSTANCE_TIME);
                if (columnIndex != -1)
                    event.originalInstanceTime = cur.getLong(columnIndex);
                columnIndex = cur.getColumnIndex("sticker_type");
                if (columnIndex != -1)
                    event.stickerType = cur.getInt(columnIndex);
            }
            cur.close();
        }

        if (event.hasAlarm == 1) {
            selection = "event_id = ?";
            // Reminders come sorted by minutes, largest first. The array is sized by the cursor
            // count, so it is empty when the event has no reminder rows.
            cur = contentResolver.query(Reminders.CONTENT_URI, null, selection, selectionArgs, "minutes desc");
            if (cur != null) {
                event.reminderMinutes = new long[cur.getCount()];
                int i = 0;
                if (cur.moveToFirst()) {
                    do {
                        int columnIndex = cur.getColumnIndex(Reminders.MINUTES);
                        int minutes = cur.getInt(columnIndex);
                        event.reminderMinutes[i++] = minutes;
                    } while (cur.moveToNext());
                }
                cur.close();
            }
        }

        // Attachment rows are read only when the task provider type equals this literal. They are
        // tied to the event by event_id, and only rows with event_type 1 are taken.
        if ("splanner".equals(smlModelDefine.getTaskProviderType())) {
            selection = "event_id='" + event.eventRowId + "'";
            cur = contentResolver.query(Uri.parse("content://com.android.calendar/images"), null, selection, null, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        int event_type = cur.getInt(cur.getColumnIndex("event_type"));
                        if (event_type == 1) {
                            com.evrevo.util.AttachedImage image = new com.evrevo.util.AttachedImage();
                            String filepath = cur.getString(cur.getColumnIndex("filepath"));
                            boolean result = false;
                            if (!TextUtils.isEmpty(filepath)) {
                                // The stored path has its storage roots replaced by labels, which
                                // insertEvent turns back with restoreStoragePathLabels, while the
                                // existence check uses the real path. An image whose file is gone
                                // is logged and skipped.
                                image.filePath = smlModelDefine.replaceStoragePathsWithLabels(filepath);
                                result = smlModelDefine.isFileExist(filepath);
                                if (result) {
                                    event.images.add(image);
                                } else {
                                    NpsLogger.log(1, "not found file");
                                }
                            }
                        }
                    } while (cur.moveToNext());
                }
                cur.close();
            }

            // The memo app type selects one attachment kind: 3 reads memos, and only while
            // BackupRestoreManager.calendarFlag is set; 4 reads notes; 5 reads pen notes from the
            // same notes table with extra fields. Any other value reads none.
            int memoAppType = smlModelDefine.getMemoAppType(smlNpsService.appContext);
            if (memoAppType == 3) {
                if (BackupRestoreManager.calendarFlag) {
                    selection = "event_id='" + event.eventRowId + "'";
                    Uri memo_uri = Uri.parse("content://com.android.calendar/memos");
                    Uri pen_memo_uri = Uri.parse("content://com.sec.android.widgetapp.q1_penmemo/PenMemo");
                    cur = contentResolver.query(memo_uri, null, selection, null, null);
                    if (cur != null) {
                        if (cur.moveToFirst()) {
                            do {
                                int event_type = cur.getInt(cur.getColumnIndex("event_type"));
                                if (event_type == 1) {
                                    com.evrevo.util.AttachedMemo memo = new com.evrevo.util.AttachedMemo();
                                    memo.memoId = cur.getInt(cur.getColumnIndex("memo_id"));
                                    // A memo is kept only if the pen memo provider still has a row
                                    // with its id. When that cursor is null, the memo is dropped
                                    // without a log entry.
                                    Cursor cur2 = contentResolver.query(pen_memo_uri, null, "_id='" + memo.memoId + "'",
                                            null, null);
                                    if (cur2 != null) {
                                        if (cur2.getCount() > 0) {
                                            event.memos.add(memo);
                                        } else {
                                            NpsLogger.log(1, "not found file");
                                        }
                                        cur2.close();
                                    }
                                }
                            } while (cur.moveToNext());
                        }
                        cur.close();
                    }
                }
            } else if (memoAppType == 4) {
                selection = "event_id='" + event.eventRowId + "'";
                cur = contentResolver.query(Uri.parse("content://com.android.calendar/notes"), null, selection, null, null);
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        do {
                            int event_type = cur.getInt(cur.getColumnIndex("event_type"));
                            if (event_type == 1) {
                                com.evrevo.util.AttachedNote note = new com.evrevo.util.AttachedNote();
                                String filepath = cur.getString(cur.getColumnIndex("filepath"));
                                if (!TextUtils.isEmpty(filepath))
                                    note.filePath = smlModelDefine.replaceStoragePathsWithLabels(filepath);
                                String imagepath = cur.getString(cur.getColumnIndex("imagepath"));
                                if (!TextUtils.isEmpty(imagepath))
                                    note.imagePath = smlModelDefine.replaceStoragePathsWithLabels(imagepath);
                                note.pageNo = cur.getLong(cur.getColumnIndex("page_no"));
                                note.locked = cur.getInt(cur.getColumnIndex("locked"));

                                boolean result = false;
                                // A note is kept only when isFileExist accepts both its file path
                                // and its image path; otherwise it is logged and skipped.
                                if (smlModelDefine.isFileExist(filepath) == true
                                        && smlModelDefine.isFileExist(imagepath) == true) {
                                    result = true;
                                }
                                if (result) {
                                    event.notes.add(note);
                                } else {
                                    NpsLogger.log(1, "not found file");
                                }
                            }
                        } while (cur.moveToNext());
                    }
                    cur.close();
                }
            } else if (memoAppType == 5) {
                selection = "event_id='" + event.eventRowId + "'";
                cur = contentResolver.query(Uri.parse("content://com.android.calendar/notes"), null, selection, null, null);
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        do {
                            int event_type = cur.getInt(cur.getColumnIndex("event_type"));
                            if (event_type == 1) {
                                com.evrevo.util.AttachedPenNote penNote = new com.evrevo.util.AttachedPenNote();
                                String filepath = cur.getString(cur.getColumnIndex("filepath"));
                                if (!TextUtils.isEmpty(filepath)) {
                                    penNote.filePath = smlModelDefine.replaceStoragePathsWithLabels(filepath);
                                }
                                String imagepath = cur.getString(cur.getColumnIndex("imagepath"));
                                if (!TextUtils.isEmpty(imagepath)) {
                                    penNote.imagePath = smlModelDefine.replaceStoragePathsWithLabels(imagepath);
                                }
                                penNote.pageNo = cur.getLong(cur.getColumnIndex("page_no"));
                                penNote.locked = cur.getInt(cur.getColumnIndex("locked"));
                                // date and memo_id are optional columns; when they are absent the
                                // fields become 0, and insertEvent then leaves them out.
                                if (cur.getColumnIndex("date") != -1) {
                                    penNote.date = cur.getInt(cur.getColumnIndex("date"));
                                } else {
                                    penNote.date = 0;
                                }
                                if (cur.getColumnIndex("memo_id") != -1) {
                                    penNote.memoId = cur.getInt(cur.getColumnIndex("memo_id"));
                                } else {
                                    penNote.memoId = 0;
                                }
                                boolean result = false;
                                if (smlModelDefine.isFileExist(filepath) == true
                                        && smlModelDefine.isFileExist(imagepath) == true) {
                                    result = true;
                                }
                                if (result) {
                                    event.penNotes.add(penNote);
                                } else {
                                    NpsLogger.log(1, "not found file");
                                }
                            }
                        } while (cur.moveToNext());
                    }
                    cur.close();
                }
            }
        }

        return event;
    }

    // for calendar group
    public static CalendarEvent findCalendarById(ContentResolver contentResolver, String mLuid) {
        // Reads one Calendars row by _id into the group fields. Setting calendarName here makes
        // toVcalEvent emit a calendar instead of an event. If no row matches, calendarName stays
        // null and the object reads as an empty event.
        CalendarEvent event;
        event = new CalendarEvent();

        String selection = "_id = ?";
        Cursor cur = contentResolver.query(CalendarContract.Calendars.CONTENT_URI, null, selection,
                new String[] { String.valueOf(mLuid) }, null);
        if (cur != null) {
            if (cur.moveToFirst()) {
                int columnIndex = cur.getColumnIndex(Calendars._ID);
                // category goes out as the group's X-GROUPID, by which a restore maps its events' calendar.
                event.category = event.calendarId = cur.getString(columnIndex);
                columnIndex = cur.getColumnIndex(Calendars.ACCOUNT_NAME);
                event.accountName = cur.getString(columnIndex);
                columnIndex = cur.getColumnIndex(Calendars.ACCOUNT_TYPE);
                event.accountType = cur.getString(columnIndex);
                columnIndex = cur.getColumnIndex(Calendars.NAME);
                event.calendarName = cur.getString(columnIndex);
                columnIndex = cur.getColumnIndex(Calendars.CALENDAR_COLOR);
                // CALENDAR_COLOR is an ARGB int; its alpha byte is dropped on export.
                event.calendarColor = cur.getInt(columnIndex);
            }
            cur.close();
        }

        return event;
    }

    /**
     * Builds the codec model in vCalendar 1.0 form. A calendar (calendarName set) exports only
     * account, name, method and color. An event exports text, times, reminders and, when allowed,
     * attachments. Exceptions of a recurring event (originalSyncId set) take their UID from the
     * parent row and get a RECURRENCE-ID from originalInstanceTime.
     */
    public com.evrevo.util.CalendarEvent toVcalEvent(ContentResolver contentResolver) {
        com.evrevo.util.CalendarEvent calendarEvent = new com.evrevo.util.CalendarEvent();

        calendarEvent.rowId = this.eventRowId;
        calendarEvent.version = CalendarVersion.VCAL_V10;

        if (calendarName != null) {
            // for calendar group
            calendarEvent.accountName = accountName;
            calendarEvent.accountType = accountType;
            calendarEvent.groupName = calendarName;
            calendarEvent.method = category;
            // The mask drops the alpha byte and %06X pads to six hex digits. Example: 0xFF3366CC
            // gives "#3366CC", lowered below to "#3366cc", which the constructor parses back with
            // Color.parseColor.
            calendarEvent.calendarColor = String.format(Locale.US, "#%06X", (0xFFFFFF & calendarColor));
            calendarEvent.calendarColor = calendarEvent.calendarColor.toLowerCase();
        } else {
            if (originalSyncId != null) {
                // An exception with status 2 or an empty title is exported with no summary.
                if (eventStatus == 2 || TextUtils.isEmpty(title)) {
                    calendarEvent.summary = null;
                } else {
                    calendarEvent.summary = title;
                }
            } else {
                calendarEvent.summary = title;
            }

            // For status 2, the all-day flag comes from the parent row found by originalSyncId,
            // not from this row.
            int sample = (eventStatus == 2) ? queryAllDay(contentResolver) : allDay;

            // for calendar event
            calendarEvent.description = description;
            calendarEvent.location = location;
            calendarEvent.recurrenceRule = recurrenceRule;
            calendarEvent.allDay = sample;
            calendarEvent.lunar = lunar;
            calendarEvent.timezone = timezone;
            calendarEvent.calendarId = calendarId;
            calendarEvent.stickerType = stickerType;
            // Attachments are passed on only under the same task provider type and memo app type
            // rules that findById used to collect them.
            if ("splanner".equals(smlModelDefine.getTaskProviderType())) {
                calendarEvent.images = images;
                int memoAppType = smlModelDefine.getMemoAppType(smlNpsService.appContext);
                if (memoAppType == 3) {
                    if (BackupRestoreManager.calendarFlag) {
                        calendarEvent.memos = memos;
                    }
                } else if (memoAppType == 4) {
                    calendarEvent.notes = notes;
                } else if (memoAppType == 5) {
                    calendarEvent.penNotes = penNotes;
                }
            }

            Time localTime = new Time();
            // localTime only carries the device's default zone. time gives that zone's UTC offset
            // at each instant, with DST included.
            TimeZone time = TimeZone.getTimeZone(localTime.timezone);
            if (originalSyncId != null) {
                int cur_id = 0;
                Cursor cur = null;
                String selection = Events._SYNC_ID + "=?";
                // The parent row is the one whose _SYNC_ID equals originalSyncId; if there is
                // none, cur_id stays 0.
                cur = contentResolver.query(Events.CONTENT_URI, null, selection, new String[] { originalSyncId }, null);
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        cur_id = cur.getInt(cur.getColumnIndex(Events._ID));
                    }
                    cur.close();
                }

                // A UID is a row id zero-padded to 48 digits. Example: 57 becomes 46 zeros
                // followed by 57. Exceptions use the parent's id, so they share the parent's UID.
                calendarEvent.uid = String.format(Locale.US, "%048d", cur_id);

                // Status 2 is exported as classification 1 and any other status as 2; the
                // constructor maps these back to 2 and 0.
                if (eventStatus == 2) {
                    calendarEvent.classification = 1;
                } else {
                    calendarEvent.classification = 2;
                }

                // A time whose Julian day is below 2415750 is not exported, which leaves the
                // start, the end or the RECURRENCE-ID unset.
                if (julianDay(startTime, localTime.gmtoff) >= 2415750) {
                    if (calendarEvent.start == null) {
                        calendarEvent.start = new Time();
                    }
                    // All-day times are set in GMT, so their fields show the UTC date. Timed ones
                    // are set from millis minus the local offset, so that fields read in the local
                    // zone show the UTC wall clock. Example: at UTC+9, 09:00 local is 00:00 UTC,
                    // and subtracting 9 h makes the Time read 00:00.
                    if (calendarEvent.allDay == 1) {
                        calendarEvent.start.switchTimezone("GMT");
                        calendarEvent.start.set(startTime);
                    } else {
                        int offset = time.getOffset(startTime);
                        calendarEvent.start.set(startTime - offset);
                    }
                }

                if (julianDay(endTime, localTime.gmtoff) >= 2415750) {
                    if (calendarEvent.end == null) {
                        calendarEvent.end = new Time();
                    }
                    if (calendarEvent.allDay == 1) {
                        calendarEvent.end.switchTimezone("GMT");
                        // The stored all-day end is one minute later than the exported end. This
                        // step also lowers the endTime field itself, so the field stays changed
                        // after the call.
                        endTime -= (1000 * 60);
                        calendarEvent.end.set(endTime);
                    } else {
                        int offset = time.getOffset(endTime);
                        calendarEvent.end.set(endTime - offset);
                    }
                }

                if (calendarEvent.classification != 1 && calendarEvent.classification != 2) {
                    if (julianDay(startTime, localTime.gmtoff) >= 2415750) {
                        if (calendarEvent.recurrenceId == null) {
                            calendarEvent.recurrenceId = new Time();
                        }
                        if (calendarEvent.allDay == 1) {
                            calendarEvent.recurrenceId.switchTimezone("GMT");
                            calendarEvent.recurrenceId.set(startTime);
                        } else {
                            int offset = time.getOffset(startTime);
                            calendarEvent.recurrenceId.set(startTime - offset);
                        }
                    }
                } else {
                    // The RECURRENCE-ID is the original start of the replaced instance, shifted
                    // the same way as the start and end.
                    if (julianDay(originalInstanceTime, localTime.gmtoff) >= 2415750) {
                        if (calendarEvent.recurrenceId == null) {
                            calendarEvent.recurrenceId = new Time();
                        }
                        if (calendarEvent.allDay == 1) {
                            calendarEvent.recurrenceId.switchTimezone("GMT");
                            calendarEvent.recurrenceId.set(originalInstanceTime);
                        } else {
                            int offset = time.getOffset(originalInstanceTime);
                            calendarEvent.recurrenceId.set(originalInstanceTime - offset);
                        }
                    }
                }
            } else {
                // An event that is not an exception uses its own row id as its UID.
                calendarEvent.uid = String.format(Locale.US, "%048d", eventRowId);

                if (julianDay(startTime, localTime.gmtoff) >= 2415750) {
                    if (calendarEvent.start == null) {
                        calendarEvent.start = new Time();
                    }
                    if (calendarEvent.allDay == 1) {
                        calendarEvent.start.switchTimezone("GMT");
                        calendarEvent.start.set(startTime);
                    } else {
                        int offset = time.getOffset(startTime);
                        calendarEvent.start.set(startTime - offset);
                    }
                }
                // DTEND is exported from endTime only when no duration is stored; otherwise the
                // end is derived from the duration below.
                if (julianDay(endTime, localTime.gmtoff) >= 2415750 && (TextUtils.isEmpty(duration) || duration == null)) {
                    if (calendarEvent.end == null) {
                        calendarEvent.end = new Time();
                    }
                    if (calendarEvent.allDay == 1) {
                        calendarEvent.end.switchTimezone("GMT");
                        endTime -= (1000 * 60);
                        calendarEvent.end.set(endTime);
                    } else {
                        int offset = time.getOffset(endTime);
                        calendarEvent.end.set(endTime - offset);
                    }
                } else if (this.duration != null) {
                    // derive the end time from the duration (e.g. P1DT2H30M)
                    int i = 0;
                    String tmp = this.duration;
                    String num_string = "";
                    long period = 0;

                    // Digits accumulate in num_string, and each unit letter W, D, H, M or S
                    // multiplies them and starts a new number. P, T and any other character are
                    // skipped, and M always counts minutes. For P1DT2H30M the result is 86400000 +
                    // 7200000 + 1800000 = 95400000 ms. A unit letter with no digits before it
                    // makes Long.valueOf throw NumberFormatException.
                    for (i = 0; i < tmp.length(); ++i)

                    {
                        if (tmp.charAt(i) == 'W') {
                            period += Long.valueOf(num_string) * 7 * 24 * 60 * 60 * 1000;
                            num_string = "";
                        } else if (tmp.charAt(i) == 'H') {
                            period += Long.valueOf(num_string) * 60 * 60 * 1000;
                            num_string = "";
                        } else if (tmp.charAt(i) == 'M') {
                            period += Long.valueOf(num_string) * 60 * 1000;
                            num_string = "";
                        } else if (tmp.charAt(i) == 'S') {
                            period += Long.valueOf(num_string) * 1000;
                            num_string = "";
                        } else if (tmp.charAt(i) == 'D') {
                            period += Long.valueOf(num_string) * 24 * 60 * 60 * 1000;
                            num_string = "";
                        } else if (tmp.charAt(i) == 'P' || tmp.charAt(i) == 'T') {
                        } else if (tmp.charAt(i) == '1' || tmp.charAt(i) == '2' || tmp.charAt(i) == '3'
                                || tmp.charAt(i) == '4' || tmp.charAt(i) == '5' || tmp.charAt(i) == '6'
                                || tmp.charAt(i) == '7' || tmp.charAt(i) == '8' || tmp.charAt(i) == '9'
                                || tmp.charAt(i) == '0') {
                            num_string += Character.toString(tmp.charAt(i));
                        }
                    }

                    // Example: a 10:00 start with "P5400S" gives an 11:30 end. All-day events take
                    // one more minute off, matching the other end paths.
                    endTime = startTime + period;
                    if (calendarEvent.allDay == 1) {
                        endTime -= (1000 * 60);
                    }

                    if (calendarEvent.end == null) {
                        calendarEvent.end = new Time();
                    }
                    int offset = time.getOffset(endTime);
                    calendarEvent.end.set(endTime - offset);
                }

            }

            // Each stored reminder becomes one alarm period; reminderMinutes must be non-null
            // whenever hasAlarm is positive.
            if (hasAlarm > 0) {
                for (int i = 0; i < reminderMinutes.length; i++) {
                    com.evrevo.util.TimePeriod timePeriod = new com.evrevo.util.TimePeriod();
                    Time adjustedTime = new Time();
                    long time_min = reminderMinutes[i];
                    // Example: 15 minutes with a 10:00 start gives 10:00 minus 900000 ms, that is
                    // 09:45, which is then shifted like the start.
                    long alarmtime = startTime - (time_min * 60 * 1000);
                    if (calendarEvent.allDay == 1) {
                        adjustedTime.switchTimezone("GMT");
                        adjustedTime.set(alarmtime);
                    } else {
                        int offset = time.getOffset(alarmtime);
                        adjustedTime.set(alarmtime - offset);
                    }
                    timePeriod.start = adjustedTime;
                    calendarEvent.periods.add(timePeriod);
                }
            }
        }
        return calendarEvent;
    }

    /**
     * Inserts the event row, then its reminders, its attendees and, under the matching provider
     * type, its attachment rows, all keyed to the new id. It returns the new row id. It returns 0
     * when toContentValues gave null or the provider refused the row, and in that case nothing
     * else is written.
     */
    public static int insertEvent(ContentResolver contentResolver, CalendarEvent event, int mLuid) {
        int calendarId = 0;
        ContentValues values = new ContentValues();

        values = event.toContentValues(contentResolver);
        Uri uri = insert(contentResolver, values, Events.CONTENT_URI);
        if (uri == null) {
            NpsLogger.log(1, "Error add calendar."

                    + " luid: " + mLuid);
        } else {
            // The returned Uri ends in events/<id>, so path segment 1 is the new id. eventRowId
            // must hold it before buildReminderValues runs, because that method reads the field.
            calendarId = Integer.parseInt(uri.getPathSegments().get(1));
            event.eventRowId = calendarId;
            // event.reminderMinutes
            if (event.hasAlarm > 0) {
                for (int i = 0; i < event.reminderMinutes.length; i++) {
                    values = event.buildReminderValues(i);
                    if (values != null) {
                        uri = insert(contentResolver, values, Reminders.CONTENT_URI);
                    }
                }
            }
            // event.attendees
            if (event.attendees != null && event.attendees.size() > 0) {
                for (int i = 0; i < event.attendees.size(); i++) {
                    // Attendees get the new id as an argument rather than through eventRowId.
                    values = event.buildAttendeeValues((com.evrevo.util.NameValuePair) event.attendees.get(i), calendarId);
                    if (values != null) {
                        uri = insert(contentResolver, values, Attendees.CONTENT_URI);
                    }
                }
            }
            if ("splanner".equals(smlModelDefine.getTaskProviderType())) {
                values = new ContentValues();
                Uri images_uri = Uri.parse("content://com.android.calendar/images");
                if (event.images != null && event.images.size() > 0) {
                    for (int i = 0; i < event.images.size(); i++) {
                        values.clear();
                        values.put("event_id", event.eventRowId);
                        String sample = ((com.evrevo.util.AttachedImage) event.images.get(i)).filePath;
                        // Labels written at backup are turned back into real storage paths.
                        if (!TextUtils.isEmpty(sample))
                            values.put("filepath", smlModelDefine.restoreStoragePathLabels(sample));
                        values.put("event_type", 1);
                        contentResolver.insert(images_uri, values);
                    }
                }

                int memoAppType = smlModelDefine.getMemoAppType(smlNpsService.appContext);
                if (memoAppType == 3) {
                    if (BackupRestoreManager.calendarFlag) {
                        values = new ContentValues();
                        Uri memos_uri = Uri.parse("content://com.android.calendar/memos");
                        if (event.memos != null && event.memos.size() > 0) {
                            for (int i = 0; i < event.memos.size(); i++) {
                                // values is not cleared between memos, but each pass puts the same
                                // three keys, so no stale value is sent.
                                values.put("event_id", event.eventRowId);
                                values.put("memo_id", ((com.evrevo.util.AttachedMemo) event.memos.get(i)).memoId);
                                values.put("event_type", 1);
                                contentResolver.insert(memos_uri, values);
                            }
                        }
                    }
                } else if (memoAppType == 4) {
                    values = new ContentValues();
                    Uri notes_uri = Uri.parse("content://com.android.calendar/notes");
                    if (event.notes != null && event.notes.size() > 0) {
                        for (int i = 0; i < event.notes.size(); i++) {
                            values.clear();
                            values.put("event_id", event.eventRowId);
                            String sample = ((com.evrevo.util.AttachedNote) event.notes.get(i)).filePath;
                            if (!TextUtils.isEmpty(sample))
                                values.put("filepath", smlModelDefine.restoreStoragePathLabels(sample));
                            sample = ((com.evrevo.util.AttachedNote) event.notes.get(i)).imagePath;
                            if (!TextUtils.isEmpty(sample))
                                values.put("imagepath", smlModelDefine.restoreStoragePathLabels(sample));
                            values.put("page_no", ((com.evrevo.util.AttachedNote) event.notes.get(i)).pageNo);
                            values.put("locked", ((com.evrevo.util.AttachedNote) event.notes.get(i)).locked);
                            values.put("event_type", 1);
                            contentResolver.insert(notes_uri, values);
                        }
                    }
                } else if (memoAppType == 5) {
                    values = new ContentValues();
                    Uri notes_uri = Uri.parse("content://com.android.calendar/notes");
                    if (event.penNotes != null && event.penNotes.size() > 0) {
                        for (int i = 0; i < event.penNotes.size(); i++) {
                            values.clear();
                            values.put("event_id", event.eventRowId);
                            String sample = ((com.evrevo.util.AttachedPenNote) event.penNotes.get(i)).filePath;
                            if (!TextUtils.isEmpty(sample))
                                values.put("filepath", smlModelDefine.restoreStoragePathLabels(sample));
                            sample = ((com.evrevo.util.AttachedPenNote) event.penNotes.get(i)).imagePath;
                            if (!TextUtils.isEmpty(sample))
                                values.put("imagepath", smlModelDefine.restoreStoragePathLabels(sample));
                            values.put("page_no", ((com.evrevo.util.AttachedPenNote) event.penNotes.get(i)).pageNo);
                            values.put("locked", ((com.evrevo.util.AttachedPenNote) event.penNotes.get(i)).locked);
                            // A zero date or memo_id means the value is absent, so that column is
                            // left to the provider.
                            if (((com.evrevo.util.AttachedPenNote) event.penNotes.get(i)).date != 0) {
                                values.put("date", ((com.evrevo.util.AttachedPenNote) event.penNotes.get(i)).date);
                            }
                            if (((com.evrevo.util.AttachedPenNote) event.penNotes.get(i)).memoId != 0) {
                                values.put("memo_id", ((com.evrevo.util.AttachedPenNote) event.penNotes.get(i)).memoId);
                            }
                            values.put("event_type", 1);
                            contentResolver.insert(notes_uri, values);
                        }
                    }
                }
            }
        }
        return calendarId;
    }

    // for calendar group
    public static int insertCalendarGroup(ContentResolver contentResolver, CalendarEvent event, int mLuid) {
        // Inserts a Calendars row from the group fields and returns its id from path segment 1, or
        // 0 on failure. When calendarName is null, the insert is attempted with empty values.
        int calendarId = 0;
        ContentValues values = new ContentValues();

        if (event.calendarName != null) {
            values.put(Calendars.ACCOUNT_NAME, event.accountName);
            values.put(Calendars.ACCOUNT_TYPE, event.accountType);
            values.put(Calendars.NAME, event.calendarName);
            values.put(Calendars.CALENDAR_COLOR, event.calendarColor);
        }
        Uri uri = insert(contentResolver, values, Calendars.CONTENT_URI);
        if (uri == null) {
            NpsLogger.log(1, "Error add calendar group."
                    + " luid: " + mLuid);
        } else {
            calendarId = Integer.parseInt(uri.getPathSegments().get(1));
        }
        return calendarId;
    }

    // for calendar group
    public static boolean setCalendarGroupSyncId(ContentResolver contentResolver, String syncId, int eventId) {
        // _SYNC_ID is a sync column, so the update is made through a sync-adapter Uri, which the
        // provider requires to carry an account name and type. Returns false when no row with that
        // _id was updated; a null syncId sends empty values.
        boolean result = true;
        ContentValues values = new ContentValues();
        String selection = Calendars._ID + "=" + String.valueOf(eventId);
        if (syncId != null) {
            values.put(Calendars._SYNC_ID, syncId);
        }
        int update_result = contentResolver.update(Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, "My calendar")
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, "LOCAL").build(), values, selection, null);
        if (update_result == 0) {
            NpsLogger.log(1, "Error add calendar group sync Id.");
            result = false;
        }
        return result;
    }

    /**
     * For any id other than 1, inserts a new calendar from the group fields when the query cursor
     * is non-null and returns the new id, or 0 if that insert fails. Id 1, a null cursor or an id
     * segment that cannot be parsed give back mLuid unchanged.
     */
    public static int updateCalendar(ContentResolver contentResolver, CalendarEvent event, int mLuid) {
        ContentValues values = new ContentValues();
        Uri existUri = Calendars.CONTENT_URI;
        if (mLuid != 1) {
            String selectClause = android.provider.BaseColumns._ID + "=\"" + mLuid + "\"";
            Cursor cur = contentResolver.query(existUri, null, selectClause, null, null);
            if (cur != null) {
                if (event.calendarName != null) {
                    values.put(Calendars.ACCOUNT_NAME, event.accountName);
                    values.put(Calendars.ACCOUNT_TYPE, event.accountType);
                    values.put(Calendars.NAME, event.calendarName);
                    values.put(Calendars.CALENDAR_COLOR, event.calendarColor);
                }
                Uri contactUri = insert(contentResolver, values, Calendars.CONTENT_URI);
                if (contactUri == null) {
                    NpsLogger.log(1, "Error add contact." + " luid: " + mLuid + ")");
                    cur.close();
                    return 0;
                } else {
                    String lastPathSegment = contactUri.getPathSegments().get(1);
                    try {
                        mLuid = Integer.parseInt(lastPathSegment);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cur.close();
                }
            }
        }
        return mLuid;
    }

    /**
     * Rewrites the event row at eventId and replaces its reminders, and replaces its attendees
     * when any are given. Returns eventId, or 0 when the row update changed nothing.
     */
    public static int updateEvent(ContentResolver contentResolver, CalendarEvent event, int eventId) {
        ContentValues values = new ContentValues();
        Uri existUri = Events.CONTENT_URI;

        Uri uri = ContentUris.withAppendedId(existUri, eventId);
        values = event.toContentValues(contentResolver);
        // With null values the event row is left unchanged, but reminders and attendees are still
        // rewritten. An event row that is not there gives 0.
        if (values != null && update(contentResolver, values, uri) == 0)
            return 0;

        event.eventRowId = eventId;
        // event.reminderMinutes
        if (event.hasAlarm > 0) {
            String selectClause = Reminders.EVENT_ID + "=\"" + eventId + "\"";
            // Old reminders are deleted before the new ones are added, so reminders are not
            // doubled; with hasAlarm 0 they are deleted and none are added.
            contentResolver.delete(Reminders.CONTENT_URI, selectClause, null);

            for (int i = 0; i < event.reminderMinutes.length; i++) {
                values = event.buildReminderValues(i);
                if (values != null) {
                    uri = insert(contentResolver, values, Reminders.CONTENT_URI);
                }
            }
        } else {
            String selectClause = Reminders.EVENT_ID + "=\"" + eventId + "\"";
            contentResolver.delete(Reminders.CONTENT_URI, selectClause, null);
        }
        // event.attendees
        if (event.attendees != null && event.attendees.size() > 0) {
            // An empty attendee list leaves the stored attendees as they are.
            String selectClause = Attendees.EVENT_ID + "=\"" + eventId + "\"";
            contentResolver.delete(Attendees.CONTENT_URI, selectClause, null);
            for (int i = 0; i < event.attendees.size(); i++) {
                values = event.buildAttendeeValues((com.evrevo.util.NameValuePair) event.attendees.get(i), eventId);
                if (values != null) {
                    uri = insert(contentResolver, values, Attendees.CONTENT_URI);
                }
            }
        }
        return eventId;
    }

    // for calendar group
    public static int updateCalendarGroup(ContentResolver contentResolver, CalendarEvent event, int eventId) {
        // Updates the calendar with this _id as a sync adapter, writing the name to both NAME and
        // the display name. Returns the number of rows changed.
        ContentValues values = new ContentValues();
        String selection = Calendars._ID + "=" + String.valueOf(eventId);
        Uri uri = Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, "My calendar")
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, "LOCAL").build();
        if (event.calendarName != null) {
            values.put(Calendars.ACCOUNT_NAME, event.accountName);
            values.put(Calendars.ACCOUNT_TYPE, event.accountType);
            values.put(Calendars.CALENDAR_COLOR, event.calendarColor);
            values.put(Calendars.NAME, event.calendarName);
            values.put(Calendars.CALENDAR_DISPLAY_NAME, event.calendarName);//displaname
        }
        int rowAffect = updateWhere(contentResolver, values, uri, selection);

        return rowAffect;
    }

    /**
     * Collects event ids from every calendar whose account name is "My calendar", skipping rows
     * that have a contact_account_type. Mode 1 takes undeleted events, mode 2 dirty undeleted ones
     * and mode 3 dirty deleted ones; other modes run with an empty selection. The result is "0",
     * the count and the comma-ended ids on three lines; for ids 4 and 9 these are 0, 2 and "4,9,".
     */
    public static String getEventIdsForMode(ContentResolver contentResolver, int mode) {
        StringBuilder eventIds = new StringBuilder();
        Uri existUri = Events.CONTENT_URI;
        Cursor cur = null;
        Cursor calendarCur = null;
        String selection = Calendars.ACCOUNT_NAME + "=\"" + "My calendar" + "\"";
        calendarCur = contentResolver.query(Calendars.CONTENT_URI, null, selection, null, null);
        int count = 0;
        if (calendarCur != null) {
            if (calendarCur.moveToFirst()) {
                int calendarId;
                do {
                    calendarId = calendarCur.getInt(calendarCur.getColumnIndex(Calendars._ID));
                    selection = "";
                    switch (mode) {
                        case 1: // all events
                            selection = Events.CALENDAR_ID
                                    + "=\""
                                    + calendarId
                                    + "\" AND "
                                    + "contact_account_type"
                                    + " is null"
                                    + " AND "
                                    + Events.DELETED + " = " + 0;
                            break;
                        case 2: // changed events
                            selection = Events.DIRTY
                                    + "=\""
                                    + String.valueOf(1)
                                    + "\" AND "
                                    + Events.DELETED
                                    + "=\""
                                    + String.valueOf(0)
                                    + "\" AND "
                                    + Events.CALENDAR_ID
                                    + "=\""
                                    + calendarId
                                    + "\" AND "
                                    + "contact_account_type" + " is null";
                            break;
                        case 3: // deleted events

                            selection = Events.DIRTY
                                    + "=\""
                                    + String.valueOf(1)
                                    + "\" AND "
                                    + Events.DELETED
                                    + "=\""
                                    + String.valueOf(1)
                                    + "\" AND "
                                    + Events.CALENDAR_ID
                                    + "=\""
                                    + calendarId
                                    + "\" AND "
                                    + "contact_account_type"
                                    + " is null";
                            break;
                        default:
                            break;
                    }

                    // One query runs per calendar, and the ids from every calendar go into one
                    // list and one count.
                    cur = contentResolver.query(existUri, null, selection, null, null);
                    if (cur != null) {
                        int idColumn = cur.getColumnIndex(Events._ID);
                        if (cur.moveToFirst()) {
                            do {
                                eventIds.append(cur.getInt(idColumn)).append(",");
                                ++count;
                            } while (cur.moveToNext());
                        }
                        cur.close();
                    }
                } while (calendarCur.moveToNext());
            }
            calendarCur.close();
        }
        // The builder gets its newline only after this copy is taken, so calendarIdList has no
        // trailing newline.
        calendarIdList = eventIds.toString();
        return "0" + "\n" + String.valueOf(count) + "\n" + eventIds.append("\n");
    }

    // for calendar group
    public static String buildIdListString(ContentResolver contentResolver, String selection) {
        // Lists the Calendars rows matching the caller's raw selection in the same three-line form
        // as getEventIdsForMode, without touching calendarIdList. A null cursor gives a count of 0
        // and an empty list.
        StringBuilder idList = new StringBuilder();
        Cursor calendarCur = null;
        calendarCur = contentResolver.query(Calendars.CONTENT_URI, null, selection, null, null);
        int count = 0;
        if (calendarCur != null) {
            int idColumn = calendarCur.getColumnIndex(Calendars._ID);
            int calendarId;
            if (calendarCur.moveToFirst()) {
                do {
                    calendarId = calendarCur.getInt(idColumn);
                    idList.append(calendarId).append(",");
                    ++count;
                } while (calendarCur.moveToNext());
            }
            calendarCur.close();
        }
        return "0" + "\n" + String.valueOf(count) + "\n" + idList.append("\n");
    }

    /**
     * Counts the Events rows matching a raw selection; a null cursor counts as 0.
     */
    public static int countEvents(ContentResolver contentResolver, String selection) {
        Cursor cur = contentResolver.query(Events.CONTENT_URI, null, selection, null, null);
        int count = 0;
        if (cur != null) {
            count = cur.getCount();
            cur.close();
        }
        return count;
    }

    /**
     * Applies values to every event matching the raw where clause, as a sync adapter for the local
     * "My calendar" account, so sync-only columns may be set. It returns true whatever the row
     * count.
     */
    public static boolean updateEvents(ContentResolver contentResolver, ContentValues values, String selectWhere) {
        String selection = selectWhere;
        Uri uri = Events.CONTENT_URI.buildUpon()
                .appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, "My calendar")
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, "LOCAL").build();
        contentResolver.update(uri, values, selection, null);
        return true;
    }

    /**
     * mLuid is used as a raw where clause. Acting as a sync adapter, the provider removes matching
     * rows outright instead of flagging them DELETED. The result is always true.
     */
    public static boolean deleteEvents(ContentResolver contentResolver, String mLuid) {
        String selection = mLuid;
        Uri uri = Events.CONTENT_URI.buildUpon()
                .appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, "My calendar")
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, "LOCAL").build();
        contentResolver.delete(uri, selection, null);
        return true;
    }

    /**
     * This is an ordinary, non-sync-adapter delete by id. Linked images, memos and notes are
     * removed only when the event delete affected a row; memos only when calendarFlag is set, and
     * notes regardless of the memo app type.
     */
    public static boolean deleteEvent(ContentResolver contentResolver, int mLuid) {
        // The id is in the Uri, so the selection is empty. A count of 0 or less means no row was
        // removed, and the method then returns false.
        boolean result = true;
        Uri uri = ContentUris.withAppendedId(Events.CONTENT_URI, mLuid);
        if (contentResolver.delete(uri, "", null) <= 0) {
            result = false;
        } else { // delete related contents
            if ("splanner".equals(smlModelDefine.getTaskProviderType())) {
                Uri images_uri = Uri.parse("content://com.android.calendar/images");
                String selectWhere = "event_id='" + mLuid + "'";
                // Attachment rows are matched by event_id text equal to the id.
                contentResolver.delete(images_uri, selectWhere, null);
                if (BackupRestoreManager.calendarFlag) {
                    Uri memos_uri = Uri.parse("content://com.android.calendar/memos");
                    selectWhere = "event_id='" + mLuid + "'";
                    contentResolver.delete(memos_uri, selectWhere, null);
                }
                // note
                Uri notes_uri = Uri.parse("content://com.android.calendar/notes");
                selectWhere = "event_id='" + mLuid + "'";
                contentResolver.delete(notes_uri, selectWhere, null);
            }
        }

        return result;
    }

    // for calendar group
    public static boolean deleteCalendarGroup(ContentResolver contentResolver, String mLuid) {
        // mLuid is used as a raw where clause on Calendars, run as a sync adapter; the method
        // always returns true, whatever was deleted.
        boolean result = true;
        String selection = mLuid;
        Uri uri = Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, "My calendar")
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, "LOCAL").build();
        NpsLogger.log(1, "deleteCalendarGroup uri : " + uri.toString());
        contentResolver.delete(uri, selection, null);
        return result;
    }

    // for calendar group
    public static boolean deleteCalendar(ContentResolver contentResolver, int mLuid) {
        // Deletes one calendar by the id in the Uri as an ordinary caller; returns false when
        // nothing was removed.
        boolean result = true;
        Uri uri = ContentUris.withAppendedId(Calendars.CONTENT_URI, mLuid);
        if (contentResolver.delete(uri, "", null) <= 0) {
            result = false;
        }
        return result;
    }

    /**
     * Null values, which toContentValues returns for an invalid exception, skip the provider and
     * give null, and callers treat that as a failed insert.
     */
    private static Uri insert(ContentResolver contentResolver, ContentValues values, Uri uri) {
        Uri result = null;

        if (values != null) {
            result = contentResolver.insert(uri, values);
        }

        return result;
    }

    /**
     * Null values give 0 without a provider call. The Uri must carry the row id, because no
     * selection is passed.
     */
    private static int update(ContentResolver contentResolver, ContentValues values, Uri uri) {
        int result = 0;

        if (values != null) {
            result = contentResolver.update(uri, values, null, null);
        }

        return result;
    }

    /**
     * Works like update but with the caller's where clause; null values give 0.
     */
    private static int updateWhere(ContentResolver contentResolver, ContentValues values, Uri uri, String selection) {
        int result = 0;

        if (values != null) {
            result = contentResolver.update(uri, values, selection, null);
        }

        return result;
    }

    /**
     * Turns the fields into an Events row for insert or update. globalId and instanceTime choose a
     * mode: 1 for a master or single event with a UID, 2 for an exception, which loads the parent
     * row for the title, the end and ORIGINAL_ID, and 0 without a UID. It returns null and sets
     * invalidFlag when a status-2 exception's parent has no duration.
     */
    public ContentValues toContentValues(ContentResolver contentResolver) {
        Time localTime = new Time();
        ContentValues values = new ContentValues();
        CalendarEvent refEvent = new CalendarEvent();
        int compareDtForRecurring = 0;

        // Example: a non-empty globalId with instanceTime 0 gives mode 1; the same globalId with a
        // nonzero instanceTime gives mode 2.
        if (!TextUtils.isEmpty(globalId) && this.instanceTime == 0) {
            compareDtForRecurring = 1;
        } else if (!TextUtils.isEmpty(globalId) && this.instanceTime != 0) {
            compareDtForRecurring = 2;
            // The parent is read by eventId. If no such row exists, refEvent keeps its defaults,
            // so its title is null and its duration empty.
            refEvent = CalendarEvent.findById(contentResolver, Integer.toString(this.eventId));
        } else {
            this.eventId = 0;
        }
        // An exception with no title borrows the parent's title; in every other case a missing
        // title becomes an empty string.
        if (!TextUtils.isEmpty(title)) {
            values.put(Events.TITLE, title);
        } else {
            if (compareDtForRecurring == 2) {
                if (!TextUtils.isEmpty(refEvent.title)) {
                    values.put(Events.TITLE, refEvent.title);
                } else {
                    values.put(Events.TITLE, "");
                }
            } else {
                values.put(Events.TITLE, "");
            }
        }
        int tempCalId = 0;
        // During a restore with a calendar id map, the backed-up calendar id is translated to the
        // new one. Ids that map to 0 or less and empty ids fall back to calendar 1. Without a map,
        // the text id is written as it is. A non-numeric id makes Integer.valueOf throw
        // NumberFormatException.
        if (BackupFileChecker.hasCalendarIdMap()) {
            if (!TextUtils.isEmpty(calendarId)) {
                tempCalId = Integer.valueOf(calendarId);
                tempCalId = BackupFileChecker.getCalendarId(tempCalId);
                if (tempCalId > 0)
                    values.put(Events.CALENDAR_ID, tempCalId);
                else
                    values.put(Events.CALENDAR_ID, 1);
            } else {
                values.put(Events.CALENDAR_ID, 1);
            }
        } else {
            if (!TextUtils.isEmpty(calendarId))
                values.put(Events.CALENDAR_ID, calendarId);
            else
                values.put(Events.CALENDAR_ID, 1);
        }

        // A nonzero eventRowId is put into _ID as well.
        if (eventRowId != 0) {
            NpsLogger.log(1, "Event id is not used");
            values.put(Events._ID, eventRowId);
        }

        // Description and location are always present, as empty text when unset, so an update
        // clears old text.
        if (!TextUtils.isEmpty(description))
            values.put(Events.DESCRIPTION, description);
        else
            values.put(Events.DESCRIPTION, "");
        if (!TextUtils.isEmpty(location))
            values.put(Events.EVENT_LOCATION, location);
        else
            values.put(Events.EVENT_LOCATION, "");

        // An exception without status 2 writes its own start, the replaced instance's start and an
        // end, each only when it lies in the julian range.
        if (compareDtForRecurring == 2) {
            if (eventStatus != 2) {
                localTime.set(startTime);
                if (isInJulianRange(localTime))
                    values.put(Events.DTSTART, startTime);
                localTime.set(instanceTime);
                if (isInJulianRange(localTime))
                    values.put(Events.ORIGINAL_INSTANCE_TIME, instanceTime);
                localTime.set(endTime);
                if (isInJulianRange(localTime)) {
                    // DTEND and DURATION exclude each other. A one-off event gets DTEND and a null
                    // DURATION, and a recurring one gets DURATION and a null DTEND. A recurring
                    // event with no duration gets neither.
                    if (TextUtils.isEmpty(recurrenceRule)) {
                        values.put(Events.DTEND, endTime);
                        values.put(Events.DURATION, (String) null);
                    } else if (!TextUtils.isEmpty(this.duration)) {
                        values.put(Events.DURATION, this.duration);
                        values.put(Events.DTEND, (String) null);
                    }
                } else {
                    // An end outside the range falls back to the duration when one exists.
                    if (!TextUtils.isEmpty(this.duration)) {
                        values.put(Events.DURATION, this.duration);
                        values.put(Events.DTEND, (String) null);
                    }
                }
            } else {
                // A status-2 exception starts at the replaced instance's time, and its end is
                // computed from the parent's duration.
                TimeZone time = TimeZone.getTimeZone(localTime.timezone);
                localTime.set(instanceTime);
                if (isInJulianRange(localTime)) {
                    values.put(Events.DTSTART, instanceTime);
                    values.put(Events.ORIGINAL_INSTANCE_TIME, instanceTime);
                }

                if (TextUtils.isEmpty(refEvent.duration)) {
                    invalidFlag = 1;
                    return null;
                } else {
                    // the referenced event's duration is either "P<n>S" or "P<n>D"
                    String tmp = refEvent.duration;
                    int indexS = tmp.indexOf('S');
                    int indexD = tmp.indexOf('D');

                    boolean isSec = false;
                    long period = 0;
                    // When an S exists, its index ends the number; otherwise the D's index does.
                    // Examples: "P3600S" gives 3600 seconds, 3600000 ms, and "P1D" gives one day,
                    // 86400000 ms. Text with neither letter writes no end.
                    if (indexS > 0) {
                        isSec = true;
                        indexD = indexS;
                    } else {
                        indexD = tmp.indexOf('D');
                    }

                    if (indexD > 0) {
                        long instanceEnd;
                        period = Long.valueOf(tmp.substring(1, indexD));
                        if (isSec) {
                            instanceEnd = instanceTime + (period * 1000);
                            // An all-day parent takes one minute off the end, matching the other
                            // all-day end paths.
                            if (refEvent.allDay == 1) {
                                instanceEnd -= (1000 * 60);
                            }
                        } else {
                            instanceEnd = instanceTime + (period * 24 * 60 * 60 * 1000);
                            if (refEvent.allDay == 1) {
                                instanceEnd -= (1000 * 60);
                            }
                        }

                        localTime.set(instanceEnd);
                        if (isInJulianRange(localTime)) {
                            values.put(Events.DTEND, instanceEnd);
                            values.put(Events.DURATION, (String) null);
                        } else {
                            if (!TextUtils.isEmpty(this.duration)) {
                                values.put(Events.DURATION, this.duration);
                                values.put(Events.DTEND, (String) null);
                            }
                        }
                    }
                }
            }
        } else {
            // Events that are not exceptions use the same range checks and the same DTEND or
            // DURATION choice.
            localTime.set(startTime);
            if (isInJulianRange(localTime))
                values.put(Events.DTSTART, startTime);
            localTime.set(endTime);
            if (isInJulianRange(localTime)) {
                if (TextUtils.isEmpty(recurrenceRule)) {
                    values.put(Events.DTEND, endTime);
                    values.put(Events.DURATION, (String) null);
                } else if (!TextUtils.isEmpty(this.duration)) {
                    values.put(Events.DURATION, this.duration);
                    values.put(Events.DTEND, (String) null);
                }
            } else {
                if (!TextUtils.isEmpty(this.duration)) {
                    values.put(Events.DURATION, this.duration);
                    values.put(Events.DTEND, (String) null);
                }
            }
        }
        // Without a zone the column is left out, so an update keeps the stored zone.
        if (!TextUtils.isEmpty(timezone)) {
            values.put(Events.EVENT_TIMEZONE, timezone);
        }

        values.put(Events.ALL_DAY, allDay);
        values.put("sticker_type", stickerType);
        values.put(Events.HAS_ALARM, hasAlarm);
        // RRULE is set to null for one-off events so that an update clears an old rule.
        if (!TextUtils.isEmpty(recurrenceRule)) {
            values.put(Events.RRULE, recurrenceRule);
        } else {
            values.put(Events.RRULE, (String) null);
        }
        if (smlModelDefine.isAsiaRegion())
            values.put("setLunar", lunar);
        values.put(Events.HAS_ATTENDEE_DATA, 1);
        // Under the matching provider type, every row gets a STATUS string: "2" for status-2
        // exceptions and "0" otherwise. Under any other type only status-2 exceptions get one. In
        // both cases an exception links to its parent through ORIGINAL_ID.
        if ("splanner".equals(smlModelDefine.getTaskProviderType())) {
            if (compareDtForRecurring == 2) {
                if (eventStatus == 2) {
                    values.put(Events.STATUS, "2");
                } else {
                    values.put(Events.STATUS, "0");
                }
                values.put(Events.ORIGINAL_ID, refEvent.eventRowId);
            } else {
                values.put(Events.STATUS, "0");
            }
        } else {
            if (compareDtForRecurring == 2) {
                if (eventStatus == 2) {
                    values.put(Events.STATUS, "2");
                }

                values.put(Events.ORIGINAL_ID, refEvent.eventRowId);
            }
        }
        return values;
    }

    /**
     * Builds one alert reminder for reminderMinutes[pos], keyed to eventRowId, which must already
     * hold the event's id; pos must lie within the array.
     */
    public ContentValues buildReminderValues(int pos) {
        ContentValues values = new ContentValues();

        values.put(Reminders.EVENT_ID, eventRowId);
        values.put(Reminders.MINUTES, reminderMinutes[pos]);
        values.put(Reminders.METHOD, Reminders.METHOD_ALERT);
        return values;
    }

    /**
     * The pair's name goes to ATTENDEE_EMAIL and its value to ATTENDEE_NAME. Null parts are left
     * out, and the result is never null.
     */
    public ContentValues buildAttendeeValues(com.evrevo.util.NameValuePair attendee, int eventId) {
        ContentValues values = new ContentValues();

        values.put(Attendees.EVENT_ID, eventId);
        if (attendee.name != null)
            values.put(Attendees.ATTENDEE_EMAIL, attendee.name);
        if (attendee.value != null)
            values.put(Attendees.ATTENDEE_NAME, attendee.value);
        return values;
    }

    /**
     * Reads ALL_DAY from the row whose _SYNC_ID equals originalSyncId, and gives 0 when no row
     * matches. String.valueOf turns a null id into the text "null".
     */
    public int queryAllDay(ContentResolver contentResolver) {
        Cursor cur = null;
        int ret = 0;
        String selection = Events._SYNC_ID + "=?";
        cur = contentResolver.query(Events.CONTENT_URI, null, selection,
                new String[] { String.valueOf(originalSyncId) }, null);
        if (cur != null) {
            if (cur.moveToFirst()) {
                ret = cur.getInt(cur.getColumnIndex(Events.ALL_DAY));
            }
            cur.close();
        }
        return ret;
    }

    /**
     * Appends to the caller's builder the ids of every event flagged DELETED that belongs to a "My
     * calendar" calendar and has no contact_account_type, each id followed by a comma. Unlike mode
     * 3 of getEventIdsForMode, it does not require DIRTY and adds no count or header.
     */
    public static void getCalendarDeleteIndexArray(ContentResolver contentResolver, StringBuilder eventIds) {
        NpsLogger.log(1, "getCalendarDeleteIndexArray");

        Cursor cur = null;
        Cursor calendar_cur = null;
        Uri existUri = Events.CONTENT_URI;
        calendar_cur = contentResolver.query(Calendars.CONTENT_URI, null, Calendars.ACCOUNT_NAME + "=\""  + "My calendar" + "\"", null, null);
        if (calendar_cur != null) {
            if (calendar_cur.moveToFirst()) {
                do {
                    // query deleted event
                    String selectionEvent = Events.CALENDAR_ID + "=\"" + calendar_cur.getInt(calendar_cur
                            .getColumnIndex(Calendars._ID)) + "\""
                            + " AND " + "contact_account_type" + " is null AND " + Events.DELETED + " = " + 1;
                    cur = contentResolver.query(existUri, null, selectionEvent, null, null);

                    if (cur != null) {
                        int idColumn = cur.getColumnIndex(Events._ID);
                        if (cur.moveToFirst()) {
                            do {
                                eventIds.append(cur.getInt(idColumn)).append(",");
                            } while (cur.moveToNext());
                        }
                        cur.close();
                    }
                } while (calendar_cur.moveToNext());
            }
            calendar_cur.close();
        }
    }
}
