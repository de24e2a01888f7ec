/*
 * Converts to-do records and task groups between the device's content providers and vCalendar text
 * for backup and restore. A TaskProvider instance holds the fields of one task or one group. The
 * CalendarEvent constructor maps parsed vCalendar fields in, and toVTodo and toVCal map them back
 * out. Static methods query, insert, update and delete rows through a ContentResolver and mostly
 * answer with newline-separated strings whose first line is a status code. Each task method sets
 * the shared static readUri or writeUri before using it. On the "splanner" provider type, attached
 * images, memos, notes and pen notes live in side tables keyed by event_id, and the memo app type
 * chooses which of them is handled.
 */
package com.evrevo.backup;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Time;

import com.evrevo.NpsLogger;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;
import com.evrevo.util.AttachedNote;
import com.evrevo.util.CalendarEvent;
import com.evrevo.util.CalendarVersion;
import com.evrevo.util.AttachedMemo;
import com.evrevo.util.Marker;
import com.evrevo.util.AttachedPenNote;
import com.evrevo.util.TimePeriod;
import com.evrevo.util.AttachedImage;
import com.evrevo.util.VCalendarCodec;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Mutable record used for both tasks and task groups. Group fields (groupName, selected,
 * groupOrder) and task fields share one object, and toVTodo decides which set to emit by whether
 * groupName is non-empty.
 */
public class TaskProvider implements Marker {
    /**
     * Provider row _id, copied to the event's rowId. When it is 0, updateTask leaves _id out of
     * its values.
     */
    public int taskId;
    /**
     * Due time in milliseconds, with 0 meaning no due date. insertTask stores it only when
     * non-zero, and updateTask writes NULL for 0.
     */
    public long dueDate;
    /**
     * Second due value, taken from the raw due time when parsed and from the utc_due_date column
     * when loaded. Like dueDate, 0 means absent.
     */
    public long utcDueDate;
    /**
     * Provider importance, mapped inversely to vCalendar priority: 2↔1, 1↔2, and anything else to
     * 3.
     */
    public int importance;
    /**
     * 1 marks the task done and round-trips through the event's period value 22. Any other value
     * leaves period untouched on export.
     */
    public int complete;
    public long startDate;
    public String subject;
    public String body;
    /**
     * Reminder instant in milliseconds. 0 or -1 produce no reminder period on export, and 0 is
     * stored as NULL.
     */
    public long reminderTime;
    /**
     * 1, 2 or 3 depending on whether the reminder falls on the start day, the due day or neither,
     * with 0 when there is no reminder.
     */
    public int reminderType;
    public int reminderSet;
    /**
     * Raw list of AttachedImage entries. The constructor replaces it with the event's list only
     * when that list is non-empty, so it is never left null by the constructor.
     */
    public ArrayList images = new ArrayList();
    /**
     * Recomputed from body length by insertTask and updateTask just before it is stored, so any
     * earlier value is ignored.
     */
    public int bodySize;
    /**
     * For a task, the id of its group, taken from the event's created field. For a group record
     * filled by loadGroup, the group's own _id.
     */
    public String groupId;
    /**
     * A non-empty value makes toVTodo emit a group record. groupOrder and selected travel in the
     * event's stamp and lastModified fields.
     */
    public String groupName;
    public String selected;
    public String groupOrder;
    /**
     * Raw lists of AttachedMemo, AttachedNote and AttachedPenNote. Only the one matching the
     * current memo app type is exported or inserted.
     */
    public ArrayList memos = new ArrayList();
    public ArrayList notes = new ArrayList();
    public ArrayList penNotes = new ArrayList();

    /**
     * Shared across all calls and reassigned on every use, so concurrent calls can overwrite each
     * other's value between the assignment and the query.
     */
    public static String readUri;
    public static String writeUri;

    /**
     * Used by loadTask and loadGroup, which fill the fields from a cursor afterwards.
     */
    public TaskProvider() {
    }

    /**
     * Builds a task or group from a parsed event, and a null event leaves every default in place.
     * Dates convert through Time.toMillis(false), and any date whose seconds value equals
     * 2114413200 becomes 0, the class's marker for no date.
     */
    public TaskProvider(CalendarEvent calEvent) {
        if (calEvent != null) {
            body = calEvent.description;
            subject = calEvent.summary;
            if (!TextUtils.isEmpty(calEvent.groupName)) {
                groupName = calEvent.groupName;
                groupOrder = calEvent.stamp;
                selected = calEvent.lastModified;
            }
            // Only period 22 counts as complete, and every other value gives 0.
            if (calEvent.period == 22) {
                complete = 1;
            } else {
                complete = 0;
            }

            // Inverse of the mapping in toVTodo: priority 1→2, 2→1, 3→0. Any other priority leaves
            // importance at its default 0.
            if (calEvent.priority == 1) {
                importance = 2;
            } else if (calEvent.priority == 2) {
                importance = 1;
            } else if (calEvent.priority == 3) {
                importance = 0;
            }

            if (calEvent.start != null) {
                startDate = calEvent.start.toMillis(false);
                if (startDate / 1000 == 2114413200L) {
                    startDate = 0;
                }
            }
            // Runs only when a local due time exists without a UTC one. dueDate gets the default
            // zone's offset at that instant added. For example, in a UTC+9 zone, 32,400,000 ms is
            // added, which toVTodo subtracts again.
            if (calEvent.due != null && calEvent.dueUtc == null) {
                // Created only to read the default timezone id.
                Time date = new Time();
                dueDate = calEvent.due.toMillis(false);
                if (dueDate != 0) {
                    if (dueDate / 1000 == 2114413200L) {
                        dueDate = 0;
                    }
                    if (dueDate != 0) {
                        // getOffset includes daylight saving at that instant, so the shift can
                        // differ between summer and winter dates.
                        int offset = TimeZone.getTimeZone(date.timezone).getOffset(dueDate);
                        dueDate = dueDate + offset;
                        utcDueDate = calEvent.due.toMillis(false);
                        if (utcDueDate / 1000 == 2114413200L) {
                            utcDueDate = 0;
                        }
                    } else {
                        utcDueDate = 0;
                    }
                }
            }
            // Whenever due is present, utcDueDate ends up as the raw due millis, replacing
            // whatever the block above assigned.
            if (calEvent.due != null) {
                utcDueDate = calEvent.due.toMillis(false);
                if (utcDueDate / 1000 == 2114413200L) {
                    utcDueDate = 0;
                }
            }
            // A UTC due time takes precedence for dueDate and is stored without any offset
            // adjustment.
            if (calEvent.dueUtc != null) {
                dueDate = calEvent.dueUtc.toMillis(false);
                if (dueDate / 1000 == 2114413200L) {
                    dueDate = 0;
                }
            }

            // Only the first period is used for the reminder. reminderType compares its calendar
            // day with start first, then due. A reminder on the same year, month and day as start
            // gives 1 even if it also matches due. A day matching only due gives 2, and a day
            // matching neither gives 3.
            if (!calEvent.periods.isEmpty()) {
                reminderSet = 1;
                reminderTime = ((TimePeriod) calEvent.periods.get(0)).start.toMillis(false);
                if (calEvent.start != null && ((TimePeriod) calEvent.periods.get(0)).start.year == calEvent.start.year &&
                        ((TimePeriod) calEvent.periods.get(0)).start.month == calEvent.start.month &&
                        ((TimePeriod) calEvent.periods.get(0)).start.monthDay == calEvent.start.monthDay) {
                    reminderType = 1;
                } else if (calEvent.due != null && ((TimePeriod) calEvent.periods.get(0)).start.year == calEvent.due.year &&
                        ((TimePeriod) calEvent.periods.get(0)).start.month == calEvent.due.month &&
                        ((TimePeriod) calEvent.periods.get(0)).start.monthDay == calEvent.due.monthDay) {
                    reminderType = 2;
                } else {
                    reminderType = 3;
                }
            } else {
                // No periods means no reminder, and all three reminder fields are reset to 0.
                reminderTime = 0;
                reminderSet = 0;
                reminderType = 0;
            }

            // The event's created field carries the group id, and toVTodo writes it back there.
            if (!TextUtils.isEmpty(calEvent.created)) {
                groupId = calEvent.created;
            }

            // add calendar image
            if (!calEvent.images.isEmpty()) {
                images = (ArrayList) calEvent.images;
            }

            if (!calEvent.memos.isEmpty()) {
                memos = (ArrayList) calEvent.memos;
            }
            if (!calEvent.notes.isEmpty()) {
                notes = (ArrayList) calEvent.notes;
            }
            if (!calEvent.penNotes.isEmpty()) {
                penNotes = (ArrayList) calEvent.penNotes;
            }
        }
    }

    /**
     * Builds a to-do event from the fields. Times go back through the default zone's offset,
     * subtracting what the constructor added.
     */
    public CalendarEvent toVTodo() {
        CalendarEvent calEvent = new CalendarEvent();
        Time time = new Time();
        // The zone comes from a fresh Time, which uses the device's default timezone.
        TimeZone timezone = TimeZone.getTimeZone(time.timezone);

        calEvent.componentType = 2;
        calEvent.rowId = taskId;
        calEvent.version = CalendarVersion.VCAL_V10;
        calEvent.description = body;
        calEvent.summary = subject;
        calEvent.allDay = 0;
        // A group record carries only name, order and selection. Dates, reminder, priority,
        // completion and attachments are left off the event.
        if (!TextUtils.isEmpty(groupName)) {
            calEvent.groupName = groupName;
            calEvent.stamp = groupOrder;
            calEvent.lastModified = selected;
        } else {
            if (startDate == 0) {
                calEvent.start = null;
            } else {
                if (calEvent.start == null) {
                    calEvent.start = new Time();
                }
                // Subtracting the offset reverses the constructor's adjustment. For example, a
                // startDate of 1,000,000,000,000 in UTC+9 sets the Time to 999,967,600,000.
                int offset = timezone.getOffset(startDate);
                calEvent.start.set(startDate - offset);
            }

            if (dueDate == 0) {
                calEvent.due = null;
            } else {
                if (calEvent.due == null) {
                    calEvent.due = new Time();
                }
                int offset = timezone.getOffset(dueDate);
                calEvent.due.set(dueDate - offset);
            }

            if (utcDueDate == 0) {
                calEvent.dueUtc = null;
            } else {
                if (calEvent.dueUtc == null) {
                    calEvent.dueUtc = new Time();
                }

                int offset = timezone.getOffset(utcDueDate);
                calEvent.dueUtc.set(utcDueDate - offset);
            }

            // Both 0 and -1 mean no reminder, so no period is added.
            if (reminderTime == 0 || reminderTime == -1) {
                //do nothing
            } else {
                TimePeriod period = new TimePeriod();
                Time ptime = new Time();
                int offset = timezone.getOffset(reminderTime);
                ptime.set(reminderTime - offset);
                period.start = ptime;
                period.type = reminderType;
                calEvent.periods.add(period);
            }

            // Incomplete tasks leave period at the event's default rather than setting a value.
            if (complete == 1) {
                calEvent.period = 22;
            }
            // Importance 0 and any unexpected value both map to priority 3.
            if (importance == 2) {
                calEvent.priority = 1;
            } else if (importance == 1) {
                calEvent.priority = 2;
            } else {
                calEvent.priority = 3;
            }

            calEvent.created = groupId;
            // Attachments are exported only for the "splanner" provider type, and only the list
            // for the current memo app type is used. Memos additionally need
            // BackupRestoreManager.taskFlag.
            if ("splanner".equals(smlModelDefine.getTaskProviderType())) {
                calEvent.images = images;
                int memoAppType = smlModelDefine.getMemoAppType(smlNpsService.appContext);
                if (memoAppType == 3) {
                    if (BackupRestoreManager.taskFlag) {
                        calEvent.memos = memos;
                    }
                } else if (memoAppType == 4) {
                    calEvent.notes = notes;
                } else if (memoAppType == 5) {
                    calEvent.penNotes = penNotes;
                }
            }
        }
        return calEvent;
    }

    /**
     * toVTodo always returns a new event, so the empty-string fallback here is not reached with
     * the code shown.
     */
    public String toVCal() {
        String vCal = "";

        CalendarEvent calEvent = toVTodo();

        if (calEvent != null) {
            vCal = VCalendarCodec.serialize(calEvent);
        }
        return vCal;
    }

    /**
     * Parses one vCalendar entry and maps it through the constructor, which tolerates a null parse
     * result by leaving all defaults.
     */
    public static TaskProvider fromVCal(String vCal) {
        CalendarEvent calEvent = VCalendarCodec.parseEvent(vCal);

        TaskProvider event = new TaskProvider(calEvent);

        return event;
    }

    /**
     * Answers "0\n<count>\n" for non-deleted rows of the "My task" account. A null cursor yields a
     * count of 0 with the same status.
     */
    public static String countTasks(ContentResolver cr) {

        int count = 0;
        StringBuilder strBuff = new StringBuilder();
        // The provider type selects the calendar-hosted task table or the standalone tasks table.
        if ("splanner".equals(smlModelDefine.getTaskProviderType())) {
            readUri = "content://com.android.calendar/syncTasks";
        } else {
            readUri = "content://tasks/tasks";
        }

        Cursor c = cr.query(Uri.parse(readUri),
                null,
                "deleted=\"0\"" + " AND accountName=\"My task\"",
                null,
                null);

        if (c != null) {
            count = c.getCount();
            c.close();
        }
        strBuff.append("0").append("\n").append(count).append("\n");
        return strBuff.toString();
    }

    /**
     * Answers "0\n<count>\n" followed by each row's column 0 value and a comma, then a newline.
     * Two rows with 5 and 9 give "0\n2\n5,9,\n". A null cursor gives just "\n".
     */
    public static String listTaskIds(ContentResolver cr) {
        StringBuilder strBuff = new StringBuilder();

        if ("splanner".equals(smlModelDefine.getTaskProviderType())) {
            readUri = "content://com.android.calendar/syncTasks";
        } else {
            readUri = "content://tasks/tasks";
        }

        Cursor tasks = cr.query(Uri.parse(readUri),
                null,
                "deleted=\"0\"" + " AND accountName =\"My task\"",
                null,
                null);

        if (tasks != null) {
            int count = tasks.getCount();
            strBuff.append("0").append("\n").append(count).append("\n");
            if (tasks.moveToFirst()) {
                do {
                    strBuff.append(tasks.getInt(0)).append(",");
                } while (tasks.moveToNext());
            }

            tasks.close();
        }
        strBuff.append("\n");
        return strBuff.toString();
    }

    /**
     * Reads one task row by id, collects its existing attachments on the "splanner" type, and
     * answers "0\n<vCal>\n".
     */
    public static String loadTask(ContentResolver cr, int id) {
        TaskProvider task = new TaskProvider();
        StringBuilder strBuff = new StringBuilder();
        if ("splanner".equals(smlModelDefine.getTaskProviderType())) {
            readUri = "content://com.android.calendar/syncTasks";
        } else {
            readUri = "content://tasks/tasks";
        }
        // The id is quoted inside the selection string rather than bound as an argument.
        String taskExpr = "_id" + "=\"" + id + "\"";

        Cursor tasks = cr.query(Uri.parse(readUri),
                null,
                taskExpr,
                null,
                null);
        if (tasks != null) {
            // When no row matches, the task keeps its defaults, with taskId 0 and null text, and
            // is still serialized.
            if (tasks.moveToFirst()) {
                task.taskId = tasks.getInt(tasks.getColumnIndex("_id"));
                task.dueDate = tasks.getLong(tasks.getColumnIndex("due_date"));
                task.utcDueDate = tasks.getLong(tasks.getColumnIndex("utc_due_date"));
                task.importance = tasks.getInt(tasks.getColumnIndex("importance"));
                task.complete = tasks.getInt(tasks.getColumnIndex("complete"));
                task.startDate = tasks.getLong(tasks.getColumnIndex("start_date"));
                task.subject = tasks.getString(tasks.getColumnIndex("subject"));
                task.body = tasks.getString(tasks.getColumnIndex("body"));
                task.reminderTime = tasks.getLong(tasks.getColumnIndex("reminder_time"));

                task.reminderType = tasks.getInt(tasks.getColumnIndex("reminder_type"));
                task.groupId = tasks.getString(tasks.getColumnIndex("groupId"));

            }
            tasks.close();
        }

        // add calendar image
        if ("splanner".equals(smlModelDefine.getTaskProviderType())) {

            // Only image rows with event_type 2 and a non-empty path are considered. An image is
            // kept only if the file exists, and its stored path has storage roots replaced by
            // labels so restore can map them back.
            String imageSelection = "event_id" + "=\'" + String.valueOf(task.taskId) + "\'";
            Cursor images = cr.query(Uri.parse("content://com.android.calendar/images"),
                    null,
                    imageSelection,
                    null,
                    null);
            if (images != null) {
                if (images.moveToFirst()) {
                    do {
                        int type = images.getInt(images.getColumnIndex("event_type"));

                        if (type == 2) {
                            AttachedImage image = new AttachedImage();
                            String imgPath = images.getString(images.getColumnIndex("filepath"));
                            if (!TextUtils.isEmpty(imgPath)) {
                                image.filePath = smlModelDefine.replaceStoragePathsWithLabels(imgPath);
                                // Existence is checked on the original device path, not the
                                // labelled one.
                                boolean imageExists = smlModelDefine.isFileExist(imgPath);
                                if (imageExists) {
                                    task.images.add(image);
                                } else NpsLogger.log(1, "not found file");
                            }
                        }
                    } while (images.moveToNext());
                }
                images.close();
            }

            int memoAppType = smlModelDefine.getMemoAppType(smlNpsService.appContext);
            if (memoAppType == 3) {
                if (BackupRestoreManager.taskFlag) {
                    // A memo link is kept only when the referenced memo id still has a row in the
                    // pen memo provider.
                    String memoSelection = "event_id" + "=\'" + String.valueOf(task.taskId) + "\'";
                    Uri uriCalendar = Uri.parse("content://com.android.calendar/memos");
                    // Pen memo provider used only to confirm that each linked memo still exists.
                    Uri uriMemo = Uri.parse("content://com.sec.android.widgetapp.q1_penmemo/PenMemo");
                    Cursor memos = cr.query(uriCalendar,
                            null,
                            memoSelection,
                            null,
                            null);
                    if (memos != null) {
                        if (memos.moveToFirst()) {
                            do {
                                int type = memos.getInt(memos.getColumnIndex("event_type"));
                                if (type == 2) {
                                    AttachedMemo memoLink = new AttachedMemo();
                                    memoLink.memoId = memos.getInt(memos.getColumnIndex("memo_id"));

                                    String memoIdSelection = "_id" + "=\'" + String.valueOf(memoLink.memoId) + "\'";
                                    Cursor memo = cr.query(uriMemo,
                                            null,
                                            memoIdSelection,
                                            null,
                                            null);
                                    if (memo != null) {
                                        if (memo.getCount() > 0) {
                                            task.memos.add(memoLink);

                                        } else {
                                            NpsLogger.log(1, "not found file");
                                        }
                                        memo.close();
                                    }

                                }
                            } while (memos.moveToNext());
                        }
                        memos.close();
                    }
                }
            } else if (memoAppType == 4) {
                // A note is kept only when both its file and its image file exist. Both paths are
                // labelled the same way as image paths.
                String idNote = "event_id" + "=\'" + String.valueOf(task.taskId) + "\'";
                Cursor notes = cr.query(Uri.parse("content://com.android.calendar/notes"),
                        null,
                        idNote,
                        null,
                        null);
                if (notes != null) {
                    if (notes.moveToFirst()) {
                        do {
                            int type = notes.getInt(notes.getColumnIndex("event_type"));

                            if (type == 2) {
                                AttachedNote note = new AttachedNote();
                                String imgPath = notes.getString(notes.getColumnIndex("filepath"));
                                if (!TextUtils.isEmpty(imgPath)) {
                                    note.filePath = smlModelDefine.replaceStoragePathsWithLabels(imgPath);
                                }
                                String imagePath = notes.getString(notes.getColumnIndex("imagepath"));
                                if (!TextUtils.isEmpty(imagePath)) {
                                    note.imagePath = smlModelDefine.replaceStoragePathsWithLabels(imagePath);
                                }
                                note.pageNo = notes.getLong(notes.getColumnIndex("page_no"));
                                note.locked = notes.getInt(notes.getColumnIndex("locked"));
                                boolean fileExists = smlModelDefine.isFileExist(imgPath);
                                boolean imageExists = smlModelDefine.isFileExist(imagePath);
                                if (fileExists && imageExists) {
                                    task.notes.add(note);
                                } else NpsLogger.log(1, "not found file");

                            }
                        } while (notes.moveToNext());
                    }
                    notes.close();
                }
            } else if (memoAppType == 5) {
                // Pen notes are read from the same notes table as the notes branch, but also carry
                // date and memo_id.
                String eventId = "event_id" + "=\'" + String.valueOf(task.taskId) + "\'";
                Cursor penNotes = cr.query(Uri.parse("content://com.android.calendar/notes"),
                        null,
                        eventId,
                        null,
                        null);
                if (penNotes != null) {
                    if (penNotes.moveToFirst()) {
                        do {
                            int type = penNotes.getInt(penNotes.getColumnIndex("event_type"));

                            if (type == 2) {
                                AttachedPenNote penNote = new AttachedPenNote();
                                String imgPath = penNotes.getString(penNotes.getColumnIndex("filepath"));
                                if (!TextUtils.isEmpty(imgPath)) {
                                    penNote.filePath = smlModelDefine.replaceStoragePathsWithLabels(imgPath);
                                }
                                String imagePath = penNotes.getString(penNotes.getColumnIndex("imagepath"));
                                if (!TextUtils.isEmpty(imagePath)) {
                                    penNote.imagePath = smlModelDefine.replaceStoragePathsWithLabels(imagePath);
                                }
                                penNote.pageNo = penNotes.getLong(penNotes.getColumnIndex("page_no"));
                                penNote.locked = penNotes.getInt(penNotes.getColumnIndex("locked"));
                                // getColumnIndex returns -1 when the table lacks the column, so
                                // date and memo_id fall back to 0. insertTask treats 0 as "do not
                                // write".
                                if (penNotes.getColumnIndex("date") != -1)
                                    penNote.date = penNotes.getInt(penNotes.getColumnIndex("date"));
                                else
                                    penNote.date = 0;
                                if (penNotes.getColumnIndex("memo_id") != -1)
                                    penNote.memoId = penNotes.getInt(penNotes.getColumnIndex("memo_id"));
                                else
                                    penNote.memoId = 0;
                                boolean fileExists = smlModelDefine.isFileExist(imgPath);
                                boolean imageExists = smlModelDefine.isFileExist(imagePath);
                                if (fileExists && imageExists) {
                                    task.penNotes.add(penNote);
                                } else NpsLogger.log(1, "not found file");

                            }
                        } while (penNotes.moveToNext());
                    }
                    penNotes.close();
                }
            }

        }
        if (task != null) {
            String vCal = task.toVCal();
            strBuff.append("0").append("\n").append(vCal).append("\n");
        }
        return strBuff.toString();
    }

    /**
     * Inserts one restored task, then its attachments keyed by the new row id. Answers
     * "0\n<rowId>\n" on success or "6\n0\n" when the insert fails.
     */
    public static String insertTask(ContentResolver cr, TaskProvider task, int id) {
        int taskRowId = 0;
        StringBuilder strBuff = new StringBuilder();

        ContentValues values = new ContentValues();

        // Missing or empty subject and body are stored as empty strings, not NULL.
        if (!TextUtils.isEmpty(task.subject)) {
            values.put("subject", task.subject);
        } else {
            String strEmpty = "";
            values.put("subject", strEmpty);
        }

        if (!TextUtils.isEmpty(task.body)) {
            values.put("body", task.body);
            task.bodySize = task.body.length();
        } else {
            String strEmpty = "";
            values.put("body", strEmpty);
            task.bodySize = 0;
        }
        values.put("body_size", task.bodySize);
        values.put("importance", task.importance);
        values.put("complete", task.complete);

        // Start and due columns are written only when non-zero, so they keep the provider's
        // defaults otherwise. The start time is written to both the local and UTC start columns.
        if (task.startDate != 0) {
            values.put("start_date", task.startDate);
            values.put("utc_start_date", task.startDate);
        }
        if (task.dueDate != 0) {
            values.put("due_date", task.dueDate);
        }
        if (task.utcDueDate != 0) {
            values.put("utc_due_date", task.utcDueDate);
        }
        // Putting a null String stores SQL NULL for a missing reminder.
        if (task.reminderTime != 0) {
            values.put("reminder_time", task.reminderTime);
        } else {
            values.put("reminder_time", (String) null);
        }
        values.put("reminder_set", task.reminderSet);
        values.put("reminder_type", task.reminderType);

        // Fixed account and sync bookkeeping values that mark the row as belonging to the "My
        // task" account, which the list and count queries filter on.
        values.put("bodyType", 1);
        values.put("accountKey", 0);
        values.put("_sync_dirty", 1);
        values.put("clientId", "new_task_13044200773");
        values.put("accountName", "My task");


        // add group id
        if (BackupFileChecker.hasCalendarIdMap()) {
            if (task.groupId != null) {
                int target = BackupFileChecker.getCalendarId(Integer.valueOf(task.groupId));

                String args = "_id" + " = " + target;
                Cursor groupCursor = cr.query(Uri.parse("content://com.android.calendar/taskGroup"),
                        null,
                        args,
                        null,
                        null);
                // A null cursor leaves groupId out of the values entirely.
                if (groupCursor != null) {
                    if (groupCursor.getCount() == 0) {
                        values.put("groupId", 1);
                    } else
                        values.put("groupId", target);
                    groupCursor.close();
                }
            }

        } else {
            // Without a map, the backed-up id is used directly and bound as a query argument. An
            // id not found in taskGroup again falls back to 1.
            if (task.groupId != null) {

                String args = "_id" + " = ?";
                Cursor groupCursor = cr.query(Uri.parse("content://com.android.calendar/taskGroup"),
                        null,
                        args,
                        new String[]{task.groupId},
                        null);
                if (groupCursor != null) {
                    if (groupCursor.getCount() == 0) {
                        values.put("groupId", 1);
                    } else values.put("groupId", task.groupId);
                    groupCursor.close();
                }
            }
        }


        if ("splanner".equals(smlModelDefine.getTaskProviderType())) {
            writeUri = "content://com.android.calendar/syncTasks";
        } else {
            writeUri = "content://tasks/syncTasks";
        }


        // A null result means the provider rejected the row. Attachments are then skipped and
        // "6\n0\n" is returned.
        Uri newTask = cr.insert(Uri.parse(writeUri), values);
        if (newTask == null) {
            strBuff.append("6").append("\n").append("0").append("\n");
            return strBuff.toString();
        }

        // The new id is path segment 1. For example, ".../syncTasks/42" has segments [syncTasks,
        // 42], giving 42. parseInt throws if that segment is not numeric.
        taskRowId = Integer.parseInt((String) newTask.getPathSegments().get(1));
        // add calendar image

        if ("splanner".equals(smlModelDefine.getTaskProviderType())) {
            // One image row per attachment, each with event_type 2 and the labelled path turned
            // back into a device path. The values are cleared per item so a missing path is not
            // inherited from the previous image.
            ContentValues imageValues = new ContentValues();
            Uri media = Uri.parse("content://com.android.calendar/images");

            if (task.images != null && task.images.size() > 0) {

                for (int j = 0; j < task.images.size(); j++) {
                    imageValues.clear();
                    imageValues.put("event_id", taskRowId);
                    String imagePath = ((AttachedImage) task.images.get(j)).filePath;
                    if (!TextUtils.isEmpty(imagePath)) {
                        String restoredPath = smlModelDefine.restoreStoragePathLabels(imagePath);
                        imageValues.put("filepath", restoredPath);
                    }

                    imageValues.put("event_type", 2);
                    cr.insert(media, imageValues);
                }
            }

            int memoApp = smlModelDefine.getMemoAppType(smlNpsService.appContext);
            if (memoApp == 3) {
                if (BackupRestoreManager.taskFlag) {
                    ContentValues memoValues = new ContentValues();
                    Uri memosURI = Uri.parse("content://com.android.calendar/memos");
                    if (task.memos != null && task.memos.size() > 0) {

                        // memoValues is reused without clearing, which works because every key is
                        // overwritten on each pass.
                        for (int k = 0; k < task.memos.size(); k++) {
                            memoValues.put("event_id", taskRowId);
                            memoValues.put("memo_id", ((AttachedMemo) task.memos.get(k)).memoId);
                            memoValues.put("event_type", 2);
                            cr.insert(memosURI, memoValues);
                        }
                    }
                }
            } else if (memoApp == 4) {
                ContentValues values1 = new ContentValues();
                Uri notesUri = Uri.parse("content://com.android.calendar/notes");
                if (task.notes != null && task.notes.size() > 0) {

                    // Notes and pen notes go into the same notes table, with empty paths omitted
                    // rather than stored.
                    for (int k = 0; k < task.notes.size(); k++) {
                        values1.clear();
                        values1.put("event_id", taskRowId);
                        String filePath = "";
                        filePath = ((AttachedNote) task.notes.get(k)).filePath;
                        if (!TextUtils.isEmpty(filePath)) {
                            values1.put("filepath", smlModelDefine.restoreStoragePathLabels(filePath));
                        }
                        String imagePath = "";
                        imagePath = ((AttachedNote) task.notes.get(k)).imagePath;
                        if (!TextUtils.isEmpty(imagePath)) {
                            values1.put("imagepath", smlModelDefine.restoreStoragePathLabels(imagePath));
                        }
                        values1.put("page_no", ((AttachedNote) task.notes.get(k)).pageNo);
                        values1.put("locked", ((AttachedNote) task.notes.get(k)).locked);
                        values1.put("event_type", 2);
                        cr.insert(notesUri, values1);
                    }
                }

            } else if (memoApp == 5) {
                ContentValues value = new ContentValues();
                Uri notesURI = Uri.parse("content://com.android.calendar/notes");
                if (task.penNotes != null && task.penNotes.size() > 0) {

                    for (int k = 0; k < task.penNotes.size(); k++) {
                        value.clear();
                        value.put("event_id", taskRowId);
                        String file = "";
                        file = ((AttachedPenNote) task.penNotes.get(k)).filePath;
                        if (!TextUtils.isEmpty(file)) {
                            value.put("filepath", smlModelDefine.restoreStoragePathLabels(file));
                        }
                        String imagePath = "";
                        imagePath = ((AttachedPenNote) task.penNotes.get(k)).imagePath;
                        if (!TextUtils.isEmpty(imagePath)) {
                            value.put("imagepath", smlModelDefine.restoreStoragePathLabels(imagePath));
                        }
                        value.put("page_no", ((AttachedPenNote) task.penNotes.get(k)).pageNo);
                        value.put("locked", ((AttachedPenNote) task.penNotes.get(k)).locked);
                        // Zero date and memo_id are left unset, matching the 0 default loadTask
                        // uses when those columns are absent.
                        if (((AttachedPenNote) task.penNotes.get(k)).date != 0)
                            value.put("date", ((AttachedPenNote) task.penNotes.get(k)).date);
                        if (((AttachedPenNote) task.penNotes.get(k)).memoId != 0)
                            value.put("memo_id", ((AttachedPenNote) task.penNotes.get(k)).memoId);
                        value.put("event_type", 2);
                        cr.insert(notesURI, value);
                    }
                }
            }
        }

        // After a successful insert the parsed id is non-zero in normal use, so this reports the
        // new row id.
        if (taskRowId == 0) {
            strBuff.append("6").append("\n").append("0").append("\n");
        } else {
            strBuff.append("0").append("\n").append(taskRowId).append("\n");
        }
        return strBuff.toString();
    }

    /**
     * Overwrites an existing task row addressed by id and returns id when at least one row
     * changed, else 0. Unlike insertTask, zero dates are written as NULL, both due columns receive
     * dueDate, and the group id is looked up without any id map. Attachments are not touched.
     */
    public static int updateTask(ContentResolver cr, TaskProvider task, int id) {
        int taskRowId = 0;
        ContentValues values = new ContentValues();

        if (task.taskId != 0) {
            values.put("_id", task.taskId);
        }

        if (!TextUtils.isEmpty(task.subject)) {
            values.put("subject", task.subject);
        } else {
            String strEmpty = "";
            values.put("subject", strEmpty);
        }

        if (!TextUtils.isEmpty(task.body)) {
            values.put("body", task.body);
            task.bodySize = task.body.length();
        } else {
            String strEmpty = "";
            values.put("body", strEmpty);
            task.bodySize = 0;
        }

        values.put("bodyType", 1);
        values.put("body_size", task.bodySize);
        values.put("importance", task.importance);
        values.put("complete", task.complete);

        if (task.startDate != 0) {
            values.put("start_date", task.startDate);
            values.put("utc_start_date", task.startDate);
        } else {
            // putNull clears the columns so a date removed in the backup is also removed on the
            // device.
            values.putNull("start_date");
            values.putNull("utc_start_date");
        }

        if (task.dueDate != 0) {
            values.put("due_date", task.dueDate);
            values.put("utc_due_date", task.dueDate);
        } else {
            values.putNull("due_date");
            values.putNull("utc_due_date");
        }

        if (task.reminderTime != 0) {
            values.put("reminder_time", task.reminderTime);
        } else {
            values.put("reminder_time", (String) null);
        }
        values.put("reminder_set", task.reminderSet);
        values.put("reminder_type", task.reminderType);

        values.put("accountKey", 0);
        values.put("_sync_dirty", 1);
        values.put("clientId", "new_task_13044200773");
        values.put("accountName", "My task");

        // add group id
        if (!TextUtils.isEmpty(task.groupId)) {
            String args = "_id" + " = ?";
            Cursor groupCursor = cr.query(Uri.parse("content://com.android.calendar/taskGroup"),
                    null,
                    args,
                    new String[]{task.groupId},
                    null);
            if (groupCursor != null) {
                if (groupCursor.getCount() == 0) {
                    values.put("groupId", 1);
                } else values.put("groupId", task.groupId);
                groupCursor.close();
            }
        }

        if ("splanner".equals(smlModelDefine.getTaskProviderType())) {
            writeUri = "content://com.android.calendar/syncTasks";
        } else {
            writeUri = "content://tasks/syncTasks";
        }
        // The target row is addressed by appending id to the URI, so the where clause is null.
        Uri taskUri = ContentUris.withAppendedId(Uri.parse(writeUri), id);

        int c = cr.update(taskUri, values, null, null);
        if (c > 0) {
            taskRowId = id;
        }
        return taskRowId;
    }

    /**
     * Deletes a task as a sync adapter for the local "My task" account. Only when a row was
     * removed does it also delete that task's image, memo (when taskFlag is set) and note rows on
     * the "splanner" type.
     */
    public static boolean deleteTask(ContentResolver cr, int id) {
        int c = 0;
        if ("splanner".equals(smlModelDefine.getTaskProviderType())) {
            writeUri = "content://com.android.calendar/syncTasks";
        } else {
            writeUri = "content://tasks/syncTasks";
        }
        Uri taskUri = ContentUris.withAppendedId(Uri.parse(writeUri), id);

        // These query parameters are appended to the delete URI so the provider is told the caller
        // acts as the sync adapter for the local "My task" account.
        Uri deleteTaskUri = taskUri.buildUpon()
                .appendQueryParameter("caller_is_syncadapter", "true")
                .appendQueryParameter("account_name", "My task")
                .appendQueryParameter("account_type", "local")
                .build();
        c = cr.delete(deleteTaskUri, null, null);

        if (c > 0) {
            if ("splanner".equals(smlModelDefine.getTaskProviderType())) {
                cr.delete(Uri.parse("content://com.android.calendar/images"), "event_id" + "=\'" + String.valueOf(id) + "\'", null);
                if (BackupRestoreManager.taskFlag) {
                    cr.delete(Uri.parse("content://com.android.calendar/memos"), "event_id" + "=\'" + String.valueOf(id) + "\'", null);
                }
                cr.delete(Uri.parse("content://com.android.calendar/notes"), "event_id" + "=\'" + String.valueOf(id) + "\'", null);
            }
            return true;

        }

        return false;

    }

    /**
     * Lists every group id except 1, which insert and update use as the fallback group. Answers
     * "0\n<count>\n<id>,...,\n". Groups 2 and 3 give "0\n2\n2,3,\n".
     */
    public static String listGroupIds(ContentResolver cr) {
        int count = 0;
        StringBuilder strBuff = new StringBuilder();

        Cursor group = cr.query(Uri.parse("content://com.android.calendar/taskGroup"),
                null,
                "_id" + "!=1",
                null,
                null);
        if (group != null) {
            int id = group.getColumnIndex("_id");
            if (group.moveToFirst()) {
                do {
                    int index = group.getInt(id);
                    strBuff.append(index).append(",");
                    count++;
                } while (group.moveToNext());
            }
            group.close();
        }
        strBuff.append("\n");
        StringBuilder strBuff1 = new StringBuilder();
        strBuff1.append("0").append("\n").append(String.valueOf(count)).append("\n").append(strBuff);
        return strBuff1.toString();
    }

    /**
     * Answers "0\n<vCal>\n" for the group with the given id, or "2\n0\n" when no row is found or
     * its name is empty. The group is exported through toVTodo's group branch.
     */
    public static String loadGroup(ContentResolver cr, String id) {
        TaskProvider group = new TaskProvider();
        StringBuilder strBuff = new StringBuilder();
        String taskId = "_id" + " = ?";
        Cursor groupCursor = cr.query(Uri.parse("content://com.android.calendar/taskGroup"),
                null,
                taskId,
                new String[]{id},
                null);
        if (groupCursor != null) {
            if (groupCursor.moveToFirst()) {
                group.groupId = groupCursor.getString(groupCursor.getColumnIndex("_id"));
                group.groupName = groupCursor.getString(groupCursor.getColumnIndex("groupName"));
                group.selected = groupCursor.getString(groupCursor.getColumnIndex("selected"));
                group.groupOrder = groupCursor.getString(groupCursor.getColumnIndex("group_order"));
            }
            groupCursor.close();
        }
        if (TextUtils.isEmpty(group.groupName)) {
            strBuff.append("2").append("\n").append("0").append("\n");
        } else {
            String vCal = group.toVCal();
            strBuff.append("0").append("\n").append(vCal).append("\n");
        }

        return strBuff.toString();
    }

    /**
     * Inserts a group under account 1 and answers "0\n<rowId>\n", or "6\n0\n" on failure. The
     * requested order is first moved to a free value.
     */
    public static String insertGroup(ContentResolver cr, TaskProvider group, int id) {
        StringBuilder strBuff = new StringBuilder();
        int groupRowId = 0;

        ContentValues values = new ContentValues();

        if (!TextUtils.isEmpty(group.groupName)) {
            values.put("groupName", group.groupName);
        }
        if (!TextUtils.isEmpty(group.selected)) {
            values.put("selected", group.selected);

        }
        // Probes for the first group_order no existing row uses, counting up from the requested
        // one. For example, a request for 3 with rows at 3 and 4 stores 5. A null cursor or an
        // exception stops the probe and leaves group_order unset. Integer.valueOf sits outside the
        // try and throws for non-numeric input.
        if (!TextUtils.isEmpty(group.groupOrder)) {

            Uri groupOrder = Uri.parse("content://com.android.calendar/taskGroup");
            Cursor grou = null;
            int d = Integer.valueOf(group.groupOrder);
            // find the first free group_order starting at the requested one
            while (true) {
                String gorder = "group_order" + " = " + d;
                try {
                    grou = cr.query(groupOrder,
                            null,
                            gorder,
                            null,
                            null);
                    if (grou != null) {
                        if (grou.getCount() == 0) {
                            group.groupOrder = String.valueOf(d);
                            values.put("group_order", group.groupOrder);
                            break;
                        } else d++;
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                } finally {
                    // The finally block closes each probe cursor, including the one from the
                    // iteration that breaks.
                    if (grou != null) {
                        grou.close();
                    }
                }
            }
        }
        values.put("_accountId", 1);
        Uri urn = cr.insert(Uri.parse("content://com.android.calendar/taskGroup"), values);
        if (urn != null) {
            // Path segment 1 of the returned URI holds the new group id, as in insertTask.
            groupRowId = Integer.parseInt((String) urn.getPathSegments().get(1));
        }
        if (groupRowId == 0) {
            strBuff.append("6").append("\n").append("0").append("\n");
        } else {
            strBuff.append("0").append("\n").append(groupRowId).append("\n");
        }
        return strBuff.toString();
    }

    /**
     * Writes only non-empty group fields to the row addressed by id and returns id when a row
     * changed, else 0. group_order is written as given, without the free-slot probe insertGroup
     * performs.
     */
    public static int updateGroup(ContentResolver cr, TaskProvider group, int id) {
        int groupRowId = 0;
        ContentValues values = new ContentValues();

        if (!TextUtils.isEmpty(group.groupId)) {
            values.put("_id", group.groupId);
        }

        if (!TextUtils.isEmpty(group.groupName)) {
            values.put("groupName", group.groupName);
        }
        if (!TextUtils.isEmpty(group.selected)) {
            values.put("selected", group.selected);

        }
        if (!TextUtils.isEmpty(group.groupOrder)) {
            values.put("group_order", group.groupOrder);

        }
        Uri groupUri = ContentUris.withAppendedId(Uri.parse("content://com.android.calendar/taskGroup"), id);
        int co = cr.update(groupUri, values, null, null);
        if (co > 0) {
            groupRowId = id;
        }
        return groupRowId;
    }

    /**
     * Removes only the taskGroup row. Tasks still holding this group id are not changed here.
     */
    public static boolean deleteGroup(ContentResolver cr, int id) {
        Uri groupUri = ContentUris.withAppendedId(Uri.parse("content://com.android.calendar/taskGroup"), id);

        int c = cr.delete(groupUri, null, null);
        if (c > 0) {

            return true;
        }


        return false;
    }
}
