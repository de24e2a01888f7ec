/*
 * Holds the static state that the backup and restore flow shares between the service, its
 * receivers and worker threads, together with the starters of that flow's jobs. Contact, message
 * and schedule backups read the providers through helper classes and write bulk files into item
 * folders whose paths come from BackupAppTable.appTable. Other items are handed to their own apps
 * by broadcast, with a five-minute timer, and are done when the reply sets the item's done flag.
 * Item restores go through a permission round: packages are registered, one broadcast asks about
 * all of them, and each granted package gets restore requests for those of its items whose backup
 * exists. The bulk writers return 0 on success, 1 on failure and 4 when there was nothing to
 * write.
 */
package com.evrevo.backup;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.database.Cursor;
import android.provider.ContactsContract.Groups;
import android.text.TextUtils;

import com.evrevo.NpsLogger;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;
import com.evrevo.util.VCard;
import com.evrevo.util.VCardCodec;
import com.evrevo.xml.BackupAppTable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared backup and restore state: the replies of the item apps, the results of the backup
 * Runnables and the restore permission bookkeeping, with the starters of the backup jobs and the
 * item requests. Static members only.
 */
public class BackupState {
    // Per item reply fields (RESULT, ERR_CODE, REQ_SIZE, SOURCE), written by the receivers and reset
    // by NpsTimeoutTask.
    public static int calllogResult, calllogErrorCode, calllogReqSize;
    public static String calllogSource;
    public static int wallpaperResult, wallpaperErrorCode, wallpaperReqSize;
    public static String wallpaperSource;
    public static int locationServiceVzwResult, locationServiceVzwErrorCode, locationServiceVzwReqSize;
    public static String locationServiceVzwSource;
    public static int wifiWpaConfigResult, wifiWpaConfigErrorCode, wifiWpaConfigReqSize;
    public static String wifiWpaConfigSource;
    public static int lockscreenResult, lockscreenErrorCode, lockscreenReqSize;
    public static String lockscreenSource;
    public static int ringtoneResult, ringtoneErrorCode, ringtoneReqSize;
    public static String ringtoneSource;
    public static int homescreenResult, homescreenErrorCode, homescreenReqSize;
    public static String homescreenSource;
    public static int lifetimesResult, lifetimesErrorCode, lifetimesReqSize;
    public static String lifetimesSource;
    public static int radioResult, radioErrorCode, radioReqSize;
    public static String radioSource;
    public static int samsungNotesResult, samsungNotesErrorCode, samsungNotesReqSize;
    public static String samsungNotesSource;
    public static int messageResult, messageErrorCode, messageReqSize;
    public static String messageSource;
    public static int bookmarkResult, bookmarkErrorCode, bookmarkReqSize;
    public static String bookmarkSource;
    public static int alarmResult, alarmErrCode, alarmReqSize;
    public static String alarmSource;
    public static int shealthResult, shealthErrCode, shealthReqSize;
    public static String shealthSource;
    public static int shealth2Result, shealth2ErrCode, shealth2ReqSize;
    public static String shealth2Source;
    public static int nmemoResult, nmemoErrCode, nmemoReqSize;
    public static String nmemoSource;
    public static int storyalbumResult, storyalbumErrCode, storyalbumReqSize;
    public static String storyalbumSource;
    /**
     * setItemDone clears the matching flag as each backup or restore request is sent.
     */
    public static boolean calllogDone, wallpaperDone, locationServiceVzwDone, wifiWpaConfigDone, lockscreenDone,
            ringtoneDone, homescreenDone, lifetimesDone, radioDone, samsungNotesDone, bookmarkDone, alarmDone,
            shealthDone, shealth2Done, nmemoDone;
    public static boolean calllogTimedOut, wallpaperTimedOut, locationServiceTimedOut, wifiTimedOut, lockscreenTimedOut,
            ringtoneTimedOut, homescreenTimedOut, lifetimesTimedOut, radioTimedOut, samsungNotesTimedOut, alarmTimedOut,
            shealthTimedOut, shealth2TimedOut, nmemoTimedOut;
    public static boolean dbMessageTimedOut, rcsMessageTimedOut, rcsMessageDeferred, jsonMessageTimedOut;
    /**
     * Set to 1 when the restore request for item 33 is sent.
     */
    public static int samsungNotesRestoreCount;
    public static int storyalbumResType, storyalbumResNum;
    public static ArrayList<String> storyalbumResValues;
    /**
     * Item 5 has two done flags, and setItemDone clears both together.
     */
    public static boolean storyalbumDataDone, storyalbumDataPending, storyalbumMediaDone, storyalbumMediaPending;
    public static boolean freeMessageResponded;

    // Results of the backup Runnables.
    public static int contactResultType, contactResultCode, contactResultCount;
    public static String contactResultAgent;
    public static boolean contactBackupDone;
    public static int messageResultType, messageResultCode, messageResultCount;
    public static String messageResultAgent;
    public static boolean messageBackupDone;
    public static int scheduleResultType, scheduleResultCode, scheduleResultCount;
    public static String scheduleResultAgent;
    public static boolean scheduleBackupDone;
    public static boolean messageStageFinished, messageSecondStageFinished, messageBackupReady, freeMessageInfoReceived,
            newMessageInfoReceived, bnrDone;
    /**
     * Each is assigned before its thread starts, so BackupRestoreManager.stopAll can interrupt a
     * job as soon as it exists.
     */
    public static Thread contactThread, messageThread, scheduleThread;
    /**
     * mediaSelection is a bit mask: 1 documents, 2 voice memos, 4 music, 8 photos, 16 videos, as
     * MEDIA_BITS and MEDIA_FILES pair them.
     */
    public static int mediaSelection, mediaTotalCount, mediaBackupResult;
    public static final Object mediaCountLock = new Object();
    public static boolean mediaCountReady, mediaBackupDone;
    public static List<String> uploadCategories = new ArrayList<String>();
    public static boolean uploadSucceeded, uploadPending;
    public static int messageFlags;
    public static String messageBackupType;

    // Message restore state.
    public static boolean messageRestoreDone, messageRestoreReady, messageError, newMessageRestore, bulkInProgressRestore,
            restoreDone;
    /**
     * Both start true; this class never changes them.
     */
    public static boolean legacyBulkRestore = true;
    public static boolean jsonRestoreFinished = true;

    // Media lists still to finish after a restore.
    public static boolean musicListFinished = true, imageListFinished = true, videoListFinished = true,
            voiceMemoListFinished = true, documentListFinished = true;
    /**
     * Keeps requestMediaRestore from starting a second media-list job; it changes only through
     * setMediaListRunning.
     */
    static boolean mediaListRunning;

    // Restore permission and targets.
    public static boolean restorePermission;
    public static ArrayList<String> restoreTargets = new ArrayList<String>();
    public static StringBuffer responseBuffer;
    /**
     * requestRestorePermission sets the flag and clears the result; grantPermission sets the
     * result.
     */
    public static boolean permissionCheckFlag, permissionCheckResult;
    /**
     * The registered packages joined with ":", sent as the "Path" extra; the reply's flags refer
     * to these packages by position.
     */
    public static String permissionCheckPlugInInfo;
    /**
     * Grows with every package ever requested, without duplicates; this class never removes
     * entries.
     */
    public static ArrayList<String> permissionCheckPlugInList = new ArrayList<String>();
    /**
     * Runtime permissions that a denied package lacks, collected by denyPermission without
     * duplicates.
     */
    public static ArrayList<String> permissionList = new ArrayList<String>();
    public static List<String> packageNames;
    /** Packages registered by addRestorePackage for the next permission request, each until its reply is handled. */
    static ArrayList<String> requestPackages = new ArrayList<String>();
    /** Item restores requested and not yet finished. */
    static int pendingRestores;

    // Session and screen state.
    public static int dialogType, backupMode, restoreMode;
    public static boolean backupFinished;
    /**
     * Changed only through setRunning, notifyStateChanged and setTimeoutResult.
     */
    static boolean running, stateChanged, timeoutResult;
    public static ArrayList<String> supportedApps = new ArrayList<String>();
    /**
     * Starts true; this class never changes it.
     */
    public static boolean restoreReady = true;
    public static boolean calendarRestoreIdle = true;
    public static boolean contactRestoreDone, calendarRestoreDone;

    // The item request protocol as the first commit names it: the source tag of every reply and
    // the request actions listed in smlModelDefine.hasIntentReceiver; a restore request is the
    // backup action with RESTORE in place of BACKUP.
    static final String SOURCE = "Kies";
    /**
     * Items 12, 29, 32 and 33 and the message request use the second prefix; all the others use
     * the first.
     */
    private static final String ACTION = "com.sec.android.intent.action.";
    private static final String ACTION2 = "com.samsung.android.intent.action.";
    /** Row per item: appTable index, timer name (NpsTimeoutTask), request action. */
    private static final String[][] ITEM_REQUESTS = {
            {"0", "calllog", ACTION + "REQUEST_BACKUP_CALLLOG"},
            {"1", "alarm", ACTION + "REQUEST_BACKUP_ALARM"},
            {"2", "wallpaper", ACTION + "REQUEST_BACKUP_WALLPAPER"},
            {"3", null, ACTION + "REQUEST_RESTORE_BROWSER"},
            {"4", "shealth", ACTION + "REQUEST_BACKUP_SHEALTH"},
            {"5", null, ACTION + "REQUEST_BACKUP_STORYALBUM"},
            {"6", "locationservicevzw", ACTION + "REQUEST_BACKUP_LOCATIONSERVICEVZW"},
            {"7", "wifi", ACTION + "REQUEST_BACKUP_WIFIWPACONF"},
            {"8", "ringtone", ACTION + "REQUEST_BACKUP_RINGTONE"},
            {"11", "homescreen", ACTION + "REQUEST_BACKUP_HOMESCREEN"},
            {"12", "radio", ACTION2 + "REQUEST_BACKUP_RADIO"},
            {"27", "lifetimes", ACTION + "REQUEST_BACKUP_LIFETIMES"},
            {"28", "nmemo", ACTION + "REQUEST_BACKUP_MEMO"},
            {"29", "shealth2", ACTION2 + "REQUEST_BACKUP_SHEALTH2"},
            {"32", "DBMessage", ACTION2 + "REQUEST_BACKUP_MESSAGE_DB"},
            {"33", "samsungnotes", ACTION2 + "REQUEST_BACKUP_SAMSUNGNOTE"},
    };
    /**
     * The free/RCS message request; its restore form is made by the same BACKUP to RESTORE
     * replacement.
     */
    private static final String MESSAGE_ACTION = ACTION2 + "REQUEST_BACKUP_MESSAGE";

    /** Folder of appTable item n under the storage root, without ".bk" or a trailing separator. */
    static String itemPath(int n) {
        // Table paths may use backslashes: a value such as X\Y\ or X\Y.bk yields the storage root
        // + "X/Y".
        String path = BackupAppTable.appTable[n][7].replace('\\', '/');
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        if (path.endsWith(".bk")) {
            path = path.substring(0, path.length() - 3);
        }
        return smlModelDefine.getExternalStoragePath() + path;
    }

    /** The ABR folder, with a trailing separator. */
    static String abrPath() {
        // The parent of item 30's folder, so the item folders and the media list files sit side by
        // side under it.
        return new File(itemPath(30)).getParent() + "/";
    }

    /**
     * Linear search by number; items with no row (such as 30, 31 and 32's free/RCS stage) give
     * null and so cannot be sent to an app.
     */
    private static String[] itemRequest(int n) {
        for (String[] row : ITEM_REQUESTS) {
            if (Integer.parseInt(row[0]) == n) {
                return row;
            }
        }
        return null;
    }

    private static ContentResolver resolver() {
        // Null until the service has set appContext; callers turn that into result 1.
        return smlNpsService.appContext != null ? smlNpsService.appContext.getContentResolver() : null;
    }

    /** Item ids from "4,9,12," style lists; 0 for an empty list. */
    private static int countIds(CharSequence ids) {
        // "4,9,12," gives 3, because split drops the trailing empty string; the empty case is
        // tested first because "".split(",") gives one element.
        return ids.length() == 0 ? 0 : ids.toString().split(",").length;
    }

    // ---- Contact backup: ABR/Contact/Contact.bin (phone account), <name>(<type>).bin (other
    // accounts) and MyProfile.bin, read back by BackupFileChecker.prepareContactBulk.

    public static int readContacts(int btSetting, ArrayList accounts, int[] newContactCount) {
        // Result 1 without a resolver, 4 when no account has contacts, 0 once any file is written;
        // the first nonzero loader result is returned at once, leaving the later accounts unread.
        ContentResolver cr = resolver();
        if (cr == null) {
            return 1;
        }
        String dir = itemPath(30) + "/";
        smlModelDefine.makeDirectories(dir);
        ContactDataHelper.getContactAccounts(accounts);
        // Stays 4 until an account with contacts has been written.
        int ret = 4;
        for (int i = 0; i < accounts.size(); i++) {
            AccountInfo info = (AccountInfo) accounts.get(i);
            StringBuilder ids = new StringBuilder();
            ContactDataHelper.appendRawContactIds(ids, info);
            int count = countIds(ids);
            // From here on kind holds the contact count, as the info writers read it.
            info.setKind(count);
            if (count == 0) {
                continue;
            }
            // The phone account always writes Contact.bin; every other account gets a file named
            // after it.
            boolean phone = ContactBatch.PHONE_ACCOUNT.equals(info.getAccountType());
            String outPath = dir + (phone ? "Contact.bin" : info.getBinFileName());
            // Any earlier file is removed first, so that the new contacts do not add to the last
            // run's file.
            smlModelDefine.deleteFile(outPath);
            int r = ContactDataHelper.loadContactsData(cr, ids.toString(), btSetting, outPath);
            if (r != 0) {
                return r;
            }
            if (!phone) {
                // Only contacts of accounts other than the phone account count as new.
                newContactCount[0] += count;
            }
            ret = 0;
        }
        return ret;
    }

    /** My profile: adds its count (ContactInfo position 0) and writes MyProfile.bin. */
    public static int writeAdditionalContactsOld(ArrayList counts, int btSetting) {
        StringBuilder ids = new StringBuilder();
        ContentResolver cr = resolver();
        if (cr == null || ContactDataHelper.appendProfileRawContactIds(ids) != 0) {
            counts.add("0");
            return 1;
        }
        if (ids.length() == 0) {
            counts.add("0");
            return 4;
        }
        ArrayList docs = ContactDataHelper.loadMyProfileContacts(cr, ids.toString(), btSetting);
        String outPath = itemPath(30) + "/MyProfile.bin";
        smlModelDefine.deleteFile(outPath);
        // No documents gives 4 and no file; the count is added only after the write, so a failed
        // write counts 0.
        int ret = docs == null || docs.isEmpty() ? 4 : writeContacts(docs, outPath);
        counts.add(String.valueOf(ret == 0 ? docs.size() : 0));
        return ret;
    }

    /** Contact groups (ContactInfo position 1): one card per group in GroupBulk.bin, as importGroups reads them. */
    public static int writeAdditionalContactsNew(ArrayList counts) {
        ContentResolver cr = resolver();
        // Only groups not marked deleted; without a resolver the cursor stays null and the loop
        // does not run.
        Cursor c = cr == null ? null : cr.query(Groups.CONTENT_URI, null, Groups.DELETED + " = ?", new String[] {"0"}, null);
        ArrayList cards = new ArrayList();
        while (c != null && c.moveToNext()) {
            VCard card = new VCard();
            // X-GROUPID: the id that the contacts' X-GROUP entries name.
            card.groupId = c.getString(c.getColumnIndexOrThrow(Groups._ID));
            card.group.name = c.getString(c.getColumnIndexOrThrow(Groups.TITLE));
            card.account.name = c.getString(c.getColumnIndexOrThrow(Groups.ACCOUNT_NAME));
            card.account.type = c.getString(c.getColumnIndexOrThrow(Groups.ACCOUNT_TYPE));
            cards.add(VCardCodec.write(card));
        }
        if (c != null) {
            c.close();
        }
        counts.add(String.valueOf(cards.size()));
        String outPath = itemPath(30) + "/GroupBulk.bin";
        smlModelDefine.deleteFile(outPath);
        // No groups returns 0 without a file, where the other writers return 4.
        return cards.isEmpty() ? 0 : writeContacts(cards, outPath);
    }

    /** Appends the documents as vCard text to outPath; 0 to go on, 1 on a write failure. */
    public static int writeContacts(ArrayList docs, String outPath) {
        // docs may hold AccountDocument objects, whose toString builds the vCard, or ready vCard
        // strings from writeAdditionalContactsNew; null entries are skipped.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < docs.size(); i++) {
            if (docs.get(i) != null) {
                text.append(docs.get(i).toString());
            }
        }
        // Appends rather than overwrites, which is why the callers delete the file first.
        return smlModelDefine.appendToFile(outPath, text.toString()) ? 0 : 1;
    }

    // ---- Message backup: ABR/Message/SMSBulk.bin and MMSBulk.bin, read back by
    // BackupFileChecker.createBulkSmsMessages/createBulkMmsMessages.

    public static int readSms(ArrayList<String> counts) {
        // No SMS gives an empty list, a count of 0 and result 4 from writeMessages, with no file.
        StringBuilder ids = new StringBuilder();
        if (MessageBackup.collectSmsIds(137, ids) != 0) {
            return 1;
        }
        ArrayList list = new ArrayList();
        if (ids.length() > 0 && MessageBackup.loadSmsItems(ids.toString(), list) != 0) {
            return 1;
        }
        counts.add(String.valueOf(list.size()));
        return writeMessages(list.isEmpty() ? null : MessageBackup.toSmsXml(list), "SMSBulk.bin");
    }

    public static int readMms(ArrayList<String> counts) {
        StringBuilder ids = new StringBuilder();
        if (MessageBackup.collectMmsIds(477, ids) != 0) {
            return 1;
        }
        ArrayList list = new ArrayList();
        if (ids.length() > 0) {
            int r = MessageBackup.loadMmsItems(477, ids.toString(), list);
            // A loader result of 3 is passed up as 6; any other nonzero result as 1.
            if (r == 3) {
                return 6;
            } else if (r != 0) {
                return 1;
            }
        }
        counts.add(String.valueOf(list.size()));
        return writeMessages(list.isEmpty() ? null : MessageBackup.toMmsXml(list), "MMSBulk.bin");
    }

    private static int writeMessages(String xml, String fileName) {
        if (xml == null) {
            return 4;
        }
        String dir = itemPath(32) + "/";
        smlModelDefine.makeDirectories(dir);
        // XML that exists but is empty is a failure (1), not "nothing to write".
        return !xml.isEmpty() && smlModelDefine.writeStringToFile(dir + fileName, xml) ? 0 : 1;
    }

    // ---- Schedule backup: ABR/Schedule/ScheduleBulk.bin and TaskBulk.bin (vCalendar blocks),
    // read back by BackupFileChecker.asyncImportSchedule and the task import.

    public static int readCalendars(ArrayList<String> counts) {
        ContentResolver cr = resolver();
        StringBuilder ids = new StringBuilder();
        if (cr == null || CalendarTaskSync.getNewCalendarArray(ids) != 0) {
            return 1;
        }
        StringBuilder text = new StringBuilder();
        int n = 0;
        if (ids.length() > 0) {
            // A null list is a read failure; an empty one gives n 0 and result 4.
            ArrayList<CalendarEvent> events = CalendarTaskSync.getCalendarData(cr, ids.toString(), false);
            if (events == null) {
                return 1;
            }
            for (CalendarEvent event : events) {
                text.append(event.exportVcal(cr));
            }
            n = events.size();
        }
        counts.add(String.valueOf(n));
        return writeSchedule(n == 0 ? null : text.toString(), "ScheduleBulk.bin");
    }

    public static int readTasks(ArrayList<String> counts) {
        ContentResolver cr = resolver();
        StringBuilder ids = new StringBuilder();
        if (cr == null || CalendarTaskSync.getNewTaskArray(ids) != 0) {
            return 1;
        }
        StringBuilder text = new StringBuilder();
        int n = 0;
        if (ids.length() > 0) {
            ArrayList<TaskProvider> tasks = CalendarTaskSync.getNewTaskItem(cr, ids.toString(), false);
            if (tasks == null) {
                return 1;
            }
            for (TaskProvider task : tasks) {
                text.append(task.toVCal());
            }
            n = tasks.size();
        }
        counts.add(String.valueOf(n));
        return writeSchedule(n == 0 ? null : text.toString(), "TaskBulk.bin");
    }

    /** Calendar groups (ScheduleInfo position 2): each calendar as CalendarGroupLoad exports it, in GroupBulk.bin. */
    public static int readCalendarGroups(ArrayList<String> counts) {
        ContentResolver cr = resolver();
        if (cr == null) {
            return 1;
        }
        // "0\n<count>\n<id>,<id>,\n"
        String[] list = CalendarEvent.buildIdListString(cr, null).split("\n");
        // Second line of the list is the count; e.g. "0\n2\n5,9,\n" gives n 2 and the ids 5 and 9.
        int n = Integer.parseInt(list[1]);
        StringBuilder text = new StringBuilder();
        // With a count of 0 the id line may be missing, so it is not read.
        for (String id : n == 0 ? new String[0] : list[2].split(",")) {
            text.append(CalendarEvent.findCalendarById(cr, id).exportVcal(cr));
        }
        counts.add(String.valueOf(n));
        // No calendars returns 0 without a file, where readCalendars returns 4.
        return n == 0 ? 0 : writeSchedule(text.toString(), "GroupBulk.bin");
    }

    private static int writeSchedule(String text, String fileName) {
        if (text == null) {
            return 4;
        }
        String dir = itemPath(31) + "/";
        smlModelDefine.makeDirectories(dir);
        return smlModelDefine.writeStringToFile(dir + fileName, text) ? 0 : 1;
    }

    // ---- Media lists.

    /** mediaSelection bits in MediaCountTask's order and the list file written for each. */
    private static final int[] MEDIA_BITS = {1, 2, 4, 8, 16};
    /**
     * Paired by index with MEDIA_BITS: bit 1 DocumentInfo.xml, 2 VoiceMemoInfo.xml, 4 music, 8
     * photos, 16 videos.
     */
    private static final String[] MEDIA_FILES = {"DocumentInfo.xml", "VoiceMemoInfo.xml", "MusicInfo.xml", "PhotoInfo.xml", "VideoInfo.xml"};

    /** Writes the list MediaCountTask collected (its lowest selected bit) under ABR; -1 on failure. */
    public static int backupMedia(MediaLists ml) {
        // Returns after the lowest selected bit; e.g. selection 12 (4 | 8) writes MusicInfo.xml
        // only.
        for (int i = 0; i < MEDIA_BITS.length; i++) {
            if ((mediaSelection & MEDIA_BITS[i]) != 0) {
                try {
                    smlModelDefine.writeMultiMediaList(abrPath(), ml, MEDIA_FILES[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
                // Success means the list file exists after writing, whatever writeMultiMediaList
                // did.
                return smlModelDefine.isFileExist(abrPath() + MEDIA_FILES[i]) ? 0 : -1;
            }
        }
        // No kind selected counts as success.
        return 0;
    }

    public static void onMediaBackupFailed() {
        // Deletes the file of every selected kind, not only the lowest one that backupMedia wrote.
        for (int i = 0; i < MEDIA_BITS.length; i++) {
            if ((mediaSelection & MEDIA_BITS[i]) != 0) {
                smlModelDefine.deleteFile(abrPath() + MEDIA_FILES[i]);
            }
        }
    }

    public static void onMediaBackupSucceeded() {
        // Announces the changed ABR folder to MTP, so a connected PC sees the new files.
        smlModelDefine.notifyMtpObjectChange(smlNpsService.appContext, smlModelDefine.OBJECT_PROP_CHANGED_CODE, abrPath());
    }

    /** Applies the DateTaken values of ABR/<fileName> to the media store. */
    private static void applyMediaList(String fileName) {
        ArrayList entries = new ArrayList();
        // A missing or empty list file leaves the entries empty, and nothing is updated.
        MediaCollector.loadMultiMediaFileList(abrPath() + fileName, entries);
        if (!entries.isEmpty()) {
            MediaCollector.updateDateTakenBatch(entries);
        }
    }

    public static void buildDocumentList() {
        applyMediaList("DocumentInfo.xml");
        // The flag is set even when the list had no entries, so a missing file does not stall the
        // restore.
        documentListFinished = true;
    }

    public static void buildImageList() {
        applyMediaList("PhotoInfo.xml");
        imageListFinished = true;
    }

    public static void buildMusicList() {
        applyMediaList("MusicInfo.xml");
        musicListFinished = true;
    }

    public static void buildVideoList() {
        applyMediaList("VideoInfo.xml");
        videoListFinished = true;
    }

    public static void buildVoiceMemoList() {
        applyMediaList("VoiceMemoInfo.xml");
        voiceMemoListFinished = true;
    }

    /** Starts the media-list job unless one is running. */
    public static void requestMediaRestore(String mode) {
        // A second request while the job runs returns without starting another; mode is not read
        // here.
        if (mediaListRunning) {
            return;
        }
        setMediaListRunning(true);
        new Thread(new BackupJobRunner()).start();
    }

    public static void setMediaListRunning(boolean value) {
        mediaListRunning = value;
    }

    // ---- Starters of the backup Runnables; each thread field is set before start().

    public static void startContactBackup(int btSetting) {
        // Results are reset before the thread starts, so anyone waiting on contactBackupDone does
        // not read the last run's values; the message and schedule starters do the same.
        contactBackupDone = false;
        contactResultType = contactResultCode = contactResultCount = 0;
        contactResultAgent = null;
        contactThread = new Thread(new ContactBackupTask(btSetting));
        contactThread.start();
    }

    /** The free/RCS stage is requested by the DB message reply, so none is pending here. */
    public static void startMessageBackup() {
        messageBackupDone = false;
        messageStageFinished = false;
        messageSecondStageFinished = true;
        messageResultType = messageResultCode = messageResultCount = 0;
        messageResultAgent = null;
        messageThread = new Thread(new MessageBackupTask());
        messageThread.start();
    }

    public static void startScheduleBackup() {
        scheduleBackupDone = false;
        scheduleResultType = scheduleResultCode = scheduleResultCount = 0;
        scheduleResultAgent = null;
        scheduleThread = new Thread(new ScheduleBackupTask());
        scheduleThread.start();
    }

    /** Starts the media backup of the selected kinds; mediaCountReady is set once they are counted. */
    public static void startMediaBackup(int selection) {
        // Resets the counters and flags before the counting thread starts, so a reader does not
        // see the last run's count.
        mediaSelection = selection;
        mediaTotalCount = 0;
        mediaBackupDone = false;
        mediaCountReady = false;
        new Thread(new MediaCountTask()).start();
    }

    /** Starts writing the file list; uploadSucceeded is set once the returned thread ends. */
    public static Thread startFileList(String upDir, List<String> categories) {
        // Copies the categories, so that later changes to the caller's list do not reach the task.
        uploadCategories = new ArrayList<String>(categories);
        uploadSucceeded = false;
        uploadPending = true;
        Thread task = new Thread(new FileListTask(upDir));
        task.start();
        return task;
    }

    /** Asks the app of appTable item n to back its data up into ABR; its reply ends the item. */
    public static boolean requestItemBackup(int n) {
        // Refused for items with no request row, for rows whose action is a restore (item 3) and
        // for apps with no receiver; true means the request was sent.
        String[] row = itemRequest(n);
        if (row == null || !row[2].contains("REQUEST_BACKUP_")
                || !smlModelDefine.hasIntentReceiver(smlNpsService.appContext, n)) {
            return false;
        }
        setItemDone(n, false);
        // OR keeps the flag true once item 32 has been requested.
        messageBackupReady |= n == 32;
        smlModelDefine.makeDirectories(itemPath(n));
        if (row[1] != null) {
            // Items without a timer name (3 and 5) get no timeout; the others get 300000 ms, that
            // is five minutes.
            BackupFileChecker.backupTask.startTimer(row[1], 300000L, false);
        }
        // Sent with action 0 to the package in the item's appTable row.
        sendRestoreIntent(row[2], itemPath(n), smlModelDefine.getLibCryptionkeyTmp(), SOURCE, 0, BackupAppTable.appTable[n][1]);
        return true;
    }

    private static void setItemDone(int n, boolean value) {
        // Item numbers without a case leave every flag as it is.
        switch (n) {
            case 0: calllogDone = value; break;
            case 1: alarmDone = value; break;
            case 2: wallpaperDone = value; break;
            case 3: bookmarkDone = value; break;
            case 4: shealthDone = value; break;
            case 5: storyalbumDataDone = storyalbumMediaDone = value; break;
            case 6: locationServiceVzwDone = value; break;
            case 7: wifiWpaConfigDone = value; break;
            case 8: ringtoneDone = value; break;
            case 11: homescreenDone = value; break;
            case 12: radioDone = value; break;
            case 27: lifetimesDone = value; break;
            case 28: nmemoDone = value; break;
            case 29: shealth2Done = value; break;
            case 32: messageBackupDone = value; break;
            case 33: samsungNotesDone = value; break;
            default: break;
        }
    }

    // ---- Restore requests.

    /** The restore request of appTable item n to its app, when its backup is present. */
    private static boolean sendItemRestore(int n) {
        String[] row = itemRequest(n);
        String path = itemPath(n);
        // The backup counts as present when either the folder or its packed form, folder + ".bk",
        // exists.
        if (row == null || !(new File(path).exists() || new File(path + ".bk").exists())) {
            return false;
        }
        setItemDone(n, false);
        messageRestoreReady |= n == 32;
        if (n == 33) {
            samsungNotesRestoreCount = 1;
        }
        // One count per sent request; finishRestoreStep takes it back.
        pendingRestores++;
        // Turns the backup action into its restore action; for item 3, whose action is already a
        // restore, the replacement changes nothing.
        sendRestoreIntent(row[2].replace("REQUEST_BACKUP_", "REQUEST_RESTORE_"), path,
                smlModelDefine.getLibCryptionkeyTmp(), SOURCE, 0, BackupAppTable.appTable[n][1]);
        // The reply of the AsyncBulkCreate command that waits for this permission.
        BackupFileChecker.lastResponse = "0\n1\n";
        return true;
    }

    private static String startItemRestore(int n) {
        if (!smlModelDefine.hasIntentReceiver(smlNpsService.appContext, n) || !sendItemRestore(n)) {
            // "2\n0\n" when the app has no receiver or there is no backup to restore, "0\n1\n"
            // once the request has gone out.
            return "2\n0\n";
        }
        return "0\n1\n";
    }

    /**
     * These starters wrap startItemRestore for appTable items 3, 6, 7, 27, 28 and 33.
     */
    public static String startBookmarkRestore() {
        return startItemRestore(3);
    }

    public static String startLocationServiceRestore() {
        return startItemRestore(6);
    }

    public static String startWifiRestore() {
        return startItemRestore(7);
    }

    public static String startLifeTimesRestore() {
        return startItemRestore(27);
    }

    public static String startNMemoRestore() {
        return startItemRestore(28);
    }

    public static String startSamsungNotesRestore() {
        return startItemRestore(33);
    }

    /** Broadcasts action to pkg with the folder, key, source tag and n; the reply names SOURCE. */
    public static void sendRestoreIntent(String action, String folder, String key, String source, int n, String pkg) {
        // Logs before the context check, so a request that is dropped still shows in the log.
        NpsLogger.log(2, "sendRestoreIntent : " + action + ", " + pkg);
        if (smlNpsService.appContext == null) {
            return;
        }
        Intent intent = new Intent(action);
        // Without a package the broadcast goes to every receiver of the action.
        if (!TextUtils.isEmpty(pkg)) {
            intent.setPackage(pkg);
        }
        intent.putExtra("SAVE_PATH", folder);
        intent.putExtra("SESSION_KEY", key);
        intent.putExtra("SOURCE", source);
        // The "ACTION" extra carries n; only requestMessageBackup passes a value its caller
        // chooses, every other sender passes 0.
        intent.putExtra("ACTION", n);
        smlNpsService.appContext.sendBroadcast(intent);
    }

    /** Asks the message app to restore the free/RCS messages; MessageResponseReceiver gets the reply. */
    public static void prepareFreeMessageRestore() {
        freeMessageResponded = false;
        BackupFileChecker.backupTask.startTimer("RCSMessage", 300000L, false);
        // The reply ends the five-minute "RCSMessage" timer stage; freeMessageResponded is cleared
        // first so a late reply from an earlier request is not taken for this one.
        sendRestoreIntent(MESSAGE_ACTION.replace("REQUEST_BACKUP_", "REQUEST_RESTORE_"), itemPath(32),
                smlModelDefine.getLibCryptionkeyTmp(), SOURCE, 0, BackupAppTable.appTable[32][1]);
    }

    /** Clears the free/RCS stage flags before that stage is requested. */
    public static void prepareMessageBackup() {
        freeMessageInfoReceived = false;
        bnrDone = false;
    }

    /** Asks the message app for the free/RCS message backup into folder (the Message folder if null). */
    public static void requestMessageBackup(String folder, int n) {
        BackupFileChecker.backupTask.startTimer("RCSMessage", 300000L, false);
        sendRestoreIntent(MESSAGE_ACTION, folder != null ? folder : itemPath(32), smlModelDefine.getLibCryptionkeyTmp(),
                SOURCE, n, BackupAppTable.appTable[32][1]);
    }

    // ---- Restore permission.

    public static void addRestorePackage(String pkg) {
        // Duplicates are ignored, so a package is asked once per permission round.
        if (!requestPackages.contains(pkg)) {
            requestPackages.add(pkg);
        }
    }

    /**
     * Starts a permission check for the registered packages: the permission reply pairs its
     * "1"/"0" flags with permissionCheckPlugInInfo by index.
     */
    public static void requestRestorePermission() {
        // E.g. packages a.b and c.d give "a.b:c.d"; the list itself stays as it is until
        // grantPermission or denyPermission removes each package.
        permissionCheckPlugInInfo = TextUtils.join(":", requestPackages);
        for (String pkg : requestPackages) {
            if (!permissionCheckPlugInList.contains(pkg)) {
                permissionCheckPlugInList.add(pkg);
            }
        }
        permissionCheckResult = false;
        // The flag is set before the broadcast goes out, so the reply handler sees the check as
        // started.
        permissionCheckFlag = true;
        if (smlNpsService.appContext != null) {
            Intent intent = new Intent("com.evrevo.intent.action.REQUEST_PACKAGE_PERMISSION");
            intent.putExtra("Path", permissionCheckPlugInInfo);
            intent.putExtra("SOURCE", SOURCE);
            smlNpsService.appContext.sendBroadcast(intent);
        }
    }

    /** The package may restore: its items with a backup present get their restore request, once per request. */
    public static void grantPermission(String pkg) {
        // Set before the pending check, so the result is true even for a reply that is ignored as
        // a duplicate.
        permissionCheckResult = true;
        // Both smlNpsReceiver and KiesPermissionReceiver pass the same reply here.
        if (!requestPackages.remove(pkg)) {
            return;
        }
        // One package can own several items; each of them with a backup present gets its own
        // restore request.
        for (String[] row : ITEM_REQUESTS) {
            int n = Integer.parseInt(row[0]);
            // A null package matches no row.
            if (pkg != null && pkg.equals(BackupAppTable.appTable[n][1])) {
                sendItemRestore(n);
            }
        }
    }

    /** The package cannot restore: its runtime permissions not granted go to the restore popup. */
    public static void denyPermission(String pkg) {
        // Removed first, so that the package is no longer pending even when the lookups below
        // fail.
        requestPackages.remove(pkg);
        PackageManager pm = smlNpsService.appContext != null ? smlNpsService.appContext.getPackageManager() : null;
        if (pm == null || pkg == null) {
            return;
        }
        try {
            PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);
            // An app that requests no permissions adds nothing.
            if (info.requestedPermissions == null) {
                return;
            }
            for (String perm : info.requestedPermissions) {
                // Only permissions that are both not granted and dangerous (runtime) are
                // collected, each once.
                if (pm.checkPermission(perm, pkg) != PackageManager.PERMISSION_GRANTED && isDangerous(pm, perm)
                        && !permissionList.contains(perm)) {
                    permissionList.add(perm);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static boolean isDangerous(PackageManager pm, String perm) {
        try {
            // An unknown permission counts as not dangerous.
            return pm.getPermissionInfo(perm, 0).getProtection() == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getPermissionLabel(String perm) {
        try {
            PackageManager pm = smlNpsService.appContext.getPackageManager();
            // Uses the label shown to the user; an unknown permission returns its own name.
            return pm.getPermissionInfo(perm, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return perm;
        }
    }

    /** The permission's group, or the permission itself when it names none. */
    public static String getPermissionGroup(String perm) {
        try {
            String group = smlNpsService.appContext.getPackageManager().getPermissionInfo(perm, 0).group;
            return group != null ? group : perm;
        } catch (PackageManager.NameNotFoundException e) {
            return perm;
        }
    }

    // ---- Progress of the items.

    /** One item restore is over. */
    public static void finishRestoreStep() {
        // Never goes below zero, even when more steps finish than were counted.
        if (pendingRestores > 0) {
            pendingRestores--;
        }
    }

    public static void notifyStateChanged(boolean changed) {
        stateChanged = changed;
    }

    public static void setTimeoutResult(boolean value) {
        timeoutResult = value;
    }

    /** True when a backup folder under ABR holds encrypted (.ebin) files. */
    public static boolean isEncryptedBackup() {
        // Looks one level down: files directly inside each folder of ABR; files lying in ABR
        // itself give a null listing and are skipped.
        File[] dirs = new File(abrPath()).listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.getName().endsWith(".ebin")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /** True when the restore comes from the ABR folder. */
    public static boolean isAbrMode() {
        // Only the existence of the ABR folder decides it; its contents are not checked.
        return new File(abrPath()).isDirectory();
    }

    public static void setRunning(boolean value) {
        running = value;
    }
}
