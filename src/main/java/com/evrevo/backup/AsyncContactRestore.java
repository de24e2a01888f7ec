/*
 * Restores contacts and groups from the given lists through runBulkContactRestore while
 * bulkInProgress is held. contactRestoreDone becomes true on a 0 return or on an exception. The
 * finally block then removes the Contact staging directory, clears the flag, checks whether the
 * service can stop and calls finishRestoreStep.
 */
package com.evrevo.backup;

import com.evrevo.NpsLogger;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;

import java.util.ArrayList;

final class AsyncContactRestore implements Runnable {
    final String filePath;
    final String backupPath;
    final ArrayList contactList;
    final ArrayList groupList;

    AsyncContactRestore(String filePath, String backupPath, ArrayList contactList, ArrayList groupList) {
        this.filePath = filePath;
        this.backupPath = backupPath;
        this.contactList = contactList;
        this.groupList = groupList;
    }

    @Override
    public void run() {
        try {
            BackupFileChecker.bulkInProgress = true;
            // A nonzero return leaves contactRestoreDone untouched, because only 0 counts as
            // success here.
            if (BackupFileChecker.runBulkContactRestore(filePath, backupPath, contactList, groupList) == 0) {
                BackupState.contactRestoreDone = true;
            }
        } catch (Exception e) {
            BackupState.contactRestoreDone = true;
            BackupFileChecker.clearContactIdMap();
            BackupFileChecker.resetAsyncDb(smlNpsService.appContext, 11);
            e.printStackTrace();
            NpsLogger.log(1, "AsyncBulkContactCreate Thread error " + e);
            try {
                Thread.sleep(8000);
            } catch (InterruptedException ex) {
                e.printStackTrace();
                // Returning here still runs finally, so the staging directory is deleted and
                // finishRestoreStep is called.
                return;
            }
        } finally {
            smlModelDefine.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Contact");
            BackupFileChecker.bulkInProgress = false;
            BackupFileChecker.stopServiceIfIdle();
            NpsLogger.log(1, "Contact Finish!!!");
            BackupState.finishRestoreStep();
        }
    }
}
