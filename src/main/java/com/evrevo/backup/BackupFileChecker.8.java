/*
 * Restores backed-up SMS and MMS messages from bulk files on external storage and reports each
 * request as a "status\ncount\n" string, where 0 means work was accepted and 2 means there was
 * nothing to restore or a step failed. startAsyncMessageCreate reads marker files in the message
 * folder, decrypts when needed, loads counts and picks between the legacy restore thread and the
 * new-format flags. The static fields are shared state across these calls: counts, progress flags
 * and the isExportDone flag that waitForMessageResponse polls. The create methods insert parsed
 * messages, reset the database, pause and then delete the folder.
 */
package com.evrevo.backup;

import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.evrevo.NpsLogger;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;
import com.evrevo.util.Marker;
import com.evrevo.xml.BackupAppTable;
import java.io.File;
import java.util.ArrayList;

public class BackupFileChecker implements Marker, BackupAppTable
{

    public static final byte[]  magicBytes = {-127,8,3,4};
    public static final byte[] BYTE_TAG_10 = { -127, (byte) 2, 3, 5 };
    public static final byte[] commandSequence104 = { -127, 1, 18, 13 };
    public static final byte[] BYTE_TAG_11 = { -127, (byte) 2, 3, 6 };
    static String contactImportFileName = "ContactImport.bk";
    static int resultCode;
    /**
     * Summed into the count reported by startAsyncMessageCreate and passed as the second argument
     * of the matching insert call.
     */
    static int smsCount;
    static int mmsCount;
    static int bulkCountF;
    static int bulkCountP;
    public static long requestStartTime;
    public static long endTime;
    public static boolean bulkInProgress;
    public static boolean appOpsHeld;
    public static boolean bulkPending;
    static int contactCount = 0;
    static String pendingPath = null;
    static String pendingPath2 = null;
    /**
     * Bulk file names used to build the paths in startAsyncConvertMessage; startAsyncMessageCreate
     * declares locals with the same names that hide these fields.
     */
    public static String smsBulkFile = "SMSBulk.bin";
    public static String mmsBulkFile = "MMSBulk.bin";

    /**
     * Final and non-null, so the null check in waitForMessageResponse always passes; it is
     * registered for the restore response action.
     */
    public static final BroadcastReceiver cancelReceiver = new MessageResponseReceiver();
    /**
     * Polled by waitForMessageResponse and reset to false after each wait so the next call blocks
     * again.
     */
    public static boolean isExportDone = false;
    public static boolean isSkipping = false;
    public static boolean isWarned = false;
    /**
     * Holds the loaded message total, which decides whether the legacy restore runs.
     */
    public static int currentItemIndex = 0;

    /**
     * Registers the response receiver and waits until it reports completion
     * or the wait count runs out.
     */
    public static boolean waitForMessageResponse(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.android.intent.action.RESPONSE_RESTORE_MESSAGE");
        // Registration happens before polling starts so that a response sent while the loop runs
        // can be received.
        smlNpsService.appContext.registerReceiver(cancelReceiver, filter);

        NpsLogger.log(1, "mAsyncMessageCreateReceiver Start");

        int nCount = 0;
        // Polls every 500 ms and swallows interrupts. The counter hits 300000 after 300000 × 0.5 s
        // = 150000 s, about 41.7 hours, and then forces the flag true.
        while (isExportDone == false) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (nCount == 300000) {
                isExportDone = true;
            }
            nCount++;
        }

        NpsLogger.log(1, "mAsyncMessageCreateReceiver Finish");
        try {
            if (cancelReceiver != null) {
                NpsLogger.log(1, "unregisterReceiver Finish");
                // unregisterReceiver throws if the receiver is not registered, so the exception is
                // caught and only printed.
                smlNpsService.appContext.unregisterReceiver(cancelReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isExportDone = false;
        // Returns true both when a response arrived and when the counter ran out.
        return true;
    }

    /**
     * Starts restoring messages from the ABR backup folder.
     * @return "status\ncount\n"
     */
    public static String startAsyncMessageCreate()
    {
        NpsLogger.log(1,"AsyncMessageCreate");
        isSkipping = false;
        currentItemIndex = 0;
        // Only the existence of these marker files is checked, not their contents.
        boolean hasFreeMessage = smlModelDefine.isExistingFile(smlModelDefine.getExternalStoragePath() +
                "/_SamsungBnR_/ABR/Message/FreeMessageExist.chk");
        isSkipping = smlModelDefine.isExistingFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Message/version20.flag");
        isWarned = smlModelDefine.isExistingFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Message/RCSMeeessageExist.chk");
        String smsBulkFile = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Message/SMSBulk.bin";
        String mmsBulkFile = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Message/MMSBulk.bin";
        StringBuilder result = new StringBuilder();

        // Decryption is tried only when the version flag is absent and the backup is encrypted; a
        // failed decryption reports "2\n0\n".
        if(!isSkipping && BackupState.isBackupEncrypted() && !smlModelDefine.decryptAllEbinFiles(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Message")) {
            result.append("2\n0\n");
        } else {
            loadRequestTime();
            currentItemIndex = loadMessageCounts(smsBulkFile, mmsBulkFile);
            // For example, a zero count with none of the three marker files present deletes the
            // whole message folder and reports 2.
            if (currentItemIndex <= 0 && !hasFreeMessage &&
                    !isSkipping && !isWarned) {
                deleteBackupFiles(smlModelDefine.getExternalStoragePath()
                        + "/_SamsungBnR_/ABR/Message");
                result.append("2\n0\n");
            } else {
                if (smlNpsService.processing) {
                    byte[] version = null;

                    // Clears isSkipping when the device lacks new-message support, so the version
                    // comparison below runs only when both conditions hold.
                    if (isSkipping && !smlModelDefine.hasNewMessage(smlNpsService.appContext) ) {
                        isSkipping = false;
                    }
                    if (smlModelDefine.hasNewMessage(smlNpsService.appContext) && isSkipping) {
                        if(isSkipping){
                            NpsLogger.log(1,"Support Restore New Message");
                            // The flag file is parsed as a decimal integer, so non-numeric content
                            // throws NumberFormatException. For example, flag "20" with device
                            // version "21" turns off legacyBulkRestore; flag "22" clears
                            // isSkipping instead.
                            version = smlModelDefine.readFileBytes(smlModelDefine.getExternalStoragePath() +
                                    "/_SamsungBnR_/ABR/Message/version20.flag");
                            // the new format is used only if the backup's version is not above the device's
                            if((Integer.valueOf(new String(version)).intValue() <= Integer.valueOf(smlModelDefine.getMmsDatabaseVersion()).intValue())){
                                BackupState.legacyBulkRestore = false;
                            }else {
                                isSkipping = false;
                            }
                        }
                        // For the new format, progress is reset to 0, the bulk flags are set and
                        // the table entry at [32][1] is marked as restoring.
                        if(isSkipping){
                            updateBulkProgress(0);
                            bulkInProgress = true;
                            bulkPending = true;
                            BackupState.newMessageRestore = true;
                            BackupState.markItemRestoring(appTable[32][1]);
                            BackupState.restoringItems.add(appTable[32][1]);
                        }

                    }
                }
                // The legacy thread starts only if legacyBulkRestore is still true, so the
                // new-format branch above suppresses it.
                if (BackupState.legacyBulkRestore && currentItemIndex >= 0) {
                    new Thread(new AsyncMessageRestore(
                            hasFreeMessage, smsBulkFile, mmsBulkFile))
                            .start();
                }
                result.append("0\n");
                // The int addition runs before the string concatenation, so counts 3 and 4 give
                // "7\n", not "34\n".
                result.append( smsCount + mmsCount + "\n");
            }
        }
        return result.toString();
    }


    /**
     * Starts converting the bulk SMS/MMS files from the MDG folder.
     * @return "status\ncount\n"
     */
    public static String startAsyncConvertMessage()
    {//Bulk
        NpsLogger.log(1,"AsyncConvertMessage");
        currentItemIndex = 0;
        requestStartTime = 0L;
        endTime = 0L;
        String smsBulkPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/MDG/" + smsBulkFile;
        String mmsBulkPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/MDG/" + mmsBulkFile;
        int sms_count = 0;
        int mms_count = 0;
        StringBuilder result = new StringBuilder();
        // Without JSON message support the method returns 2 at once, before any file is read.
        if (!smlModelDefine.hasJsonMessage(smlNpsService.appContext))
        {//not support JSON Message
            NpsLogger.log(1,"not support JSON Message");
            result.append("2\n0\n");
            return result.toString();
        }

        // When convertReady is false both counts stay 0, so the result is "0\n0\n", not status 2.
        if(BackupState.convertReady) {
            updateBulkProgress(0);
            File fp = new File(smsBulkPath);
            // File.length returns 0 for a missing file, so a missing file counts as empty. A
            // non-empty path that is not a regular file only logs.
            if (fp.length() <= 0L)
            {
                sms_count = 0;
            }else if(fp.isFile()) {
                sms_count = loadBulkSms(smsBulkPath);
            }else{
                NpsLogger.log(1,"BulkSMS File Nothing");

            }

            fp = new File(mmsBulkPath);
            if (fp.length() <= 0L)
            {
                mms_count = 0;
            }else if(fp.isFile()) {
                mms_count = loadBulkMms(mmsBulkPath);
            } else{
                NpsLogger.log(1,"BulkMMS File Nothing");
            }

            currentItemIndex = sms_count+mms_count;
            // With a zero total, both bulk files are deleted before reporting 2.
            if (sms_count+mms_count == 0)
            {
                NpsLogger.log(1,"AsyncConvertMessage sms_count + mms_count Zero");
                deleteBackupFiles( smsBulkPath );
                deleteBackupFiles(mmsBulkPath);
                result.append("2\n0\n");
                return result.toString();
            }

            // The app-ops mode is changed only when it is not 0. It is set back with false right
            // after the thread starts, not after the restore finishes.
            AppOpsManager appOps = getMessagePermission();
            if (getMessageMode(appOps) != 0)
            {
                setMessageMode(appOps, true);
            }
            if ((sms_count+mms_count) > 0)
            {
                new Thread(new AsyncJsonRestore()).start();
            }
            setMessageMode(appOps, false);
            resetAsyncDb(smlNpsService.appContext, 13);

        }else{
            NpsLogger.log(1,"Already AsyncConvertMessage ing...");
        }


        result.append("0\n");
        result.append(sms_count+mms_count + "\n");
        return result.toString();
    }

    public static int createBulkSmsMessages(String filePath)
    {//Bulk SMS Create
        NpsLogger.log(1,"newBulkSMSCreate");


        // The bytes are decoded with the platform default charset before being parsed as XML.
        byte[] fileByte = smlModelDefine.readFileBytes(filePath);
        String xmlStr = new String(fileByte);

        ArrayList smsMsgArray = MessageBackup.parseSmsXml(xmlStr);

        // An empty or null parse result skips the insert, but the reset, wait and folder delete
        // still run.
        if (smsMsgArray != null && !smsMsgArray.isEmpty() ) {
            MessageBackup.insertSmsMessages(smsMsgArray, smsCount);
        }

        resetAsyncDb(smlNpsService.appContext, 13);
        try {
            // The database reset is followed by a fixed 8-second pause before the message folder
            // is deleted; the method always returns 1.
            Thread.sleep(8000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        deleteBackupFiles(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Message");
        NpsLogger.log(1,"newBulkSMSCreate Finish");
        return 1;
    }

    /**
     * Mirrors createBulkSmsMessages for MMS: parse, insert if non-empty, reset, pause 8 seconds,
     * delete the folder, return 1.
     */
    public static int createBulkMmsMessages(String filePath)
    {
        NpsLogger.log(1,"newBulkMMSCreate");

        byte[] fileByte = smlModelDefine.readFileBytes(filePath);
        String xmlStr = new String(fileByte);

        ArrayList mmsMsgArray = MessageBackup.parseMmsXml(xmlStr);

        if (mmsMsgArray != null && !mmsMsgArray.isEmpty() ) {
            MessageBackup.insertMmsMessages(mmsMsgArray, mmsCount);
        }

        resetAsyncDb(smlNpsService.appContext, 13);
        try {
            Thread.sleep(8000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        deleteBackupFiles(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Message");
        NpsLogger.log(1,"newBulkMMSCreate Finish");
        return 1;
    }

    /**
     * Starts creating SMS messages from the given bulk file.
     * @return "status\ncount\n"
     */
    public static String startAsyncBulkSmsCreate(String filePath)
    {//Bulk SMS Create
        StringBuilder result = new StringBuilder();
        NpsLogger.log(1,"AsyncBulkSMSCreate");


        File fp = new File(filePath);
        // A zero-length or missing file is deleted and reported as "2\n0\n".
        if (fp.length() <= 0L)
        {
            NpsLogger.log(1,"AsyncBulkSMSCreate File size Zero");
            BackupFileChecker.deleteBackupFiles(filePath);
            result.append("2\n0\n");
        }else if(fp.isFile()) {

            // This local hides the static smsCount field, so the static value is left unchanged.
            int smsCount = BackupFileChecker.loadBulkSms(filePath);

            if (smsCount == 0)
            {
                NpsLogger.log(1,"AsyncBulkSMSCreate sms_count Zero");
                BackupFileChecker.deleteBackupFiles(filePath);
                result.append("2\n0\n");
            }else {

                //SMS message read and then create
                if (!bulkInProgress)
                    new Thread(new AsyncBulkSmsRestore(filePath)).start();
                // Status 0 and the count are reported even when bulkInProgress blocked the new
                // thread from starting.
                result.append("0\n");
                result.append(smsCount);
                result.append("\n");
            }
        }else{
            // Reached when the path has a nonzero length but is not a regular file, such as a
            // directory.
            NpsLogger.log(1,"AsyncBulkSMSCreate File Nothing");
            result.append("2\n0\n");
        }

        return result.toString();
    }



}
