/*
 * Restores calendar backup data into the system calendar provider and shows progress notifications
 * while it runs. The entry points createAsyncCalendar and createBulkCalendarAsync check files and
 * counts, return a two-line status string, and start background restore threads. runBulkThreads
 * imports groups first, then runs the calendar and task imports on separate threads and joins
 * them. importCalendar reads the file in chunks and imports each complete VCALENDAR block, linking
 * recurrence instances to their parent event through a globalId-to-id table. Static counters
 * filled by the counting methods must be set before the restore runs, and the flags bigBulkActive
 * and BackupState.calendarRestoreIdle stop a second restore from starting while one is active.
 */
package com.evrevo.backup;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.evrevo.NpsLogger;
import com.evrevo.R;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;
import com.evrevo.util.Marker;
import com.evrevo.xml.AccountParser;
import com.evrevo.xml.BackupAppTable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class BackupFileChecker implements Marker, BackupAppTable
{
    static byte[] bulkFileBytes;
    static byte[] cipherKeyB;
    static String pendingPath = null;
    static int contactCount = 0;
    static int batchLimit = 0;
    static int resultCode = 0;
    /**
     * Expected number of calendar entries. It is set by countCalendarsInFile or
     * readScheduleCounts, used by importCalendar as the progress total, and used by runBulkThreads
     * to decide whether to start the calendar thread.
     */
    static int bulkCountF = 0;
	static int calendarGroupCount = 0;
    static String lastPath = null;
    static int taskCount = 0;
    static String cachedPath = null;
    static int memoCount = 0;
    static int smsCount = 0;
    static int mmsCount = 0;
    static int bulkCountP = 0;
    /**
     * Stays true while importBigCalendar runs, so that createBulkCalendarAsync does not start
     * another batch restore thread during that time.
     */
    public static boolean bigBulkActive = false;
    public static boolean appOpsHeld = false;
    static String calendarBulkFile = "CalendarBulk.bin";
    static String contactImportFileName = "ContactImport.bk";
    static String mmsImportBackup = "MMSImport.bk";
    static String calendarImportBinFile = "CalendarImport.bin";
    public static final byte[] magicBytes =
    {
        (byte)0x81, (byte)8, (byte)3, (byte)4
    };
    public static final byte[] BYTE_TAG_12 =
    {
        (byte)0x81, (byte)2, (byte)2, (byte)24
    };
    public static final byte[] TEXT_TAG_9 =
    {
        (byte)0x81, (byte)1, (byte)2, (byte)4
    };
    public static final byte[] commandSequence113 =
    {
        (byte)0x81, (byte)2, (byte)1, (byte)8
    };
    public static final byte[] commandSequence114 =
    {
        (byte)0x81, (byte)8, (byte)2, (byte)33
    };
    /**
     * calendarDone and mmsIndex hold the latest progress values reported to
     * updateCalendarProgress, and their sum is compared with smsCount + mmsCount.
     */
    static int calendarDone = 0;
    static int mmsIndex = 0;
    /**
     * The notification state is shared by updateCalendarProgress and updateBulkProgress. Both use
     * notification id -65532, and the builder is created once per cycle until completion resets
     * isNotificationShown.
     */
    static boolean isNotificationShown = false;
    static NotificationManager notificationManager = null;
    static Notification.Builder notificationBuilder = null;

    /**
     * Imports each VCALENDAR block from the text file at path into CalendarContract.Events,
     * skipping blocks that eventExists reports for the newest event id. Returns 0 if the file is
     * missing or a block fails to parse. Returns 0 when an insert fails with invalidFlag not set,
     * unless a later chunk inserts successfully and sets it back to 1. Otherwise returns 1.
     */
    public static int importCalendar(String path)
    {
        String tag = "BigCalendar_Create";
        String latestLuid = "";
        int result = 1;
        int saveCount = 0;
        int insertCount = 0;
        int totalCount = 0;
        int sameCount = 0;
        // Each read takes up to 2048000 chars. A 5000-byte file shrinks the buffer to 5000, while
        // an empty file keeps the full size.
        final int CHUNK_SIZE = 2048000;
        Notification.Builder notifBuilder = null;
        NotificationManager notifMgr = null;
        StringBuffer buffer = new StringBuffer();

        NpsLogger.log(1, tag);

        // Notifications are shown only when an application context exists; otherwise notifMgr and
        // notifBuilder stay null and no notification calls are made.
        if (com.evrevo.smlNpsService.appContext != null)
        {
            notifMgr = (NotificationManager) com.evrevo.smlNpsService.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notifBuilder = new Notification.Builder(com.evrevo.smlNpsService.appContext);

            com.evrevo.smlNpsService.showNotification(
                notifMgr,
                notifBuilder,
                -65534,
                com.evrevo.smlNpsService.appContext.getString(R.string.bulk_updating_Calendar));
        }

        ContentResolver resolver = null;

        if (com.evrevo.smlNpsService.appContext != null)
        {
            resolver = com.evrevo.smlNpsService.appContext.getContentResolver();
        }

        File fileObj = new File(path);

        // A missing file stops the progress notification and returns 0 before anything is read.
        if (!fileObj.exists())
        {
            NpsLogger.log(1, "file is not exists!!");

            if (com.evrevo.smlNpsService.appContext != null)
            {
                com.evrevo.smlNpsService.stopNotification(
                    notifMgr,
                    notifBuilder,
                    -65534,
                    com.evrevo.smlNpsService.appContext.getString(R.string.bulk_updating_Calendar));
            }

            result = 0;
            return result;
        }

        int chunkSize = CHUNK_SIZE;

        if (fileObj.length() > 0L)
        {
            if (fileObj.length() < CHUNK_SIZE)
            {
                chunkSize = (int) fileObj.length();
                NpsLogger.log(1, "file size : " + chunkSize);
            }

            p();
        }

        char[] buf = new char[chunkSize];

        String[] parts = null;
        FileReader fileReader = null;

        try
        {
            fileReader = new FileReader(fileObj);

            // Each read is appended to buffer, so a block cut off at a chunk boundary is completed
            // by the next read.
            while (true)
            {
                int readBytes = fileReader.read(buf, 0, chunkSize);

                if (readBytes == -1)
                {
                    break;
                }

                buffer.append(buf, 0, readBytes);
                String content = buffer.toString();
                // The text is split at the end of the last complete block. For
                // "aEND:VCALENDARbEND:VCALENDARc", beforeDelim ends after the second marker and
                // the tail "c" is kept for the next read.
                int delimPos = content.lastIndexOf("END:VCALENDAR");

                // Only complete VCALENDAR blocks are imported; the rest waits for the next read
                if (delimPos != -1)
                {
                    String beforeDelim = content.substring(0, delimPos + "END:VCALENDAR".length());
                    String afterDelim = content.substring(delimPos + "END:VCALENDAR".length());
					// split drops the markers and trailing empty strings, so the example above
					// gives exactly ["a","b"], one entry per complete block.
					parts = beforeDelim.split("END:VCALENDAR");

                    // The newest event _id is read once per chunk (sorted by _id desc) and passed
                    // to eventExists. latestLuid keeps its previous value, initially "", when the
                    // cursor is null or the table is empty.
                    Cursor evtCursor = resolver.query(
                        CalendarContract.Events.CONTENT_URI,
                        null,
                        null,
                        null,
                        "_id desc");

                    if (evtCursor != null)
                    {
                        int luidCol = evtCursor.getColumnIndex("_id");

                        if (evtCursor.getCount() > 0 && evtCursor.moveToFirst())
                        {
                            latestLuid = evtCursor.getString(luidCol);
                        }

                        evtCursor.close();
                    }

                    for (int idx = 0; idx < parts.length; idx++)
                    {
                        // Progress is saveCount out of bulkCountF, so bulkCountF must be set
                        // before this method runs.
                        com.evrevo.smlNpsService.updateNotificationProgress(
                            notifMgr,
                            notifBuilder,
                            -65534,
                            saveCount,
                            bulkCountF);

                        // The marker removed by split is added back so CalendarEvent.parse gets a
                        // complete block.
                        parts[idx] += "END:VCALENDAR";
                        CalendarEvent evtObj = CalendarEvent.parse(parts[idx]);

                        // A parse failure returns at once; the finally block still closes the
                        // reader, but the completion notification is not shown.
                        if (evtObj == null)
                        {
                            NpsLogger.log(1, "calendardb == null");
                            result = 0;
                            return result;
                        }

						int flag = 0;

                        if (!eventExists(evtObj, resolver, latestLuid))
                        {
                            // A block with a globalId and a non-zero instanceTime is treated as an
                            // instance of a parent event. It takes the parent's stored id and is
                            // skipped, without counting toward saveCount, when no parent has been
                            // recorded yet.
                            if (!TextUtils.isEmpty(evtObj.globalId) && evtObj.instanceTime != 0L)
                            {
                                int parentUid = getCalendarUid(evtObj.globalId);

                                if (parentUid <= 0)
                                {
                                    NpsLogger.log(
                                        1,
                                        "CalUidTable.get Return NULL : " + evtObj.globalId);
                                    continue;
                                }

                                evtObj.eventId = parentUid;
                                flag = 2;
                                NpsLogger.log(
                                    1,
                                    "CalUidTable.get parLuid : " + parentUid);
                            }

                            int newId = CalendarEvent.insertEvent(
                                resolver,
                                evtObj,
                                0);

                            if (newId > 0)
                            {
                                // Only non-instance inserts reach this branch. A parent (globalId
                                // set, instanceTime 0) records globalId to newId so that later
                                // instance blocks can find it, which means parents must appear
                                // earlier in the file than their instances.
                                if (flag != 2)
                                {
                                    if (!TextUtils.isEmpty(evtObj.globalId) && evtObj.instanceTime == 0L)
                                    {
                                        putCalendarUid(evtObj.globalId, newId);
                                        NpsLogger.log(
                                            1,
                                            "insertCalendar() : backup a parent event _id of the EXDATE");
                                    }
                                    else
                                    {
                                        NpsLogger.log(
                                            1,
                                            "insertCalendar() : init a parent event _id of the EXDATE");
                                        evtObj.eventId = 0;
                                    }
                                }

                                NpsLogger.log(1, "Calendar_Create add luid: " + newId);
                                result = 1;
                                insertCount++;
                            }
                            else if (evtObj.invalidFlag == 1)
                            {
                                evtObj.invalidFlag = 0;
                                continue;
                            }
                            else
                            {
                                result = 0;
                                // break leaves only the loop over this chunk's blocks. The tail is
                                // still kept below, and the outer read loop continues with the
                                // next chunk.
                                break;
                            }
                        }
                        else
                        {
                            sameCount++;
                        }

                        saveCount++;
                    }

                    // Only the text after the last complete block stays in buffer, so memory is
                    // bounded by one chunk plus one partial block.
                    buffer.setLength(0);

                    if (!TextUtils.isEmpty(afterDelim))
                    {
                        buffer.append(afterDelim);
                    }

                    // totalCount includes skipped and duplicate blocks, so it can be larger than
                    // sameCount + insertCount.
                    totalCount += parts.length;
                }
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (fileReader != null)
            {
                try
                {
                    fileReader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            // p() runs however the try block ends, including the early return on a parse failure.
            p();
        }

        if (com.evrevo.smlNpsService.appContext != null)
        {
            smlNpsService.completeNotification(
                notifMgr,
                notifBuilder,
                -65534,
                com.evrevo.smlNpsService.appContext.getString(R.string.bulk_Calendar));
        }

        // parts stays null when no complete VCALENDAR block was ever found, so there is no total
        // to log.
        if (parts != null)
        {
            NpsLogger.log(
                1,
                "Calendar_Create Result Same: " + sameCount + " Create: " + insertCount + " Total: " + totalCount);
        }
        else
        {
            NpsLogger.log(
                1,
                "Calendar_Create Result Same: " + sameCount + " Create: " + insertCount);
        }

        return result;
    }

    /**
     * Runs createCalendarGroup only when path equals the fixed GroupBulk.bin path under the
     * storage root; any other path returns 1 without doing anything.
     */
    public static int importCalendarGroups(String path)
    {
        String tag = "AsyncBulkCalendarGroup_Create";
        int result = 1;

        NpsLogger.log(1, tag);

        if (path.equals(smlModelDefine.getStorageRoot() + "/_SamsungBnR_/ABR/Schedule/GroupBulk.bin"))
        {
            result = createCalendarGroup(path);
        }

        tag = "AsyncBulkCalendarGroup_Create Finish";
        NpsLogger.log(1, tag);
        return result;
    }

    /**
     * Imports only when path is the fixed ScheduleBulk.bin path. It then waits 8 seconds and
     * deletes path whatever the outcome, so a mismatched path is deleted too.
     */
    public static int asyncImportSchedule(String path)
    {
        String tag = "AsyncBulkCalendar_Create";
        int result = 1;

        NpsLogger.log(1, tag);

        if (path.equals(smlModelDefine.getStorageRoot() + "/_SamsungBnR_/ABR/Schedule/ScheduleBulk.bin"))
        {
            result = importCalendar(path);
        }

        try
        {
            Thread.sleep(8000L);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        deleteBackupFiles(path);
        tag = "BigBulkCalendar_Create Finish";
        NpsLogger.log(1, tag);
        return result;
    }

    /**
     * Chooses importCalendar or importCalendarFile by the exact file name under MDG and returns 1
     * for any other path. bigBulkActive stays true until the cleanup at the end, which blocks
     * createBulkCalendarAsync from starting its own thread.
     */
    public static int importBigCalendar(String path)
    {
        String tag = "BigBulkCalendar_Create";
        int result = 1;

        NpsLogger.log(1, tag);
        bigBulkActive = true;

        if (path.equals(smlModelDefine.getStorageRoot() + "/_SamsungBnR_/MDG/" + calendarBulkFile))
        {
            result = importCalendar(path);
        }

        if (path.equals(smlModelDefine.getStorageRoot() + "/_SamsungBnR_/MDG/" + calendarImportBinFile))
        {
            result = importCalendarFile(path);
        }

        // resetAsyncDb is called with context and 12 after either import and before the 8-second
        // wait and file deletion.
        resetAsyncDb(com.evrevo.smlNpsService.appContext, 12);

        try
        {
            Thread.sleep(8000L);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        deleteBackupFiles(path);
        bigBulkActive = false;
        // stopServiceIfIdle is called only after bigBulkActive has been cleared.
        stopServiceIfIdle();
        tag = "BigBulkCalendar_Create Finish";
        NpsLogger.log(1, tag);
        return result;
    }

    /**
     * Counts lines matching BEGIN:VCALENDAR and stores the count in bulkCountF, which
     * importCalendar uses as its progress total.
     */
    public static int countCalendarsInFile(String path)
    {
        String tag = "AsyncBulkBigCalendarLoad ";
        NpsLogger.log(1, tag);
        int entryCount = countMatchingLines(path, "BEGIN:VCALENDAR");
        bulkCountF = entryCount;
        tag = "AsyncBulkCalendarLoad calendar count: " + entryCount;
        NpsLogger.log(1, tag);
        return entryCount;
    }

    /**
     * Reads the calendar, task and group counts from positions 0, 1 and 2 of ScheduleInfo.xml and
     * returns calendar + task. For counts "5","3","0" it returns 8 and deletes the group bulk
     * file. It returns 0 if the file is missing or any entry fails to parse or is absent. An empty
     * list leaves the previous static counts in place.
     */
    public static int readScheduleCounts(String calBulkPath, String taskBulkPath, String grpBulkPath)
    {
        try
        {
            String countInfoPath = smlModelDefine.getStorageRoot()
                                   + "/_SamsungBnR_/ABR/Schedule/ScheduleInfo.xml";
            boolean infoExists = smlModelDefine.fileExists(countInfoPath);

            if (!infoExists)
            {
                String tag = "ScheduleCountInfo.xml Not Found";
                NpsLogger.log(1, tag);
                return 0;
            }

            byte[] rawBytes = smlModelDefine.readFile(countInfoPath);
            String xmlContent = new String(rawBytes);
            AccountParser parser = new AccountParser(xmlContent);
            ArrayList counts = parser.parseCounts();

            if (!counts.isEmpty())
            {
                bulkCountF = Integer.valueOf((String) counts.get(0)).intValue();
                taskCount = Integer.valueOf((String) counts.get(1)).intValue();
                calendarGroupCount = Integer.valueOf((String) counts.get(2)).intValue();
            }

            String tag = "Calendar_COUNT : " + bulkCountF
                         + ", Task_COUNT : " + taskCount
                         + ", CalendarGroup_COUNT : " + calendarGroupCount;
            NpsLogger.log(1, tag);

            if (calendarGroupCount <= 0)
            {
                deleteBackupFiles(grpBulkPath);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }

        return bulkCountF + taskCount;
    }

    /**
     * Imports groups on the calling thread before either worker starts, then runs the calendar and
     * task restores in parallel and joins them. An interrupt during the first join skips the
     * second join. Cleanup, the idle flag reset and deletion of all three files always follow, and
     * the method always returns 0.
     */
    public static int runBulkThreads(String grpBulkPath, String calBulkPath, String taskBulkPath)
    {
        Thread calThread = null;
        Thread taskThread = null;
        // Marking the restore busy here makes createAsyncCalendar return its count without
        // starting another AsyncCalendarRestore until the idle flag is set back below.
        BackupState.calendarRestoreIdle = false;
        initCalendarIdMap();

        if (calendarGroupCount > 0)
        {
            importCalendarGroups(grpBulkPath);
        }

        if (bulkCountF > 0)
        {
            calThread = new Thread(new AsyncBulkCalendarRestore(calBulkPath));
            calThread.start();
        }

        if (taskCount > 0)
        {
            taskThread = new Thread(new AsyncTaskBatchRestore(taskBulkPath));
            taskThread.start();
        }

        try
        {
            if (calThread != null)
            {
                calThread.join();
            }

            String tag = "SCHEDULE THREAD Join !!!";
            NpsLogger.log(1, tag);

            if (taskThread != null)
            {
                taskThread.join();
            }

            tag = "TASK THREAD Join !!!";
            NpsLogger.log(1, tag);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        clearCalendarIdMap();
        resetAsyncDb(com.evrevo.smlNpsService.appContext, 12);
        BackupState.calendarRestoreIdle = true;
        deleteBackupFiles(calBulkPath);
        deleteBackupFiles(taskBulkPath);
        deleteBackupFiles(grpBulkPath);
        return 0;
    }

    /**
     * Replies "2\n0\n" when nothing can be restored and "0\n<count>\n" otherwise. For example, 5
     * calendars and 3 tasks give "0\n8\n".
     */
    public static String createAsyncCalendar()
    {
        String result = "";
        String groupBulkPath = smlModelDefine.getStorageRoot() + "/_SamsungBnR_/ABR/Schedule/GroupBulk.bin";
        String calBulkPath = smlModelDefine.getStorageRoot() + "/_SamsungBnR_/ABR/Schedule/ScheduleBulk.bin";
        String taskBulkPath = smlModelDefine.getStorageRoot() + "/_SamsungBnR_/ABR/Schedule/TaskBulk.bin";
        String tag = "AsyncCalendarCreate";
        NpsLogger.log(1, tag);

        if (BackupState.isAbrMode())
        {
            boolean isDir = smlModelDefine.directoryExists(smlModelDefine.getStorageRoot() + "/_SamsungBnR_/ABR/Schedule");

            if (!isDir)
            {
                result = "2\n0\n";
                return result;
            }
        }

        int calendarCount = readScheduleCounts(calBulkPath, taskBulkPath, groupBulkPath);

        if (calendarCount <= 0)
        {
            tag = "AsyncCalendarCreate calendar_count Zero";
            NpsLogger.log(1, tag);
            // With a zero or failed count, the whole Schedule directory is deleted before
            // replying.
            smlModelDefine.deleteDirectory(smlModelDefine.getStorageRoot() + "/_SamsungBnR_/ABR/Schedule");
            result = "2\n0\n";
            return result;
        }

        // The count reply is returned even when a restore is already running and no new thread is
        // started.
        if (BackupState.calendarRestoreIdle)
        {
            Thread mainThread = new Thread(new AsyncCalendarRestore(
                                               groupBulkPath,
                                               calBulkPath,
                                               taskBulkPath));
            mainThread.start();
        }

        result = "0\n" + String.valueOf(calendarCount) + "\n";
        return result;
    }

    public static String createBulkCalendarAsync(String calBulkPath)
    {
        String result = "";
        String tag = "AsyncBulkCalendarCreate";
        NpsLogger.log(1, tag);
        File bulkFile = new File(calBulkPath);
        // length() is 0 for a missing file, so a missing path takes the zero-size branch and is
        // passed to deleteBackupFiles.
        int fileLen = (int) bulkFile.length();

        if (fileLen <= 0)
        {
            tag = "AsyncBulkCalendarCreate File size Zero";
            NpsLogger.log(1, tag);
            deleteBackupFiles(calBulkPath);
            result = "2\n0\n";
            return result;
        }

        boolean isFile = bulkFile.isFile();

        if (!isFile)
        {
            tag = "AsyncBulkCalendarCreate File Nothing";
            NpsLogger.log(1, tag);
            result = "2\n0\n";
            return result;
        }

        int fileCount = countCalendarsInFile(calBulkPath);

        // The count saved here in bulkCountF becomes the progress total for the restore thread
        // started below.
        if (fileCount == 0)
        {
            tag = "AsyncBulkCalendarCreate calendar_count Zero";
            NpsLogger.log(1, tag);
            deleteBackupFiles(calBulkPath);
            result = "2\n0\n";
            return result;
        }

        if (!bigBulkActive)
        {
            Thread bulkThread = new Thread(new AsyncCalendarBatchRestore(calBulkPath));
            bulkThread.start();
        }

        result = "0\n" + String.valueOf(fileCount) + "\n";
        return result;
    }

    /**
     * type 0 reports calendarDone and type 1 reports mmsIndex; other values only refresh the
     * notification. When the sum equals smsCount + mmsCount the notification completes. For
     * example, with 10 SMS and 5 MMS, 10 + 5 completes it. With both totals 0, a first call with
     * progress 0 completes it at once.
     */
    public static void updateCalendarProgress(int type, int progress)
    {
        if (type == 0)
        {
            calendarDone = progress;
        }

        if (type == 1)
        {
            mmsIndex = progress;
        }

        if (!isNotificationShown)
        {
            isNotificationShown = true;
            notificationManager = (NotificationManager) com.evrevo.smlNpsService.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder = new Notification.Builder(com.evrevo.smlNpsService.appContext);

            smlNpsService.showNotification(
                notificationManager,
                notificationBuilder,
                -65532,
                com.evrevo.smlNpsService.appContext.getString(R.string.bulk_updating_Message));
        }

        // Completion resets isNotificationShown, so the next call creates a fresh builder and
        // shows the notification again.
        if (calendarDone + mmsIndex == smsCount + mmsCount)
        {
            isNotificationShown = false;
            smlNpsService.completeNotification(
                notificationManager,
                notificationBuilder,
                -65532,
                com.evrevo.smlNpsService.appContext.getString(R.string.bulk_Message));
        }
        else
        {
            smlNpsService.updateNotificationProgress(
                notificationManager,
                notificationBuilder,
                -65532,
                calendarDone + mmsIndex,
                smsCount + mmsCount);
        }
    }

    /**
     * progress is a percentage of 100; 100 completes the notification. Any other value, including
     * one above 100, is shown as progress out of 100. This method shares the same static
     * notification and id as updateCalendarProgress, so calls to either one affect the same
     * notification.
     */
    public static void updateBulkProgress(int progress)
    {
        if (!isNotificationShown)
        {
            isNotificationShown = true;
            notificationManager = (NotificationManager) com.evrevo.smlNpsService.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder = new Notification.Builder(com.evrevo.smlNpsService.appContext);

            smlNpsService.showNotification(
                notificationManager,
                notificationBuilder,
                -65532,
                com.evrevo.smlNpsService.appContext.getString(R.string.bulk_updating_Message));
        }

        if (progress == 100)
        {
            isNotificationShown = false;
            smlNpsService.completeNotification(
                notificationManager,
                notificationBuilder,
                -65532,
                com.evrevo.smlNpsService.appContext.getString(R.string.bulk_Message));
        }
        else
        {
            smlNpsService.updateNotificationProgress(
                notificationManager,
                notificationBuilder,
                -65532,
                progress,
                100);
        }
    }
}
