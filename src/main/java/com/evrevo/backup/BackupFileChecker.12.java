/*
 * Takes a single item name and acts on it: it starts an async bulk create, imports an encrypted
 * archive, queues an app-data restore, or clears a media flag, and it returns a short response
 * text. Import archives (.bk) go through a fixed pipeline. The archive is extracted into a temp
 * folder, copyDecryptedFile writes the plaintext to the matching .bin name, and the same bulk
 * routine used for the plain bulk file then reads that .bin. deleteBackupFiles later removes a
 * processed file along with the companions derived from its name. stopServiceIfIdle stops the
 * service only when every shared static job flag is clear. All state is static and shared with
 * other classes, so each call overwrites results such as lastResponse left by the previous call.
 */
package com.evrevo.backup;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.evrevo.NpsLogger;
import com.evrevo.TimerManager;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsReceiver;
import com.evrevo.smlNpsService;
import com.evrevo.util.Marker;
import com.evrevo.xml.BackupAppTable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.crypto.spec.SecretKeySpec;

/**
 * Deletes backup files, copies and decrypts import files, and dispatches
 * async bulk create and restore requests.
 */
public class BackupFileChecker implements Marker, BackupAppTable
{
    static byte[] cachedData;
    static byte[] pendingData;
    static String statusText = null;
    static int totalCount = 0;
    static int doneCount = 0;
    static int failCount = 0;
    static String resultText = null;
    static int itemCount = 0;
    static int itemIndex = 0;
    static String itemName = null;
    static String itemPath = null;
    /**
     * Six job flags that stopServiceIfIdle checks together: if any one of them is true, that
     * method does nothing. They are public so that other classes can set and clear them as jobs
     * start and end.
     */
    public static boolean bulkInProgress = false;
    public static boolean bigBulkActive = false;
    public static boolean appOpsHeld = false;
    public static boolean bulkPending = false;
    public static boolean cancelled = false;
    public static boolean isAborted = false;
    /**
     * handleCommand compares these four labels exactly against the trimmed item name. A match
     * deletes that item's ABR flag file and starts an async create that reads no file from MDG.
     */
    static String contactsLabel = "Contacts";
    static String appLabel = "SPlanner";
    static String messageLabel = "Message";
    static String convertMessageLabel = "ConvertMessage";
    /**
     * Bulk file names under the MDG folder. handleCommand builds the full path as storage path +
     * "/_SamsungBnR_/MDG/" + name and passes it to the matching async bulk routine.
     */
    static String contactBulkFile = "ContactBulk.bin";
    static String calendarBulkFile = "CalendarBulk.bin";
    static String taskBulkFile = "TaskBulk.bin";
    static String memoBulkFile = "MemoBulk.bin";
    public static String smsBulkFile = "SMSBulk.bin";
    public static String mmsBulkFile = "MMSBulk.bin";
    /**
     * Encrypted import archive names. Each one is extracted into the temp folder named below and
     * decrypted into the .bin name that follows, for example ContactImport.bk to Contact to
     * ContactImport.bin.
     */
    static String contactImportFileName = "ContactImport.bk";
    static String calendarImportFile = "CalendarImport.bk";
    static String smsImportBackup = "SMSImport.bk";
    static String mmsImportBackup = "MMSImport.bk";
    static String taskImportBackup = "TaskImport.bk";
    static String memoImportBackup = "MemoImport.bk";
    /**
     * Decrypted import outputs. deleteBackupFiles maps each of these back to its .bk archive, so
     * deleting a .bin also deletes the archive it came from.
     */
    static String contactImportBinFile = "ContactImport.bin";
    static String calendarImportBinFile = "CalendarImport.bin";
    static String smsBinFile = "SMSImport.bin";
    static String mmsImportBinFile = "MMSImport.bin";
    static String taskImportFile = "TaskImport.bin";
    static String memoImportFile = "MemoImport.bin";
    /**
     * Temp folder names under MDG that receive the extracted archive. copyDecryptedFile deletes
     * the folder once it has read from it.
     */
    static String contactTempName = "Contact";
    static String calendarTempName = "Calendar";
    static String smsTempName = "SMS";
    static String mmsTempName = "MMS";
    static String taskTempName = "Task";
    static String memoTempName = "Memo";
    /**
     * deleteBackupFiles deletes this manifest from MDG on every call, whatever path it is given.
     */
    static String manifestFile = "Manifest.xml";
    public static final byte[] commandSequence74 = { -127, 2, 2, 37 };
    public static final byte[] magicBytes = { -127, 8, 3, 4 };
    /**
     * While the service is processing, handleCommand resets this list so it holds only the item
     * currently being handled.
     */
    public static ArrayList pendingItems = new ArrayList<>();
    /**
     * Holds the response text of the latest handleCommand call. Each call first resets it to
     * "2\n0\n", and that default is what unmatched names and early returns send back.
     */
    public static String lastResponse = "";
    /**
     * Shared timer that restore branches start with a per-item name. Most use a fixed 300000 ms
     * (five minutes); two branches derive the timeout from the stored data size.
     */
    public static TimerManager backupTask = new TimerManager();

    /**
     * Deletes the given file together with the import, manifest and message
     * files that belong to it. Returns the result of deleting the given file.
     */
    public static boolean deleteBackupFiles(final String dirPath) {
        NpsLogger.log(1, "smlAsyncFileDelete");

        // The method returns the result of this first delete only. The results of the companion
        // deletes below are never checked.
        final boolean m_result = smlModelDefine.deleteFile(dirPath);
        // The Message directory under ABR is removed only when this exact path is given and
        // BackupState.bulkInProgressRestore is set at the same time.
        if (dirPath.equals(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/ABR/Message") && BackupState.bulkInProgressRestore) {
            smlModelDefine.deleteDirectory(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/ABR/Message/");
        }
        // Every companion check is an exact string comparison against storage path +
        // "/_SamsungBnR_/MDG/" + name. For example, ".../MDG/ContactImport.bin" also deletes
        // ".../MDG/ContactImport.bk", but the same path with a doubled or trailing slash matches
        // nothing.
        if (dirPath.equals(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.contactImportBinFile)) {
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.contactImportFileName);
        }
        if (dirPath.equals(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.calendarImportBinFile)) {
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.calendarImportFile);
        }
        if (dirPath.equals(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.smsBinFile)) {
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.smsImportBackup);
        }
        if (dirPath.equals(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.mmsImportBinFile)) {
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.mmsImportBackup);
        }
        if (dirPath.equals(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.memoImportFile)) {
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.memoImportBackup);
        }
        if (dirPath.equals(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.taskImportFile)) {
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.taskImportBackup);
        }
        // This delete runs unconditionally, so any deleteBackupFiles call removes the manifest
        // even when the given path matches none of the cases here.
        smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.manifestFile);
        // The ABR/MMS directory is cleared both for the MMS bulk file and, in the next check, for
        // the decrypted MMS import file.
        if (dirPath.equals(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.mmsBulkFile)) {
            smlModelDefine.deleteDirectory(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/ABR/MMS/");
        }
        if (dirPath.equals(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.mmsImportBinFile)) {
            smlModelDefine.deleteDirectory(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/ABR/MMS/");
        }
        return m_result;
    }

    /**
     * Stops the service once no async job is running and nothing remains to be done.
     */
    public static void stopServiceIfIdle() {
        // If any job flag is still true, the call returns at once and does not even run
        // onAsyncFinish.
        if (!BackupFileChecker.bulkInProgress && !BackupFileChecker.bigBulkActive && !BackupFileChecker.appOpsHeld && !BackupFileChecker.bulkPending && !BackupFileChecker.cancelled && !BackupFileChecker.isAborted) {
            // onAsyncFinish runs whenever all flags are clear, even in cases where the stop
            // condition below then keeps the service alive.
            smlModelDefine.onAsyncFinish(smlNpsService.appContext);
            // The service is stopped only when smlNpsReceiver.serviceRunning is false and either
            // isAsyncing() or hasRemainBulkFiles() returns false.
            if (!smlNpsReceiver.serviceRunning && (!isAsyncing() || !hasRemainBulkFiles())) {
                NpsLogger.log(2, "IsRemain Async Finish stop service");
                smlNpsService.appContext.stopService(new Intent(smlNpsService.appContext, smlNpsService.class));
            }
        }
    }
    
    /**
     * Copies & decrypts an encrypted source file into plaintext under MDG,
     * then deletes the source directory.
     */
    public static void copyDecryptedFile(final String inputDir, final String fileName) {
        FileInputStream fis = null;
        InputStream encryptedStream = null;
        FileOutputStream fos = null;
        SecretKeySpec secretKey = null;
        try {
            // A failure to build the key is only logged. Execution goes on with secretKey left
            // null, and that null is what getDecryptStream receives.
            secretKey = smlModelDefine.getKeySpec(smlModelDefine.getKeySource());
        }
        catch (Exception e2) {
            e2.printStackTrace();
        }
        final File inputFile = new File(inputDir, fileName);
        // The output always goes to the MDG folder under the same file name as the input.
        // FileOutputStream truncates any existing file of that name there.
        final File outputFile = new File(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/", fileName);
        try {
            fis = new FileInputStream(inputFile);
            encryptedStream = smlModelDefine.getDecryptStream(fis, secretKey);
            fos = new FileOutputStream(outputFile);
            // Copies in 1024-byte chunks. Only bytesRead bytes are written each time, so a short
            // last read, such as 300 bytes, writes exactly 300.
            final byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = encryptedStream.read(buffer, 0, 1024)) != -1) {
                fos.write(buffer, 0, bytesRead);
            }
        }
        catch (Exception e3) {
            // Any failure while opening, reading or writing ends the copy here. Bytes already
            // written stay in the output file.
            e3.printStackTrace();
        }
        finally {
            // Each stream is closed in its own try, so a failed close on one stream does not skip
            // closing the others.
            if (fis != null) {
                try {
                    fis.close();
                }
                catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            if (encryptedStream != null) {
                try {
                    encryptedStream.close();
                }
                catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
        }
        // This delete runs after the finally block whether or not the copy succeeded, so the
        // extracted temp folder is always removed.
        smlModelDefine.deleteDirectory(inputDir);
    }
    
    /**
     * Dispatches an async bulk create or restore request by item name and
     * returns the response text.
     */
    public static String handleCommand(final String msg) {
        // counters.second carries a category code and counters.first is set to 1. The database
        // update at the end runs only when a branch has set second above zero.
        final BackupCounters counters = new BackupCounters();
        BackupFileChecker.lastResponse = "2\n" + 0 + "\n";
        NpsLogger.log(1, "AsyncBulkCreate: smlNpsService.bReceivedBnRReady is " + smlNpsService.processing + ", ret is " + BackupFileChecker.lastResponse);

        // Trimming drops surrounding whitespace such as a trailing newline. Without it, none of
        // the exact equals checks below would match.
        final String tmp = msg.trim();
        NpsLogger.log(1, "AsyncBulkCreate: " + tmp);
        // While the service is processing, each call clears restorePermission, makes pendingItems
        // hold only this item, and starts a fresh responseBuffer. That way no state left by an
        // earlier item carries into this one.
        if (smlNpsService.processing) {
            BackupState.restorePermission = false;
            BackupFileChecker.pendingItems.clear();
            BackupFileChecker.pendingItems.add(tmp);
            BackupState.responseBuffer = new StringBuffer();
        }
        // The four label branches delete their ABR flag file and take their response from the
        // async starter. They leave counters at zero, so no database update follows.
        if (tmp.equals(BackupFileChecker.contactsLabel)) {
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/ABR/Contact.flag");
            BackupFileChecker.lastResponse = prepareContactBulk();
        }
        else if (tmp.equals(BackupFileChecker.appLabel)) {
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/ABR/Schedule.flag");
            BackupFileChecker.lastResponse = createAsyncCalendar();
        }
        else if (tmp.equals(BackupFileChecker.messageLabel)) {
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/ABR/Message.flag");
            BackupFileChecker.lastResponse = startAsyncMessageCreate();
        }
        else if (BackupFileChecker.convertMessageLabel.equals(tmp)) {
            BackupFileChecker.lastResponse = startAsyncConvertMessage();
        }
        else if (tmp.equals(BackupFileChecker.contactBulkFile)) {
            counters.second = 1;
            counters.first = 1;
            BackupFileChecker.lastResponse = startAsyncBulkCreate(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.contactBulkFile);
        }
        else if (tmp.equals(BackupFileChecker.calendarBulkFile)) {
            counters.second = 2;
            counters.first = 1;
            BackupFileChecker.lastResponse = createBulkCalendarAsync(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.calendarBulkFile);
        }
        else if (tmp.equals(BackupFileChecker.smsBulkFile)) {
            counters.second = 3;
            counters.first = 1;
            BackupFileChecker.lastResponse = startAsyncBulkSmsCreate(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.smsBulkFile);
        }
        else if (tmp.equals(BackupFileChecker.mmsBulkFile)) {
            counters.second = 3;
            counters.first = 1;
            BackupFileChecker.lastResponse = startBulkMmsCreate(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.mmsBulkFile);
        }
        else if (tmp.equals(BackupFileChecker.taskBulkFile)) {
            counters.second = 4;
            counters.first = 1;
            BackupFileChecker.lastResponse = asyncBulkTaskCreate(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.taskBulkFile);
        }
        else if (tmp.equals(BackupFileChecker.memoBulkFile)) {
            counters.second = 5;
            counters.first = 1;
            BackupFileChecker.lastResponse = asyncBulkMemoCreate(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.memoBulkFile);
        }
        else if (tmp.equals(BackupFileChecker.contactImportFileName)) {
            counters.second = 11;
            counters.first = 1;
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.contactImportBinFile);
            smlModelDefine.extractFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.contactImportFileName, String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.contactTempName);
            copyDecryptedFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.contactTempName, BackupFileChecker.contactImportBinFile);
            BackupFileChecker.lastResponse = startAsyncBulkCreate(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.contactImportBinFile);
        }
        else if (tmp.equals(BackupFileChecker.calendarImportFile)) {
            counters.second = 12;
            counters.first = 1;
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.calendarImportBinFile);
            smlModelDefine.extractFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.calendarImportFile, String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.calendarTempName);
            copyDecryptedFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.calendarTempName, BackupFileChecker.calendarImportBinFile);
            BackupFileChecker.lastResponse = createBulkCalendarAsync(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.calendarImportBinFile);
        }
        else if (tmp.equals(BackupFileChecker.smsImportBackup)) {
            counters.second = 13;
            counters.first = 1;
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.smsBinFile);
            smlModelDefine.extractFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.smsImportBackup, String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.smsTempName);
            copyDecryptedFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.smsTempName, BackupFileChecker.smsBinFile);
            BackupFileChecker.lastResponse = startAsyncBulkSmsCreate(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.smsBinFile);
        }
        else if (tmp.equals(BackupFileChecker.mmsImportBackup)) {
            counters.second = 13;
            counters.first = 1;
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.mmsImportBinFile);
            smlModelDefine.extractFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.mmsImportBackup, String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.mmsTempName);
            copyDecryptedFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.mmsTempName, BackupFileChecker.mmsImportBinFile);
            BackupFileChecker.lastResponse = startBulkMmsCreate(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.mmsImportBinFile);
        }
        else if (tmp.equals(BackupFileChecker.memoImportBackup)) {
            counters.second = 15;
            counters.first = 1;
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.memoImportFile);
            smlModelDefine.extractFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.memoImportBackup, String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.memoTempName);
            copyDecryptedFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.memoTempName, BackupFileChecker.memoImportFile);
            BackupFileChecker.lastResponse = asyncBulkMemoCreate(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.memoImportFile);
        }
        else if (tmp.equals(BackupFileChecker.taskImportBackup)) {
            counters.second = 14;
            counters.first = 1;
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.taskImportFile);
            smlModelDefine.extractFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.taskImportBackup, String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.taskTempName);
            copyDecryptedFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.taskTempName, BackupFileChecker.taskImportFile);
            BackupFileChecker.lastResponse = asyncBulkTaskCreate(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.taskImportFile);
        }
        else if (tmp.equals("Calllog.bk")) {
            if (!smlNpsService.processing) {
                return BackupFileChecker.lastResponse;
            }
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/ABR/Calllog.flag");
            BackupState.restoreTargets.add(BackupAppTable.appTable[0][1]);
            BackupState.addRestorePackage(BackupAppTable.appTable[0][1]);
            BackupState.restorePermission = true;
            BackupFileChecker.backupTask.startTimer("calllog", 300000L, false);
        }
        else if (tmp.equals("Wallpaper.bk")) {
            if (!smlNpsService.processing) {
                return BackupFileChecker.lastResponse;
            }
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/ABR/Wallpaper.flag");
            BackupState.addRestorePackage(BackupAppTable.appTable[2][1]);
            BackupState.restoreTargets.add(BackupAppTable.appTable[2][1]);
            BackupState.restorePermission = true;
            BackupFileChecker.backupTask.startTimer("wallpaper", 300000L, false);
        }
        else if (tmp.equals("Alarm.bk")) {
            if (!smlNpsService.processing) {
                return BackupFileChecker.lastResponse;
            }
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/ABR/Alarm.flag");
            BackupState.restoreTargets.add(BackupAppTable.appTable[1][1]);
            BackupState.addRestorePackage(BackupAppTable.appTable[1][1]);
            BackupState.restorePermission = true;
            BackupFileChecker.backupTask.startTimer("alarm", 300000L, false);
        }
        else if (tmp.equals("Bookmark.bk")) {
            if (!smlNpsService.processing) {
                return BackupFileChecker.lastResponse;
            }
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/ABR/Bookmark.flag");
            // This branch does not register a package itself. Its response comes from BackupState,
            // and it leaves restorePermission as it was, so no permission request follows for it.
            BackupFileChecker.lastResponse = BackupState.startBookmarkRestore();
        }
        else if (tmp.equals("Shealth.bk")) {
            if (!smlNpsService.processing) {
                return BackupFileChecker.lastResponse;
            }
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/ABR/Shealth.flag");
            BackupState.restoreTargets.add(BackupAppTable.appTable[4][1]);
            BackupState.addRestorePackage(BackupAppTable.appTable[4][1]);
            BackupState.restorePermission = true;
            BackupFileChecker.backupTask.startTimer("shealth", 300000L, false);
        }
        else if (tmp.equals("SHealth2")) {
            if (!smlNpsService.processing) {
                return BackupFileChecker.lastResponse;
            }
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/ABR/SHealth2.flag");
            BackupState.restoreTargets.add(BackupAppTable.appTable[29][1]);
            BackupState.addRestorePackage(BackupAppTable.appTable[29][1]);
            BackupState.restorePermission = true;
            BackupFileChecker.backupTask.startTimer("shealth2", 300000L, false);
        }
        else if (tmp.equals("Storyalbum")) {
            if (!smlNpsService.processing) {
                return BackupFileChecker.lastResponse;
            }
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/ABR/Storyalbum.flag");
            BackupState.restoreTargets.add(BackupAppTable.appTable[5][1]);
            BackupState.addRestorePackage(BackupAppTable.appTable[5][1]);
            BackupState.restorePermission = true;
        }
        else if (tmp.equals("Locationservicevzw.bk")) {
            if (!smlNpsService.processing) {
                return BackupFileChecker.lastResponse;
            }
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/ABR/Locationservicevzw.flag");
            // The response comes from BackupState here, and the five-minute timer is started on
            // top of that.
            BackupFileChecker.lastResponse = BackupState.startLocationServiceRestore();
            BackupFileChecker.backupTask.startTimer("locationservicevzw", 300000L, false);
        }
        else if (tmp.equals("Wifiwpaconf.bk")) {
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/ABR/Wifiwpaconf.flag");
            BackupFileChecker.lastResponse = BackupState.startWifiRestore();
            BackupFileChecker.backupTask.startTimer("wifi", 300000L, false);
        }
        else if (tmp.equals("Lockscreen.bk")) {
            if (!smlNpsService.processing) {
                return BackupFileChecker.lastResponse;
            }
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/ABR/Lockscreen.flag");
            BackupState.restoreTargets.add(BackupAppTable.appTable[9][1]);
            BackupState.addRestorePackage(BackupAppTable.appTable[9][1]);
            BackupState.restorePermission = true;
            BackupFileChecker.backupTask.startTimer("lockscreen", 300000L, false);
        }
        else if (tmp.equals("Ringtone")) {
            if (!smlNpsService.processing) {
                return BackupFileChecker.lastResponse;
            }
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/ABR/Ringtone.flag");
            BackupState.restoreTargets.add(BackupAppTable.appTable[8][1]);
            BackupState.addRestorePackage(BackupAppTable.appTable[8][1]);
            BackupState.restorePermission = true;
            BackupFileChecker.backupTask.startTimer("ringtone", 300000L, false);
        }
        else if (tmp.equals("Homescreen.bk")) {
            if (!smlNpsService.processing) {
                return BackupFileChecker.lastResponse;
            }
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/ABR/Homescreen.flag");
            // Two packages are registered here, appTable[11][1] and appTable[0][1]. Both become
            // restore targets under one timer.
            BackupState.addRestorePackage(BackupAppTable.appTable[11][1]);
            BackupState.addRestorePackage(BackupAppTable.appTable[0][1]);
            BackupState.restoreTargets.add(BackupAppTable.appTable[11][1]);
            BackupState.restoreTargets.add(BackupAppTable.appTable[0][1]);
            BackupState.restorePermission = true;
            BackupFileChecker.backupTask.startTimer("homescreen", 300000L, false);
        }
        else if (tmp.equals("Radio.bk")) {
            if (!smlNpsService.processing) {
                return BackupFileChecker.lastResponse;
            }
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/ABR/Radio.flag");
            BackupState.addRestorePackage(BackupAppTable.appTable[12][1]);
            BackupState.restoreTargets.add(BackupAppTable.appTable[12][1]);
            BackupState.restorePermission = true;
            BackupFileChecker.backupTask.startTimer("radio", 300000L, false);
        }
        else if (tmp.equals("Radio")) {
            if (!smlNpsService.processing) {
                return BackupFileChecker.lastResponse;
            }
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/ABR/Radio.flag");
            BackupState.addRestorePackage(BackupAppTable.appTable[12][1]);
            BackupState.restoreTargets.add(BackupAppTable.appTable[12][1]);
            BackupState.restorePermission = true;
            BackupFileChecker.backupTask.startTimer("radio", 300000L, false);
        }
        else if (tmp.equals("LifeTimes")) {
            if (!smlNpsService.processing) {
                return BackupFileChecker.lastResponse;
            }
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/ABR/LifeTimes.flag");
            // The response comes from BackupState, and a five-minute timer is started as well.
            BackupFileChecker.lastResponse = BackupState.startLifeTimesRestore();
            BackupFileChecker.backupTask.startTimer("lifetimes", 300000L, false);
        }
        else if (tmp.equals("NMemo")) {
            if (!smlNpsService.processing) {
                return BackupFileChecker.lastResponse;
            }
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/ABR/NMemo.flag");
            // The package route is taken only when package info for appTable[28][1] is available.
            // Otherwise the restore is handed to BackupState and no timer is started.
            if (smlNpsService.getPackageInfoSafe(smlNpsService.appContext, BackupAppTable.appTable[28][1]) != null) {
                BackupState.restoreTargets.add(BackupAppTable.appTable[28][1]);
                BackupState.addRestorePackage(BackupAppTable.appTable[28][1]);
                BackupState.restorePermission = true;
                // 15 minutes per started gigabyte of data
                final long recordSize = StatCollector.getSize(BackupAppTable.appTable[28][1]);
                // Worked example: a recordSize of 0 gives (1 + 0) * 15 * 60000 = 900000 ms. A size
                // of 2684354560 bytes divides to 2, giving 3 * 15 * 60000 = 2700000 ms. Integer
                // division drops the remainder.
                final long timeout = (1L + recordSize / 1073741824L) * 15L * 60000L;
                BackupFileChecker.backupTask.startTimer("nmemo", timeout, false);
            }
            else {
                BackupFileChecker.lastResponse = BackupState.startNMemoRestore();
            }
        }
        else if ("SamsungNotes".equals(tmp)) {
            if (!smlNpsService.processing) {
                return BackupFileChecker.lastResponse;
            }
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getStoragePath()) + "/_SamsungBnR_/ABR/SamsungNotes.flag");
            // Same size-based timeout as the branch above, using appTable[33][1]. When no package
            // info is returned, the restore is handed to BackupState instead.
            if (smlNpsService.getPackageInfoSafe(smlNpsService.appContext, BackupAppTable.appTable[33][1]) != null) {
                BackupState.addRestorePackage(BackupAppTable.appTable[33][1]);
                BackupState.restoreTargets.add(BackupAppTable.appTable[33][1]);
                BackupState.restorePermission = true;
                final long recordSize = StatCollector.getSize(BackupAppTable.appTable[33][1]);
                final long timeout = (1L + recordSize / 1073741824L) * 15L * 60000L;
                BackupFileChecker.backupTask.startTimer("samsungnotes", timeout, false);
            }
            else {
                BackupFileChecker.lastResponse = BackupState.startSamsungNotesRestore();
            }
        }
        else if ("Music".equals(tmp)) {
            // Media items only clear their enable flag in BackupState and reply "0\n0\n". They
            // touch no restore state and no counters.
            BackupState.musicEnabled = false;
            BackupFileChecker.lastResponse = "0\n0\n";
        }
        else if ("Photo".equals(tmp)) {
            BackupState.photoEnabled = false;
            BackupFileChecker.lastResponse = "0\n0\n";
        }
        else if ("Video".equals(tmp)) {
            BackupState.videoEnabled = false;
            BackupFileChecker.lastResponse = "0\n0\n";
        }
        else if ("VoiceMemo".equals(tmp)) {
            BackupState.voiceMemoEnabled = false;
            BackupFileChecker.lastResponse = "0\n0\n";
        }
        else if ("Docs".equals(tmp)) {
            BackupState.docsEnabled = false;
            BackupFileChecker.lastResponse = "0\n0\n";
        }
        
        NpsLogger.log(1, "bRestoreGetPermission : " + BackupState.restorePermission);
        
        // Any branch that set restorePermission leads to a permission request here. The call then
        // waits on waitForPermissionCheck, whose result is used only for logging.
        if (BackupState.restorePermission) {
            BackupState.requestRestorePermission();
            if (waitForPermissionCheck()) {
                NpsLogger.log(1, "Finish");
            }
        }
        
        // Opens the database, writes the counters, and closes it again within the same call.
        // Label, restore and media branches skip this because they leave second at zero.
        if (counters.second > 0) {
            final SQLiteDatabase catalog_DB = BackupDatabase.openDatabase(smlNpsService.appContext);
            BackupDatabase.updateCounters(counters, catalog_DB);
            BackupDatabase.closeDatabase(catalog_DB);
        }
        
        // Callers receive the branch's response, or the "2\n0\n" default when no branch replaced
        // it.
        return BackupFileChecker.lastResponse;
    }
}
