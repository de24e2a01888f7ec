/*
 * Restores memos and tasks from bulk vCalendar text files on external storage, and also provides
 * small file-reading and byte helpers. A request first goes to asyncBulkMemoCreate or
 * asyncBulkTaskCreate. That method checks the file, loads its whole text into a static field and
 * counts its BEGIN:VCALENDAR blocks. It then starts a restore thread unless a job of that kind is
 * already flagged as running. The bulk create methods later consume the cached text: they create
 * or import the records, reset an async database, wait, delete the files and stop the service when
 * idle. Memo jobs are guarded by isAborted and task jobs by cancelled, and all state is static and
 * shared across threads.
 */
package com.evrevo.backup;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evrevo.NpsLogger;
import com.evrevo.ContactStore;
import com.evrevo.R;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;
import com.evrevo.util.Marker;
import com.evrevo.xml.BackupAppTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds only static members, so every caller and restore thread shares the same cached file text,
 * counters and running flags.
 */
public class BackupFileChecker implements Marker, BackupAppTable {
    static int resultCode;
    public static String smsBulkFile;
    /**
     * Set to true for the whole run of bulkMemoCreate, including its 8-second pause. While it is
     * true, asyncBulkMemoCreate does not start another memo restore thread.
     */
    public static boolean isAborted;
    static String contactBulkFile;
    static String calendarBulkFile;
    static String taskBulkFile;
    static String memoBulkFile;
    public static String mmsBulkFile;
    static String contactImportFileName;
    static String taskImportFile;
    static String memoImportFile;
    /**
     * Task counterpart of isAborted: bulkTaskCreate holds it true while it runs, and
     * asyncBulkTaskCreate does not start a thread while it is set.
     */
    public static boolean cancelled;
    /**
     * Set by loadTaskFile to the number of task blocks found. importTasks uses it only as an
     * initial array size, which the split result then replaces.
     */
    static int taskCount;
    /**
     * Holds the full text of the last task file loaded by loadTaskFile, not a path. bulkTaskCreate
     * returns 0 while it is still null.
     */
    static String lastPath;
    static int contactCount;
    static String contactsLabel;
    static int memoCount;
    /**
     * Holds the full text of the last memo file loaded by loadMemoFile, not a path. It is never
     * cleared here, so a later bulkMemoCreate call reuses it until another load replaces it.
     */
    static String cachedPath;
    static int batchLimit;
    static int calendarGroupCount;
    static String pendingPath;
    static String pendingPath2;
    static String appLabel;
    static String messageLabel;
    static String convertMessageLabel;
    public static final byte[] commandSequence108;
    public static final byte[] INT_TAG_5;
    public static final byte[] magicBytes;
    public static boolean enabled;

    /**
     * Precondition: loadMemoFile must already have cached the text, otherwise this returns 0 at
     * once. The path picks the action: the MemoBulk name calls createMemos and the MemoImport name
     * calls importMemos. A path matching neither leaves the result at 1, yet still resets, waits
     * and deletes.
     */
    public static int bulkMemoCreate(String memo_file_Path) {
        int memo_count = 1;

        NpsLogger.log(1, "BulkMemo_Create");
        // Raised before any work so that a concurrent asyncBulkMemoCreate call sees a job in
        // progress and does not start a second thread.
        isAborted = true;

        if (cachedPath == null) {
            NpsLogger.log(1, "File_Memo is null");
            isAborted = false;

            memo_count = 0;
        } else {
            if (memo_file_Path.equals(smlModelDefine.getExternalStoragePath()+"/_SamsungBnR_/MDG/"+memoBulkFile))
                memo_count = createMemos(cachedPath);

            if (memo_file_Path.equals(smlModelDefine.getExternalStoragePath()+"/_SamsungBnR_/MDG/"+memoImportFile))
                memo_count = importMemos(cachedPath);

            // Runs after either creation path and before the pause and file deletion.
            resetAsyncDb(smlNpsService.appContext, 15);

            try {
                Thread.sleep(8000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The file is deleted only after the pause, and the running flag is cleared only after
            // the deletion.
            deleteBackupFiles(memo_file_Path);
            isAborted = false;
            // Called after the flag is cleared, so the idle check sees the memo job as finished.
            stopServiceIfIdle();

            NpsLogger.log(1, "BulkMemo_Create Finish");
        }

        return memo_count;
    }

    /**
     * Reads the whole file, stores it in cachedPath for bulkMemoCreate and returns the number of
     * vCalendar blocks. Each search resumes at the previous match's end, so matches never overlap.
     * Example: "BEGIN:VCALENDAR..END BEGIN:VCALENDAR..END" matches at 0 and again after the first
     * end, then fails, giving 2. An unreadable or missing file returns 0 and leaves cachedPath
     * unchanged.
     */
    public static int loadMemoFile(String path) {
        int memo_count = 0;
        int memo_count2 = 0;

        NpsLogger.log(1, "AsyncBulkMemoLoad ");
        char[] memoBody =  readChars(path);
        if (memoBody != null) {
            cachedPath = new String(memoBody);
            Pattern p = Pattern.compile("BEGIN:VCALENDAR");
            Matcher m = p.matcher(cachedPath);
            while (m.find(memo_count)) {
                memo_count2++;
                memo_count = m.end();
            }

            // Stored for other code. The returned value is what the async entry point reports.
            memoCount = memo_count2;
            NpsLogger.log(1, "AsyncBulkMemoLoad memo count: " + memo_count2);

            // An import file is removed right after loading because its text is already held in
            // cachedPath. A bulk file stays until deleteBackupFiles runs at the end of the job.
            if (path.equals(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/MDG/" + memoImportFile))
                smlModelDefine.deleteFile(path);
        }

        return memo_count2;
    }


    /**
     * Returns a two-line reply "status\ncount\n": "0\nN\n" when N blocks were found, and "2\n0\n"
     * for an empty, missing, non-regular or blockless file. File.length returns 0 for a missing
     * path, so a missing path takes the size-zero branch and its cleanup is still attempted.
     */
    public static String asyncBulkMemoCreate(String path) {
        String result = "0" + "\n" + "0" + "\n";
        NpsLogger.log(1, "AsyncBulkMemoCreate");
        File memo_file = new File(path);

        if (memo_file.length() > 0) {
            if (memo_file.isFile()) {
                int memo_count = loadMemoFile(path);
                if (memo_count == 0) {
                    NpsLogger.log(1, "AsyncBulkMemoCreate memo_count Zero");
                    deleteBackupFiles(path);
                    result = "2" + "\n" + "0" + "\n";
                } else {
                    if(!isAborted) {
                        // The reply still reports success and the block count even when no thread
                        // is started because a memo job is already running.
                        Thread memo_thread = new Thread(new AsyncBulkMemoRestore(path));
                        memo_thread.start();
                    }
                    result = "0" + "\n" + String.valueOf(memo_count) + "\n";
                }
            } else {
                NpsLogger.log(1, "AsyncBulkMemoCreate File Nothing");
                result = "2" + "\n" + "0" + "\n";
            }
        } else {
            NpsLogger.log(1, "AsyncBulkMemoCreate File size Zero");
            deleteBackupFiles(path);
            result = "2" + "\n" + "0" + "\n";
        }

        return result;
    }

    /**
     * Expects an ID list element ending in </IDList>, followed by concatenated vCalendar blocks.
     * The comma-separated IDs are paired with the blocks by position: "-1" inserts that block as a
     * new task, and any other value updates the task with that ID. It always returns 1, whatever
     * the counts.
     */
    public static int importTasks(String memoBody) {
        int update_count = 0;
        int create_count = 0;

        NpsLogger.log(1, "Task_Import");

        // START - Showing progress to user
        Notification.Builder mBuilder = null;
        NotificationManager notificationManager = (NotificationManager) smlNpsService.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new Notification.Builder(smlNpsService.appContext);
        // One notification ID is shared by the start, update and completion calls, so progress
        // replaces a single notification rather than posting new ones.
        smlNpsService.startProgressNotification(notificationManager, mBuilder, -65528,
                smlNpsService.appContext.getString(R.string.bulk_updating_Task));
        // END - Showing progress to user

        // Extract id list
        String[] memo_Item_Array = memoBody.split("</IDList>");
        // Splitting on the end tag removes it, so it is put back to give extractListValue a
        // complete element to parse. If parsing throws, the ID text stays "".
        memo_Item_Array[0] = memo_Item_Array[0] + "</IDList>";
        String id_str_list = "";

        try {
            id_str_list = extractListValue(memo_Item_Array[0]);
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        String[] id_array = new String[taskCount];
        id_array = id_str_list.split(",");
        // Trimming first keeps whitespace after the last block from becoming an extra piece, and
        // split drops the trailing empty string. Example: "A END:VCALENDAR B END:VCALENDAR" yields
        // ["A ", " B "], so two tasks.
        memo_Item_Array = memo_Item_Array[1].trim().split("END:VCALENDAR");

        for (int i = 0; i < memo_Item_Array.length; i++) {
            smlNpsService.updateProgressNotification(notificationManager, mBuilder, -65528,
                    i, memo_Item_Array.length);

            // split removed the delimiter, so it is appended again to give each piece a complete
            // vCalendar block.
            memo_Item_Array[i] = memo_Item_Array[i] + "END:VCALENDAR";
            if ("-1".equals(id_array[i])) {
                ContactStore.insertTask(memo_Item_Array[i]);
                create_count++;
            } else {
                ContactStore.updateTask(id_array[i], memo_Item_Array[i]);
                update_count++;
            }
        }

        // Task Importing sucessfull
        smlNpsService.showCompletionNotification(notificationManager, mBuilder, -65528, smlNpsService.appContext.getString(R.string.bulk_Task));

        NpsLogger.log(1, "Task_Import Result " + " Update: " + update_count + " Insert: " + create_count + " Total: " + memo_Item_Array.length);

        return 1;
    }

    /*
     * Summary : Import VCAL string(s) from 'memoDetails' parameter.
     * 		  	 If same VCAL string is already existing, insertion will be skipped.
     */
    public static int createTasks(String memoDetails) {
        // Every block is inserted unless an existing, non-deleted task already matches it. First
        // the highest existing _id is read, which bounds the duplicate search to rows present
        // before this import began. Each block is then parsed and checked, and inserted when no
        // match is found.
        NpsLogger.log(1, "Task_Create");

        int create_count = 0;
        int same_count = 0;
        String task_Item = "";
        Notification.Builder mBuilder = null;
        NotificationManager notificationManager = null;
        boolean accountName_exist = false;
        boolean task_same = false;

        if (smlNpsService.appContext != null) {
            notificationManager = (NotificationManager) smlNpsService.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder = new Notification.Builder(smlNpsService.appContext);
            smlNpsService.startProgressNotification(notificationManager, mBuilder, -65528,
                    smlNpsService.appContext.getString(R.string.bulk_updating_Task));
        }

        ContentResolver resolver = null;

        if (smlNpsService.appContext != null) {
            resolver = smlNpsService.appContext.getContentResolver();
        }
        // Each piece loses its END:VCALENDAR marker here, and the marker is re-added inside the
        // loop before parsing.
        String[] taskItemArray = memoDetails.split("END:VCALENDAR");

        Cursor taskCursor = null;
        // The provider name decides whether tasks are read from the calendar sync-tasks table or
        // from the tasks provider. The same choice is repeated for the per-item query.
        Uri task_Uri = Uri.parse("splanner".equals(smlModelDefine.getTaskProviderName()) ?
                "content://com.android.calendar/syncTasks" : "content://tasks/tasks");

        if (resolver != null) {
            // Sorting by _id descending makes the first row the newest task, whose ID becomes the
            // upper bound used in the duplicate query.
            taskCursor = resolver.query(task_Uri, null, null, null, "_id desc");

            if (taskCursor != null) {
                int idx = taskCursor.getColumnIndex("_id");
                int accName = taskCursor.getColumnIndex("accountName");

                if (taskCursor.getCount() > 0) {
                    if (taskCursor.moveToFirst()) {
                        task_Item = taskCursor.getString(idx);
                        // Records only whether the table has an accountName column. It later adds
                        // a filter on the "My task" account.
                        accountName_exist = (accName != -1) ? true : false;
                    }
                } else {
                    // An empty table leaves the bound empty, which turns off the duplicate check
                    // below, so every block is inserted.
                    task_Item = "";
                    accountName_exist = false;
                }

                taskCursor.close();
                taskCursor = null;
            }
        }

        boolean memo_Create_Success = true;

        if (resolver != null) {
            for (int i = 0; i < taskItemArray.length; i++) {
                smlNpsService.updateProgressNotification(notificationManager, mBuilder, -65528, i, taskItemArray.length);
                task_same = false;

                taskItemArray[i] = taskItemArray[i] + "END:VCALENDAR";

                TaskProvider taskItem = TaskProvider.fromVCal(taskItemArray[i]);
                // One block that fails to parse ends the whole call with 0. Tasks inserted for
                // earlier blocks remain, and the completion notification is not shown.
                if (taskItem == null) {
                    NpsLogger.log(1, "taskItem == null");
                    return 0;
                }

                // The check runs only when a bound exists and the item carries at least one of
                // subject, body, start date, due date or group. Otherwise the item is treated as
                // new.
                if (!TextUtils.isEmpty(task_Item)
                        && (taskItem.subject != null || taskItem.body != null
                        || taskItem.startDate != 0 || taskItem.dueDate != 0 || taskItem.groupId != null)) {
                    // basic Column
                    String where = "deleted=?";
                    // Arguments are gathered in the same order as the placeholders appended to
                    // where, so each condition lines up with its value.
                    ArrayList<String> whereArgs = new ArrayList<String>();
                    whereArgs.add(String.valueOf(0));

                    // A zero date means the date is absent, so that column is not used to narrow
                    // the search.
                    if(taskItem.startDate != 0){
                        where += " AND start_date=?";
                        whereArgs.add(String.valueOf(taskItem.startDate));
                    }

                    if(taskItem.dueDate != 0){
                        where += " AND due_date=?";
                        whereArgs.add(String.valueOf(taskItem.dueDate));
                    }

                    if (taskItem.groupId != null) {
                        where += " AND groupId=?";
                        whereArgs.add(String.valueOf(taskItem.groupId));
                    }

                    where += " AND _id<=?";
                    whereArgs.add(task_Item);

                    if (accountName_exist) {
                        NpsLogger.log(1, "accountName exist !!");
                        where += " AND accountName=?";
                        whereArgs.add("My task");
                    }

                    Uri urlTask = Uri.parse("splanner".equals(smlModelDefine.getTaskProviderName()) ?
                            "content://com.android.calendar/syncTasks" : "content://tasks/tasks");
                    taskCursor = resolver.query(urlTask, null, where, whereArgs.toArray(new String[0]), null);

                    if (taskCursor != null) {

                        if (taskCursor.getCount() > 0) {

                            if (taskCursor.moveToFirst()) {
                                // a task is the same if any row matches its subject and, when given, its body
                                do {
                                    // A row counts as the same task when its subject equals the
                                    // item's subject and, if the item has a body, its body is
                                    // equal too. An item with an empty subject never matches and
                                    // is always inserted. Dates and group were already matched by
                                    // the query.
                                    if (!TextUtils.isEmpty(taskItem.subject) && taskItem.subject.equals(taskCursor.getString(taskCursor.getColumnIndex("subject")))) {
                                        if (!TextUtils.isEmpty(taskItem.body)) {
                                            if (taskItem.body.equals(taskCursor.getString(taskCursor.getColumnIndex("body"))))
                                                task_same = true;
                                        } else
                                            task_same = true;
                                    }

                                } while (taskCursor.moveToNext());

                            } else {
                                task_same = false;
                            }
                        } else {
                            task_same = false;
                        }

                        taskCursor.close();
                        taskCursor = null;

                    }

                } else {
                    task_same = false;
                }

                if (!task_same) {
                    // The first character of the returned string signals the result. '0' counts as
                    // created, and anything else stops the loop and makes the method return 0.
                    String filterArray = TaskProvider.insertTask(resolver, taskItem, 0);
                    if (filterArray.charAt(0) == '0') {
                        create_count++;

                    } else
                    {
                        memo_Create_Success = false;
                        break;
                    }
                } else {
                    same_count++;
                }
            }
        }

        // Task Importing sucessfull
        if (smlNpsService.appContext != null) {
            smlNpsService.showCompletionNotification(notificationManager, mBuilder, -65528, smlNpsService.appContext.getString(R.string.bulk_Task));
        }

        NpsLogger.log(1, "Task_Create Result Same: " + same_count + " Create: " + create_count + " Total: " + taskItemArray.length);

        // Also returns 1 when there is no context or resolver, because in that case the loop never
        // runs.
        if (memo_Create_Success) {
            return 1;
        }

        return 0;
    }

    /**
     * Reads the file directly instead of using the text cached by loadTaskFile. Tasks are created
     * only for the task bulk file in the ABR Schedule folder. Any other existing path returns 1
     * without creating anything, yet is still paused on and deleted. The cancelled flag and the
     * async database reset are not used here.
     */
    public static int createBulkTaskAsync(String path) {
        int task_count = 0;
        NpsLogger.log(1, "AsyncBulkTask_Create");
        char[] taskBody =  readChars(path);
        if (taskBody != null) {
            String taskData = new String(taskBody);

            if (path.equals(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Schedule/" + taskBulkFile))
                task_count = createTasks(taskData);
            else
                task_count = 1;

            try {
                Thread.sleep(8000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            deleteBackupFiles(path);

            NpsLogger.log(1, "BulkTask_Create Finish");
        } else {
            NpsLogger.log(1, "Task Data null");
            task_count = 0;
        }
        return task_count;
    }

    /**
     * Task counterpart of bulkMemoCreate: it consumes the text that loadTaskFile put in lastPath
     * and returns 0 when nothing was loaded. The TaskBulk name calls createTasks and the
     * TaskImport name calls importTasks. A path matching neither keeps the result at 1.
     */
    public static int bulkTaskCreate(String taskbulk_file_Path) {
        int task_count = 1;

        NpsLogger.log(1, "BulkTask_Create");
        // Held true until the pause and deletion finish, so asyncBulkTaskCreate will not start a
        // second task thread in the meantime.
        cancelled = true;

        if (lastPath == null) {
            NpsLogger.log(1, "File_Task == null");
            cancelled = false;

            task_count = 0;

        } else {
            if (taskbulk_file_Path.equals(smlModelDefine.getExternalStoragePath()+"/_SamsungBnR_/MDG/"+taskBulkFile))
                task_count = createTasks(lastPath);

            if (taskbulk_file_Path.equals(smlModelDefine.getExternalStoragePath()+"/_SamsungBnR_/MDG/"+taskImportFile)) {
                task_count = importTasks(lastPath);
            }

            // Same sequence as the memo job, but with the task code 14.
            resetAsyncDb(smlNpsService.appContext, 14);
            try {
                Thread.sleep(8000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            deleteBackupFiles(taskbulk_file_Path);
            cancelled = false;
            stopServiceIfIdle();
            NpsLogger.log(1, "BulkTask_Create Finish");
        }
        return task_count;
    }

    /**
     * Same counting as loadMemoFile. Each search starts from the end of the previous match, and
     * the file text is kept in lastPath for bulkTaskCreate.
     */
    public static int loadTaskFile(String path) {
        int task_count = 0;
        int task_count2 = 0;

        NpsLogger.log(1, "AsyncBulkTaskLoad ");

        char[] taskBody =  readChars(path);
        if (taskBody != null) {
            lastPath = new String(taskBody);

            Pattern p = Pattern.compile("BEGIN:VCALENDAR");
            Matcher m = p.matcher(lastPath);
            while (m.find(task_count)) {
                task_count2++;
                task_count = m.end();
            }

            taskCount = task_count2;
            NpsLogger.log(1, "AsyncBulkTaskLoad task count: " + task_count2);

            // delete importFile
            if (path.equals(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/MDG/" + taskImportFile))
                smlModelDefine.deleteFile(path);
        }
        return task_count2;
    }


    /**
     * Same checks and two-line reply as asyncBulkMemoCreate, gated by the cancelled flag instead
     * of isAborted.
     */
    public static String asyncBulkTaskCreate(String path) {
        String result = "0" + "\n" + "0" + "\n";
        NpsLogger.log(1, "AsyncBulkTaskCreate");
        File task_file = new File(path);

        if (task_file.length() > 0) {
            if (task_file.isFile()) {
                int task_count = loadTaskFile(path);
                if (task_count == 0) {
                    NpsLogger.log(1, "AsyncBulkTaskCreate task_count Zero");
                    deleteBackupFiles(path);
                    result = "2" + "\n" + "0" + "\n";
                } else {
                    // start a thread
                    if (!cancelled) {
                        Thread task_thread = new Thread(new AsyncBulkTaskRestore(path));
                        task_thread.start();
                    }
                    result = "0" + "\n" + String.valueOf(task_count) + "\n";
                }
            } else {
                NpsLogger.log(1, "AsyncBulkTaskCreate File Nothing");
                result = "2" + "\n" + "0" + "\n";
            }
        } else {
            NpsLogger.log(1, "AsyncBulkTaskCreate File size Zero");
            deleteBackupFiles(path);
            result = "2" + "\n" + "0" + "\n";
        }

        return result;
    }

    /**
     * Builds a big-endian unsigned value from 1 to 4 bytes. Masking after each shift removes the
     * sign extension of negative bytes. Example: {1, 2} gives 0x0102 = 258, and {-1} gives 255.
     * With 4 bytes and a negative first byte the result is negative: {-1, 0, 0, 0} gives
     * -16777216. Any other length, including empty, returns 0.
     */
    public static int bytesToInt(byte[] bRefArr) {
        int iReturn = 0;

        switch (bRefArr.length) {
            case 1:
                iReturn |= (bRefArr[0] & 0xFF);
                break;
            case 2:
                iReturn |= (bRefArr[0] << 8) & 0xFF00;
                iReturn |= (bRefArr[1] & 0xFF);
                break;
            case 3:
                iReturn |= (bRefArr[0] << 16) & 0xFF0000;
                iReturn |= (bRefArr[1] << 8) & 0xFF00;
                iReturn |= (bRefArr[2] & 0xFF);
                break;
            case 4:
                iReturn |= (bRefArr[0] << 24) & 0xFF000000;
                iReturn |= (bRefArr[1] << 16) & 0xFF0000;
                iReturn |= (bRefArr[2] << 8) & 0xFF00;
                iReturn |= (bRefArr[3] & 0xFF);
                break;
        }

        return iReturn;
    }

    /**
     * [Util] function to count the lines of a file that contain a string,
     * reading up to the first empty line.
     * @param fileName input file name
     * @param findStr string to be searched
     * @return number of matching lines
     */
    public static int countMatchingLines(String fileName, String findStr) {

        // Returns 0 for a missing file. TextUtils.isEmpty is true both for null at end of file and
        // for an empty line, so reading stops at whichever comes first. An empty findStr still
        // reads the lines but counts none.
        int lineNumber = 0;
        FileInputStream fs = null;
        InputStreamReader in_reader = null;
        BufferedReader reader = null;
        File f = new File(fileName);
        if (f.exists()) {
            try {
                fs = new FileInputStream(f);
                in_reader = new InputStreamReader(fs);
                reader = new BufferedReader(in_reader);

                String line = "";

                while (!TextUtils.isEmpty(line = reader.readLine())) {
                    if (!TextUtils.isEmpty(findStr)) {
                        if (line.contains(findStr))
                            lineNumber++;
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                // Each stream is closed in its own try block, so a failure closing one does not
                // skip closing the others.
                if (fs != null) {
                    try {
                        fs.close();
                        fs = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (in_reader != null) {
                    try {
                        in_reader.close();
                        in_reader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (reader != null) {
                    try {
                        reader.close();
                        reader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        return lineNumber;
    }

    /**
     * [Util Read] function to read content from input file.
     * @param path INPUT FILE NAME
     * @return char array of file content, or null on failure
     */
    public static char[] readChars(String path) {
        // Returns null for a missing file or when an IOException occurs while reading. The buffer
        // length comes from the stream's available() byte estimate. An empty file therefore gives
        // a zero-length array, not null, because reading into an empty buffer returns 0 and ends
        // the loop.
        char cBuffer[] = null;
        java.io.File oFile = new java.io.File(path);
        if (oFile.exists()) {
            FileInputStream oReader = null;
            InputStreamReader input = null;

            try {
                oReader = new FileInputStream(oFile);
                input = new InputStreamReader(oReader);

                cBuffer = new char[oReader.available()];

                while (true) {
                    // A result of 0 or -1 ends the loop.
                    if (input.read(cBuffer) <= 0)
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                cBuffer = null;
            } finally {
                // Both the byte stream and its reader are closed, each in its own try block,
                // whatever the outcome of the read.
                if (oReader != null) {
                    try {
                        oReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return cBuffer;
    }

    /**
     * [Util Read] function to read the contents of input file
     * @param path  INPUT FILE name
     * @return bytes array of file content, or null on failure
     */
    public static byte[] readBytes(String path) {
        // Byte version of readChars: null for a missing file or on IOException, and a zero-length
        // array for an empty file.
        byte cBuffer[] = null;
        java.io.File oFile = new java.io.File(path);
        if (oFile.exists()) {
            FileInputStream oReader = null;

            try {
                oReader = new FileInputStream(oFile);

                cBuffer = new byte[oReader.available()];

                while (true) {
                    if (oReader.read(cBuffer) <= 0)
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                cBuffer = null;
            } finally {
                if (oReader != null) {
                    try {
                        oReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return cBuffer;
    }

    static {
        // Runs once when the class loads. The file names set here are joined with the external
        // storage path to decide which job a given path belongs to, so renaming one changes how
        // paths are routed.
        BackupFileChecker.pendingPath = null;
        BackupFileChecker.contactCount = 0;
        BackupFileChecker.batchLimit = 0;
        BackupFileChecker.resultCode = 0;
        BackupFileChecker.pendingPath2 = null;
        BackupFileChecker.calendarGroupCount = 0;
        BackupFileChecker.lastPath = null;
        BackupFileChecker.taskCount = 0;
        BackupFileChecker.cachedPath = null;
        BackupFileChecker.memoCount = 0;
        BackupFileChecker.cancelled = false;
        BackupFileChecker.isAborted = false;
        BackupFileChecker.enabled = true;
        BackupFileChecker.contactsLabel = "Contacts";
        BackupFileChecker.appLabel = "SPlanner";
        BackupFileChecker.messageLabel = "Message";
        BackupFileChecker.convertMessageLabel = "ConvertMessage";
        BackupFileChecker.contactBulkFile = "ContactBulk.bin";
        BackupFileChecker.calendarBulkFile = "CalendarBulk.bin";
        BackupFileChecker.taskBulkFile = "TaskBulk.bin";
        BackupFileChecker.memoBulkFile = "MemoBulk.bin";
        BackupFileChecker.smsBulkFile = "SMSBulk.bin";
        BackupFileChecker.mmsBulkFile = "MMSBulk.bin";
        BackupFileChecker.contactImportFileName = "ContactImport.bk";
        BackupFileChecker.taskImportFile = "TaskImport.bin";
        BackupFileChecker.memoImportFile = "MemoImport.bin";
        // The final byte-array fields must be assigned exactly once, which is done here in the
        // static initializer.
        magicBytes = new byte[]{-127, 8, 3, 4};
        INT_TAG_5 = new byte[]{-127, 8, 3, 0};
        commandSequence108 = new byte[]{-127, 8, 2, 10};
    }
}
