/*
 * Imports message backups from the MDG directory and encrypts each resulting JSON file into the
 * ABR MMS directory. It then starts a timeout and broadcasts a restore request that points at that
 * directory. SMS and MMS are handled in turn, and each is encrypted only when its import succeeded
 * and its JSON file exists. appOpsHeld and bulkPending are raised at the start. The failure path
 * lowers them and marks jsonRestoreFinished, while the success path leaves them raised when run
 * returns.
 */
package com.evrevo.backup;

import com.evrevo.NpsLogger;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;
import com.evrevo.xml.BackupAppTable;

import java.io.File;

final class AsyncJsonRestore implements Runnable {
    @Override
    public void run() {
        try {
            BackupState.jsonRestoreFinished = false;
            BackupFileChecker.appOpsHeld = true;
            BackupFileChecker.bulkPending = true;
            NpsLogger.log(1, "Support Restore Json parser");
            String mdgBase = smlModelDefine.getExternalStoragePath();
            String mmsBase = smlModelDefine.getExternalStoragePath();
            String mdgDir = mdgBase + "/_SamsungBnR_/MDG/";
            String mmsDir = mmsBase + "/_SamsungBnR_/ABR/MMS/";
            String smsJson = mdgDir + "sms_restore.json";
            String mmsJson = mdgDir + "mms_restore.json";
            String smsBackup = mmsDir + "sms_restore.bk";
            String mmsBackup = mmsDir + "mms_restore.bk";

            // Stale outputs are removed first, so a file left from an earlier run cannot pass the
            // existence checks below and be encrypted again.
            smlModelDefine.deleteFile(smsJson);
            smlModelDefine.deleteFile(mmsJson);
            smlModelDefine.deleteFile(smsBackup);
            smlModelDefine.deleteFile(mmsBackup);

            boolean parsed = MessageBackup.importSmsBulk(mdgDir);
            if (parsed) {
                NpsLogger.log(1, "Success paser Json SMS");
                if (smlModelDefine.isFileExist(smsJson)) {
                    // encryptJsonFile needs the target directory to exist.
                    if (!new File(mmsDir).isDirectory()) {
                        smlModelDefine.makeDirectories(mmsDir);
                    }

                    NpsLogger.log(1, "sms_restore.json exist");
                    smlModelDefine.encryptJsonFile(smsJson, smsBackup);
                }
            } else {
                NpsLogger.log(1, "Fail paser Json SMS");
            }

            // The MMS import runs whether or not the SMS import succeeded.
            parsed = MessageBackup.importMmsBulk(mdgDir);
            if (parsed) {
                NpsLogger.log(1, "Success paser Json MMS");
                if (smlModelDefine.isFileExist(mmsJson)) {
                    if (!new File(mmsDir).isDirectory()) {
                        smlModelDefine.makeDirectories(mmsDir);
                    }

                    NpsLogger.log(1, "mms_restore.json exist");
                    smlModelDefine.encryptJsonFile(mmsJson, mmsBackup);
                }
            } else {
                NpsLogger.log(1, "Fail paser Json MMS");
            }

            // ten minutes per thousand messages, plus ten minutes
            long baseTimeout = BackupFileChecker.currentItemIndex / 1000 * 600000L;
            // With currentItemIndex 2000 the base is 2 * 600000 = 1,200,000 ms, so the timer gets
            // 1,800,000 ms, which is thirty minutes.
            long timeout = baseTimeout + 600000;
            BackupFileChecker.backupTask.startTimer("JsonMessage", timeout, false);
            // The timer is started before this broadcast, so it is already running when the
            // request carrying the directory, the temporary key and the source tag goes out.
            BackupState.sendRestoreIntent("com.samsung.android.intent.action.REQUEST_RESTORE_MESSAGE_FILE", mmsDir, smlModelDefine.getLibCryptionkeyTmp(), "Kies", 0, BackupAppTable.appTable[32][1]);
        } catch (Exception e) {
            e.printStackTrace();
            BackupFileChecker.resetAsyncDb(smlNpsService.appContext, 13);
            BackupState.jsonRestoreFinished = true;
            BackupFileChecker.appOpsHeld = false;
            BackupFileChecker.bulkPending = false;
        } finally {
            // stopServiceIfIdle runs on both paths, and on failure it runs after the flags have
            // been lowered.
            BackupFileChecker.stopServiceIfIdle();
        }
    }
}
