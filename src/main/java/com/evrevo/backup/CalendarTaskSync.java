/*
 * Reads calendar events and tasks from Android content providers for backup, in two steps. First
 * it collects row ids into a comma-terminated string. Then it loads full records for such a
 * string. getNewCalendarArray and getNewTaskArray take the application context from smlNpsService
 * and fill a StringBuilder with ids such as "3,9,11,". getCalendarData and getNewTaskItem take
 * such a string, rebuild a numeric IN list through toIdList, and return one CalendarEvent or
 * TaskProvider per matching row. When not encrypting on the "splanner" task provider type, each
 * record also gains attached images, memos, notes or pen notes, chosen by the memo app type and
 * kept only when the referenced file or memo exists. Status comes back as SmlDbResult ordinals.
 * The class holds no state of its own but reads the shared BackupRestoreManager flags.
 */
package com.evrevo.backup;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.evrevo.NpsLogger;
import com.evrevo.util.AttachedNote;
import com.evrevo.util.AttachedMemo;
import com.evrevo.util.Marker;
import com.evrevo.util.AttachedPenNote;
import com.evrevo.util.SmlDbResult;
import com.evrevo.util.AttachedImage;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;

import java.util.ArrayList;

/**
 * All members are static, so callers use the class without an instance. Index methods write into
 * caller-supplied StringBuilders, and the record methods return newly built ArrayLists.
 */
public class CalendarTaskSync implements Marker {
    /**
     * Fills dataArray with the ids of all non-deleted events from the calendars selected in
     * getNewCalendarIndexArray, using the context held in smlNpsService. Returns the SML_DB_FAIL
     * ordinal when the context or its resolver is missing, leaving dataArray untouched. Otherwise
     * it returns what the index method returns, which is always the success ordinal.
     */
    public static int getNewCalendarArray(StringBuilder dataArray) {
        NpsLogger.log(1, "getNewCalendarArray");
        int retVal = 0;
        if (smlNpsService.appContext == null) {
            retVal = SmlDbResult.SML_DB_FAIL.ordinal();
        } else {
            ContentResolver cr = smlNpsService.appContext.getContentResolver();
            if (cr == null) {
                retVal = SmlDbResult.SML_DB_FAIL.ordinal();
            } else {
                // Type 1 selects every non-deleted event whether or not it is dirty, so this gives
                // a full listing rather than only changed rows.
                retVal = getNewCalendarIndexArray(cr, 1, dataArray);
            }
        }
        return retVal;
    }

    /**
     * Loads full event records for the ids in index, expected in the comma-terminated form the
     * index methods build, for example "3,9,11,". Returns null when the event query yields no
     * cursor, an empty list when no rows match, and otherwise one CalendarEvent per row in
     * ascending _id order. With isEncrypt true every attachment lookup is skipped, so only event
     * columns and reminders are filled.
     */
    public static ArrayList<CalendarEvent> getCalendarData(ContentResolver cr, String index, boolean isEncrypt) {
        ArrayList<CalendarEvent> calendarDataArray = null;
        CalendarEvent calendarEvent = null;
        int columnIdx;
        // toIdList re-emits only tokens that parse as longs, so the IN list stays numeric. For
        // example "3, 9,x," becomes "_id IN (3,9)".
        String eventWhere = "_id IN (" + toIdList(index) + ")";
        // A null projection returns all columns. Sorting by _id keeps the result list in ascending
        // id order whatever order the ids had in index.
        Cursor calendarCursor = cr.query(CalendarContract.Events.CONTENT_URI, null, eventWhere, null,
                "_id asc");

        if (calendarCursor != null) {
            calendarDataArray = new ArrayList<CalendarEvent>();
            if (calendarCursor.moveToFirst()) {
                do {
                    calendarEvent = new CalendarEvent();
                    // Each column is looked up by name and read only when present, so a column the
                    // provider does not return leaves that CalendarEvent field at its default.
                    int idx = calendarCursor.getColumnIndex("_id");
                    if (idx != -1)
                        calendarEvent.eventRowId = calendarCursor.getInt(idx);

                    columnIdx = calendarCursor.getColumnIndex("title");
                    if (columnIdx != -1) {
                        calendarEvent.title = calendarCursor.getString(columnIdx);
                    }
                    columnIdx = calendarCursor.getColumnIndex("eventLocation");
                    if (columnIdx != -1) {
                        calendarEvent.location = calendarCursor.getString(columnIdx);
                    }
                    columnIdx = calendarCursor.getColumnIndex("description");
                    if (columnIdx != -1) {
                        calendarEvent.description = calendarCursor.getString(columnIdx);
                    }
                    columnIdx = calendarCursor.getColumnIndex("dtstart");
                    if (columnIdx != -1) {
                        calendarEvent.startTime = calendarCursor.getLong(columnIdx);
                    }
                    columnIdx = calendarCursor.getColumnIndex("dtend");
                    if (columnIdx != -1) {
                        calendarEvent.endTime = calendarCursor.getLong(columnIdx);
                    }
                    columnIdx = calendarCursor.getColumnIndex("duration");
                    if (columnIdx != -1) {
                        calendarEvent.duration = calendarCursor.getString(columnIdx);
                    }
                    columnIdx = calendarCursor.getColumnIndex("allDay");
                    if (columnIdx != -1) {
                        calendarEvent.allDay = calendarCursor.getInt(columnIdx);
                    }
                    columnIdx = calendarCursor.getColumnIndex("hasAlarm");
                    if (columnIdx != -1) {
                        calendarEvent.hasAlarm = calendarCursor.getInt(columnIdx);
                    }
                    columnIdx = calendarCursor.getColumnIndex("rrule");
                    if (columnIdx != -1) {
                        calendarEvent.recurrenceRule = calendarCursor.getString(columnIdx);
                    }
                    columnIdx = calendarCursor.getColumnIndex("eventTimezone");
                    if (columnIdx != -1) {
                        calendarEvent.timezone = calendarCursor.getString(columnIdx);
                    }
                    columnIdx = calendarCursor.getColumnIndex("calendar_id");
                    if (columnIdx != -1) {
                        calendarEvent.calendarId = calendarCursor.getString(columnIdx);
                    }
                    // The lunar flag is read only for Asia-region models; elsewhere lunar keeps
                    // its default even if the column exists.
                    if (smlModelDefine.isAsiaRegion()) {
                        columnIdx = calendarCursor.getColumnIndex("setLunar");
                        if (columnIdx != -1) {
                            calendarEvent.lunar = calendarCursor.getInt(columnIdx);
                        }
                    }
                    columnIdx = calendarCursor.getColumnIndex("_sync_id");
                    if (columnIdx != -1) {
                        calendarEvent.syncId = calendarCursor.getString(columnIdx);
                    }
                    columnIdx = calendarCursor.getColumnIndex("eventStatus");
                    if (columnIdx != -1) {
                        calendarEvent.eventStatus = calendarCursor.getInt(columnIdx);
                    }
                    columnIdx = calendarCursor.getColumnIndex("original_sync_id");
                    if (columnIdx != -1) {
                        calendarEvent.originalSyncId = calendarCursor.getString(columnIdx);
                    }
                    columnIdx = calendarCursor.getColumnIndex("originalInstanceTime");
                    if (columnIdx != -1) {
                        calendarEvent.originalInstanceTime = calendarCursor.getLong(columnIdx);
                    }
                    columnIdx = calendarCursor.getColumnIndex("sticker_type");
                    if (columnIdx != -1) {
                        calendarEvent.stickerType = calendarCursor.getInt(columnIdx);
                    }

                    // Reminders are queried only when hasAlarm was read as 1.
                    if (calendarEvent.hasAlarm == 1) {
                        // columnIdx is reused here as the write position into reminderMinutes, so
                        // it is reset to 0 for each event before the array is filled.
                        columnIdx = 0;
                        String where = "event_id = " + calendarEvent.eventRowId;
                        String sortOrder = CalendarContract.Reminders.MINUTES + " desc";
                        // Sorting by minutes descending puts the longest lead time first:
                        // reminders of 10, 60 and 15 minutes are stored as {60, 15, 10}.
                        Cursor reminderCursor = cr.query(CalendarContract.Reminders.CONTENT_URI, null, where, null,
                                sortOrder);

                        if (reminderCursor != null) {
                            // The array is sized from the row count before iterating, so it has
                            // exactly one slot per reminder row. With no rows it is a zero-length
                            // array, not null. If the reminder cursor is null, the field is left
                            // as it was.
                            calendarEvent.reminderMinutes = new long[reminderCursor.getCount()];
                            if (reminderCursor.moveToFirst()) {
                                do {
                                    int minIdx = reminderCursor.getColumnIndex(CalendarContract.Reminders.MINUTES);
                                    int min = reminderCursor.getInt(minIdx);
                                    calendarEvent.reminderMinutes[columnIdx++] = min;

                                } while (reminderCursor.moveToNext());
                            }
                            reminderCursor.close();
                        }
                    }

                    // Attachments are gathered only for unencrypted backups on the "splanner"
                    // provider type. The images, memos and notes tables are keyed by event_id;
                    // rows with event_type 1 are taken here, while getNewTaskItem takes event_type
                    // 2 from the same tables.
                    if (!isEncrypt && "splanner".equals(smlModelDefine.getTaskProviderType())) {
                        // The id is embedded as a quoted literal, and its value is the integer
                        // just read from the event row.
                        String selection = "event_id='" + String.valueOf(calendarEvent.eventRowId) + "'";
                        Cursor cursor = cr.query(Uri.parse("content://com.android.calendar/images"), null,
                                selection, null, null);
                        AttachedImage image = null;
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                do {
                                    int eventType = cursor.getInt(cursor.getColumnIndex("event_type"));
                                    if (eventType == 1) {
                                        image = new AttachedImage();
                                        // The stored filePath is the label-substituted form, while
                                        // the existence check below uses the raw path as read from
                                        // the provider.
                                        String path = cursor.getString(cursor.getColumnIndex("filepath"));
                                        // Rows with an empty or null path are skipped without
                                        // logging and without adding an image.
                                        if (!TextUtils.isEmpty(path)) {
                                            image.filePath = smlModelDefine.replaceStoragePathsWithLabels(path);
                                            // An image whose file is missing is logged and
                                            // dropped, so the list holds only images whose file
                                            // existed when checked.
                                            if (smlModelDefine.isFileExist(path)) {
                                                calendarEvent.images.add(image);
                                            } else {
                                                NpsLogger.log(1, "not found file");
                                            }
                                        }
                                    }
                                } while (cursor.moveToNext());
                            }
                            cursor.close();
                        }

                        // Memo attachments, depending on the memo app type
                        int memoAppType = smlModelDefine.getMemoAppType(smlNpsService.appContext);
                        // Memo app types 3, 4 and 5 each add a different attachment kind; any
                        // other value adds nothing beyond the images gathered above.
                        if (memoAppType == 3) {
                            // On this branch memos are collected only while
                            // BackupRestoreManager.calendarFlag is set.
                            if (BackupRestoreManager.calendarFlag) {
                                AttachedMemo memo = null;
                                selection = "event_id='" + String.valueOf(calendarEvent.eventRowId) + "'";
                                Uri memoProvider = Uri.parse("content://com.android.calendar/memos");
                                Uri penMemoProvider = Uri.parse("content://com.sec.android.widgetapp.q1_penmemo/PenMemo");
                                // Memo rows link the event to a memo_id. A memo is kept only if
                                // the pen memo provider still has a row with that _id.
                                cursor = cr.query(memoProvider, null,
                                        selection, null, null);
                                if (cursor != null) {
                                    if (cursor.moveToFirst()) {
                                        do {
                                            int eventType = cursor.getInt(cursor.getColumnIndex("event_type"));
                                            if (eventType == 1) {
                                                memo = new AttachedMemo();
                                                memo.memoId = cursor.getInt(cursor.getColumnIndex("memo_id"));
                                                // This nested query is only an existence check, and
                                                // only its row count is used. If it yields a null
                                                // cursor, the memo is neither added nor logged.
                                                Cursor cur = cr.query(penMemoProvider, null,
                                                        "_id='" + String.valueOf(memo.memoId) + "'", null, null);

                                                if (cur != null) {
                                                    if (cur.getCount() > 0) {
                                                        calendarEvent.memos.add(memo);
                                                    } else {
                                                        NpsLogger.log(1, "not found file");
                                                    }
                                                    cur.close();
                                                }
                                            }
                                        } while (cursor.moveToNext());
                                    }
                                    cursor.close();
                                }
                            }
                        } else if (memoAppType == 4) {
                            // The notes are carried in AttachedNote objects. filePath holds the file
                            // path, imagePath holds the image path, pageNo holds the page number, and
                            // locked holds the locked flag.
                            AttachedNote notesInfo = null;
                            selection = "event_id='" + String.valueOf(calendarEvent.eventRowId) + "'";
                            // An empty filePath or imagePath leaves the matching field unset. The
                            // raw values still go through isFileExist below, which decides whether
                            // the note is kept.
                            cursor = cr.query(Uri.parse("content://com.android.calendar/notes"), null,
                                    selection, null, null);
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    do {
                                        int eventType = cursor.getInt(cursor.getColumnIndex("event_type"));
                                        if (eventType == 1) {
                                            notesInfo = new AttachedNote();
                                            String filePath = cursor.getString(cursor.getColumnIndex("filepath"));
                                            if (!TextUtils.isEmpty(filePath)) {
                                                notesInfo.filePath = smlModelDefine.replaceStoragePathsWithLabels(filePath);
                                            }

                                            String imagePath = cursor.getString(cursor.getColumnIndex("imagepath"));
                                            if (!TextUtils.isEmpty(imagePath)) {
                                                notesInfo.imagePath = smlModelDefine.replaceStoragePathsWithLabels(imagePath);
                                            }

                                            // page_no and locked are read with no presence check,
                                            // so the notes table is expected to have both columns.
                                            long pageNo = cursor.getLong(cursor.getColumnIndex("page_no"));
                                            notesInfo.pageNo = pageNo;

                                            int locked = cursor.getInt(cursor.getColumnIndex("locked"));
                                            notesInfo.locked = locked;

                                            // Both raw paths must pass isFileExist; if either
                                            // fails, the whole note is logged and dropped.
                                            if (smlModelDefine.isFileExist(filePath)
                                                    && smlModelDefine.isFileExist(imagePath)) {
                                                calendarEvent.notes.add(notesInfo);
                                            } else {
                                                NpsLogger.log(1, "not found file");
                                            }
                                        }
                                    } while (cursor.moveToNext());
                                }
                                cursor.close();
                            }
                        } else if (memoAppType == 5) {
                            // The pen notes are carried in AttachedPenNote objects. filePath holds
                            // the file path, imagePath holds the image path, pageNo holds the page
                            // number, and locked holds the locked flag. date holds the date and
                            // memoId holds memo_id, and each of these is 0 when its column is
                            // absent.
                            AttachedPenNote notesInfo = null;
                            selection = "event_id='" + String.valueOf(calendarEvent.eventRowId) + "'";
                            // Type 5 reads the same notes table as type 4 but builds
                            // AttachedPenNote objects and adds them to penNotes instead of notes.
                            cursor = cr.query(Uri.parse("content://com.android.calendar/notes"), null,
                                    selection, null, null);
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    do {
                                        int eventType = cursor.getInt(cursor.getColumnIndex("event_type"));
                                        if (eventType == 1) {
                                            notesInfo = new AttachedPenNote();
                                            String filePath = cursor.getString(cursor.getColumnIndex("filepath"));
                                            if (!TextUtils.isEmpty(filePath)) {
                                                notesInfo.filePath = smlModelDefine.replaceStoragePathsWithLabels(filePath);
                                            }

                                            String imagePath = cursor.getString(cursor.getColumnIndex("imagepath"));
                                            if (!TextUtils.isEmpty(imagePath)) {
                                                notesInfo.imagePath = smlModelDefine.replaceStoragePathsWithLabels(imagePath);
                                            }

                                            long pageNo = cursor.getLong(cursor.getColumnIndex("page_no"));
                                            notesInfo.pageNo = pageNo;

                                            int locked = cursor.getInt(cursor.getColumnIndex("locked"));
                                            notesInfo.locked = locked;

                                            // Overwriting the method-wide columnIdx here does not
                                            // affect the next event, because each column read
                                            // above fetches its own index again and the reminder
                                            // loop resets it to 0.
                                            columnIdx = cursor.getColumnIndex("date");
                                            if (columnIdx != -1) {
                                                // date is read with getInt, so it is held as a
                                                // 32-bit value.
                                                int date = cursor.getInt(cursor.getColumnIndex("date"));
                                                notesInfo.date = date;
                                            } else {
                                                notesInfo.date = 0;
                                            }

                                            columnIdx = cursor.getColumnIndex("memo_id");
                                            if (columnIdx != -1) {
                                                int memo_id = cursor.getInt(cursor.getColumnIndex("memo_id"));
                                                notesInfo.memoId = memo_id;
                                            } else {
                                                notesInfo.memoId = 0;
                                            }

                                            if (smlModelDefine.isFileExist(filePath)
                                                    && smlModelDefine.isFileExist(imagePath)) {
                                                calendarEvent.penNotes.add(notesInfo);
                                            } else {
                                                NpsLogger.log(1, "not found file");
                                            }
                                        }
                                    } while (cursor.moveToNext());
                                }
                                cursor.close();
                            }
                        }
                    }

                    // Every event row is added, whether or not any attachment lookup found
                    // anything.
                    calendarDataArray.add(calendarEvent);
                } while (calendarCursor.moveToNext());
            }
            // The attachment and reminder cursors are closed inside each iteration, so only the
            // outer event cursor remains open until here.
            calendarCursor.close();
        }
        return calendarDataArray;
    }

    /**
     * Turns a comma-terminated id string into a comma-separated list of longs for an SQL IN
     * clause. For example "3,9,11," becomes "3,9,11". Tokens are trimmed, empty ones are skipped,
     * and unparsable ones are logged and skipped, so " 4,,x,7," yields "4,7". If no token parses,
     * the result is the empty string.
     */
    private static String toIdList(String index) {
        StringBuilder ids = new StringBuilder();
        // The last character is dropped unchecked, so callers must end the string with the
        // trailing comma the index methods append: "3,9" yields only "3". An empty index makes
        // substring throw StringIndexOutOfBoundsException.
        for (String token : index.substring(0, index.length() - 1).split(",")) {
            token = token.trim();
            if (token.isEmpty()) {
                continue;
            }
            try {
                long id = Long.parseLong(token);
                // The separator goes only before the second and later kept ids, so the result has
                // no leading or trailing comma.
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(id);
            } catch (NumberFormatException e) {
                NpsLogger.log(1, "invalid index");
            }
        }
        return ids.toString();
    }

    /**
     * Appends the _id of each event matching type in every calendar whose account_name is "My
     * calendar", each id followed by a comma. The builder is not cleared, so earlier content stays
     * ahead of the new ids; two calendars with events 3, 9 and 11 add "3,9,11,". The success
     * ordinal is returned in every case, even when a query yields no cursor, so the absence of
     * appended ids is the only sign that nothing was found.
     */
    public static int getNewCalendarIndexArray(ContentResolver cr, int type, StringBuilder scheduleArray) {
        NpsLogger.log(1, "getNewCalendarIndexArray");
        Uri dataUri = CalendarContract.Events.CONTENT_URI;
        String calendarSelection = "";
        int calendarId = 0;
        int columnIdx = 0;

        // Every calendar matching the account name is processed, not only the first, and the ids
        // from all of them are concatenated.
        Cursor calCursor = cr.query(CalendarContract.Calendars.CONTENT_URI, null,
                "account_name=\"" + "My calendar" + "\"", null, null);
        if (calCursor != null) {
            if (calCursor.moveToFirst()) {
                do {
                    calendarId = calCursor.getInt(calCursor.getColumnIndex("_id"));

                    // 1: all events, 2: changed events, 3: deleted events of this calendar
                    switch (type) {
                        case 1:
                            // Type 1 filters on deleted = 0 without looking at dirty, so clean and
                            // changed events are listed alike.
                            calendarSelection = "" + "calendar_id=\"" + calendarId
                                    + "\" AND contact_account_type is null AND deleted = 0";
                            break;
                        case 2:
                            // Types 2 and 3 both require dirty = 1 and differ only in the deleted
                            // flag, so a dirty deleted event appears under type 3 and never under
                            // type 2.
                            calendarSelection = "" + "dirty=\"" + 1 + "\" AND deleted=\"" + 0 + "\" AND calendar_id=\"" + calendarId
                                    + "\" AND contact_account_type is null";
                            break;
                        case 3:
                            calendarSelection = "" + "dirty=\"" + 1 + "\" AND deleted=\"" + 1 + "\" AND calendar_id=\"" + calendarId
                                    + "\" AND contact_account_type is null";
                            break;
                        // For any other type calendarSelection is never assigned and stays the
                        // empty string it started as.
                        default:
                            break;
                    }

                    // Querying the table for the given type rows
                    Cursor eventCursor = cr.query(dataUri, null, calendarSelection, null, null);
                    if (eventCursor != null) {
                        // The _id column index is looked up once per cursor and reused for every
                        // row.
                        columnIdx = eventCursor.getColumnIndex("_id");
                        if (eventCursor.moveToFirst()) {
                            do {
                                // Each id, including the last, is followed by a comma; toIdList
                                // relies on that trailing comma when the string comes back as an
                                // index.
                                scheduleArray.append(eventCursor.getInt(columnIdx)).append(",");
                            } while (eventCursor.moveToNext());
                        }
                        eventCursor.close();
                    }
                } while (calCursor.moveToNext());
            }
            calCursor.close();
        }
        return SmlDbResult.SML_DB_SUCCESS.ordinal();
    }

    /**
     * Task counterpart of getNewCalendarArray. It returns the SML_DB_FAIL ordinal when
     * smlNpsService has no context, and otherwise fills dataArray through getTaskIndexArray.
     */
    public static int getNewTaskArray(StringBuilder dataArray) {
        NpsLogger.log(1, "getNewTaskArray");
        int retVal = 0;
        if (smlNpsService.appContext == null) {
            retVal = SmlDbResult.SML_DB_FAIL.ordinal();
        } else {
            ContentResolver cr = smlNpsService.appContext.getContentResolver();
            retVal = getTaskIndexArray(cr, dataArray);
        }
        return retVal;
    }

    /**
     * Appends the id of each non-deleted task in the "My task" account to taskColumnArray, each
     * followed by a comma, and always returns the success ordinal. On the "splanner" provider type
     * the URI switches to the calendar syncTasks table, the same choice getNewTaskItem makes, so
     * ids and records come from one table.
     */
    public static int getTaskIndexArray(ContentResolver cr, StringBuilder taskColumnArray) {
        String accountName = "My task";
        String sTasksUri = "content://tasks/tasks";

        if ("splanner".equals(smlModelDefine.getTaskProviderType())) {
            sTasksUri = "content://com.android.calendar/syncTasks";
        }

        Uri uri = Uri.parse(sTasksUri);
        // Both conditions are joined with AND, so tasks under any other account name are excluded
        // even when not deleted.
        String selection = "deleted=\"" + 0 + "\"" + " AND accountName =\"" + accountName + "\"";

        Cursor cursor = cr.query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // The first column of each row of the full projection is taken as the id;
                    // getNewTaskItem later matches these values against _id.
                    taskColumnArray.append(cursor.getInt(0)).append(",");
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return SmlDbResult.SML_DB_SUCCESS.ordinal();
    }

    /**
     * Loads full task records for the ids in index, using the same comma-terminated format and
     * toIdList cleaning as getCalendarData. Returns null when the task query yields no cursor, and
     * otherwise one TaskProvider per matching row in ascending _id order, possibly none.
     * Attachments follow the event rules but match event_type 2 and use
     * BackupRestoreManager.taskFlag for memos.
     */
    public static ArrayList<TaskProvider> getNewTaskItem(ContentResolver cr, String index, boolean isEncrypt) {

        String sTasksUri = "content://tasks/tasks";

        // This must pick the same table as getTaskIndexArray, or the ids from the index step would
        // be looked up in a different provider.
        if ("splanner".equals(smlModelDefine.getTaskProviderType())) {
            sTasksUri = "content://com.android.calendar/syncTasks";
        }

        ArrayList<TaskProvider> taskDataArray = null;
        TaskProvider task = null;
        String where = "_id IN (" + toIdList(index) + ")";
        Cursor taskCursor = cr.query(Uri.parse(sTasksUri), null, where, null, "_id asc");
        if (taskCursor != null) {
            taskDataArray = new ArrayList<TaskProvider>();
            if (taskCursor.moveToFirst()) {
                do {
                    task = new TaskProvider();
                    // Unlike getCalendarData, these columns are read with no -1 check, so the task
                    // table is expected to provide every one of them.
                    task.taskId = taskCursor.getInt(taskCursor.getColumnIndex("_id"));
                    task.dueDate = taskCursor.getLong(taskCursor.getColumnIndex("due_date"));
                    task.utcDueDate = taskCursor.getLong(taskCursor.getColumnIndex("utc_due_date"));
                    task.importance = taskCursor.getInt(taskCursor.getColumnIndex("importance"));
                    task.complete = taskCursor.getInt(taskCursor.getColumnIndex("complete"));
                    task.startDate = taskCursor.getLong(taskCursor.getColumnIndex("start_date"));
                    task.subject = taskCursor.getString(taskCursor.getColumnIndex("subject"));
                    task.body = taskCursor.getString(taskCursor.getColumnIndex("body"));
                    task.reminderTime = taskCursor.getLong(taskCursor.getColumnIndex("reminder_time"));
                    task.reminderType = taskCursor.getInt(taskCursor.getColumnIndex("reminder_type"));

                    task.groupId = taskCursor.getString(taskCursor.getColumnIndex("groupId"));

                    if (!isEncrypt && "splanner".equals(smlModelDefine.getTaskProviderType())) {
                        // Task attachments sit in the same tables as event attachments, with
                        // event_id holding the task id; the event_type 2 test below keeps only the
                        // task rows.
                        String selection = "event_id='" + String.valueOf(task.taskId) + "'";
                        Cursor cursor = cr.query(Uri.parse("content://com.android.calendar/images"), null, selection, null,
                                null);
                        AttachedImage image = null;
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                do {
                                    int eventType = cursor.getInt(cursor.getColumnIndex("event_type"));
                                    if (eventType == 2) {
                                        image = new AttachedImage();
                                        String path = cursor.getString(cursor.getColumnIndex("filepath"));
                                        if (!TextUtils.isEmpty(path)) {
                                            image.filePath = smlModelDefine.replaceStoragePathsWithLabels(path);
                                            // As for events, the label-substituted path is stored
                                            // but the raw path decides whether the image is kept.
                                            if (smlModelDefine.isFileExist(path)) {
                                                task.images.add(image);
                                            } else {
                                                NpsLogger.log(1, "not found file");
                                            }
                                        }
                                    }
                                } while (cursor.moveToNext());
                            }
                            cursor.close();
                        }

                        // Memo attachments, depending on the memo app type
                        int memoAppType = smlModelDefine.getMemoAppType(smlNpsService.appContext);
                        if (memoAppType == 3) {
                            // Memos for tasks are collected only while
                            // BackupRestoreManager.taskFlag is set, the task-side counterpart of
                            // calendarFlag.
                            if (BackupRestoreManager.taskFlag) {
                                AttachedMemo memo = null;
                                selection = "event_id='" + String.valueOf(task.taskId) + "'";
                                Uri memoProvider = Uri.parse("content://com.android.calendar/memos");
                                Uri penMemoProvider = Uri.parse("content://com.sec.android.widgetapp.q1_penmemo/PenMemo");
                                cursor = cr.query(memoProvider, null,
                                        selection, null, null);
                                if (cursor != null) {
                                    if (cursor.moveToFirst()) {
                                        do {
                                            int eventType = cursor.getInt(cursor.getColumnIndex("event_type"));
                                            if (eventType == 2) {
                                                memo = new AttachedMemo();
                                                memo.memoId = cursor.getInt(cursor.getColumnIndex("memo_id"));
                                                // Existence check in the pen memo provider: only a
                                                // nonzero row count keeps the memo, and a null
                                                // cursor drops it without logging.
                                                Cursor cur = cr.query(penMemoProvider, null,
                                                        "_id='" + String.valueOf(memo.memoId) + "'", null, null);

                                                if (cur != null) {
                                                    if (cur.getCount() > 0) {
                                                        task.memos.add(memo);
                                                    } else {
                                                        NpsLogger.log(1, "not found file");
                                                    }
                                                    cur.close();
                                                }
                                            }
                                        } while (cursor.moveToNext());
                                    }
                                    cursor.close();
                                }
                            }
                        } else if (memoAppType == 4) {
                            AttachedNote notesInfo = null;
                            selection = "event_id='" + String.valueOf(task.taskId) + "'";
                            // Same note handling as for events: both raw paths must pass
                            // isFileExist for the note to be kept, and an empty path leaves its
                            // field unset.
                            cursor = cr.query(Uri.parse("content://com.android.calendar/notes"), null,
                                    selection, null, null);
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    do {
                                        int eventType = cursor.getInt(cursor.getColumnIndex("event_type"));
                                        if (eventType == 2) {
                                            notesInfo = new AttachedNote();
                                            String filePath = cursor.getString(cursor.getColumnIndex("filepath"));
                                            if (!TextUtils.isEmpty(filePath)) {
                                                notesInfo.filePath = smlModelDefine.replaceStoragePathsWithLabels(filePath);
                                            }

                                            String imagePath = cursor.getString(cursor.getColumnIndex("imagepath"));
                                            if (!TextUtils.isEmpty(imagePath)) {
                                                notesInfo.imagePath = smlModelDefine.replaceStoragePathsWithLabels(imagePath);
                                            }

                                            long pageNo = cursor.getLong(cursor.getColumnIndex("page_no"));
                                            notesInfo.pageNo = pageNo;

                                            int locked = cursor.getInt(cursor.getColumnIndex("locked"));
                                            notesInfo.locked = locked;

                                            if (smlModelDefine.isFileExist(filePath)
                                                    && smlModelDefine.isFileExist(imagePath)) {
                                                task.notes.add(notesInfo);
                                            } else {
                                                NpsLogger.log(1, "not found file");
                                            }
                                        }
                                    } while (cursor.moveToNext());
                                }
                                cursor.close();
                            }
                        } else if (memoAppType == 5) {
                            AttachedPenNote notesInfo = null;
                            selection = "event_id='" + String.valueOf(task.taskId) + "'";
                            // Same as the type 5 branch in getCalendarData: date and memo_id are
                            // read when present and set to 0 otherwise, and results go to
                            // penNotes.
                            cursor = cr.query(Uri.parse("content://com.android.calendar/notes"), null,
                                    selection, null, null);
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    do {
                                        int eventType = cursor.getInt(cursor.getColumnIndex("event_type"));
                                        if (eventType == 2) {
                                            notesInfo = new AttachedPenNote();
                                            String filePath = cursor.getString(cursor.getColumnIndex("filepath"));
                                            if (!TextUtils.isEmpty(filePath)) {
                                                notesInfo.filePath = smlModelDefine.replaceStoragePathsWithLabels(filePath);
                                            }

                                            String imagePath = cursor.getString(cursor.getColumnIndex("imagepath"));
                                            if (!TextUtils.isEmpty(imagePath)) {
                                                notesInfo.imagePath = smlModelDefine.replaceStoragePathsWithLabels(imagePath);
                                            }

                                            long pageNo = cursor.getLong(cursor.getColumnIndex("page_no"));
                                            notesInfo.pageNo = pageNo;

                                            int locked = cursor.getInt(cursor.getColumnIndex("locked"));
                                            notesInfo.locked = locked;

                                            // A local columnIdx is declared here because
                                            // getNewTaskItem has no method-wide one.
                                            int columnIdx = cursor.getColumnIndex("date");
                                            if (columnIdx != -1) {
                                                int date = cursor.getInt(cursor.getColumnIndex("date"));
                                                notesInfo.date = date;
                                            } else {
                                                notesInfo.date = 0;
                                            }

                                            columnIdx = cursor.getColumnIndex("memo_id");
                                            if (columnIdx != -1) {
                                                int memo_id = cursor.getInt(cursor.getColumnIndex("memo_id"));
                                                notesInfo.memoId = memo_id;
                                            } else {
                                                notesInfo.memoId = 0;
                                            }

                                            if (smlModelDefine.isFileExist(filePath)
                                                    && smlModelDefine.isFileExist(imagePath)) {
                                                task.penNotes.add(notesInfo);
                                            } else {
                                                NpsLogger.log(1, "not found file");
                                            }
                                        }
                                    } while (cursor.moveToNext());
                                }
                                cursor.close();
                            }
                        }
                    }

                    // Each task is logged by id as it is added, and every task row is added
                    // whatever the attachment lookups found.
                    NpsLogger.log(1, "getNewTaskItem " + task.taskId);
                    taskDataArray.add(task);
                } while (taskCursor.moveToNext());
            }
            taskCursor.close();
        }

        // The result is null only when the initial task query returned no cursor.
        return (taskDataArray == null) ? null : taskDataArray;
    }
}
