/*
 * Runs the whole calendar restore through runBulkThreads while holding the bigBulkActive and
 * cancelled flags. It always ends by removing the Schedule staging directory, dropping both flags
 * and calling finishRestoreStep. calendarRestoreDone is set when runBulkThreads returns 0 or
 * throws, and any other return leaves it as it was.
 */
package com.evrevo.backup;

import com.evrevo.NpsLogger;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;

final class AsyncCalendarRestore implements Runnable {
    final String dataPath;
    final String listPath;
    final String backupPath;

    AsyncCalendarRestore(String dataPath, String listPath, String backupPath) {
        this.dataPath = dataPath;
        this.listPath = listPath;
        this.backupPath = backupPath;
    }

    @Override
    public void run() {
        try {
            // Both flags are raised before the bulk threads start and are lowered only in the
            // finally block.
            BackupFileChecker.bigBulkActive = true;
            BackupFileChecker.cancelled = true;
            if (BackupFileChecker.runBulkThreads(dataPath, listPath, backupPath) == 0) {
                BackupState.calendarRestoreDone = true;
            }
        } catch (Exception e) {
            BackupState.calendarRestoreDone = true;
            BackupFileChecker.clearCalendarIdMap();
            BackupFileChecker.resetAsyncDb(smlNpsService.appContext, 12);
            e.printStackTrace();
            NpsLogger.log(1, "AsyncBulkCalendarCreate Thread error " + e);
            try {
                Thread.sleep(8000);
            } catch (InterruptedException ex) {
                e.printStackTrace();
                // The finally block still runs after this return, so cleanup happens even when the
                // sleep is interrupted.
                return;
            }
        } finally {
            smlModelDefine.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Schedule");
            BackupFileChecker.bigBulkActive = false;
            BackupFileChecker.cancelled = false;
            BackupFileChecker.stopServiceIfIdle();
            NpsLogger.log(1, "Calendar Finish!!!");
            BackupState.finishRestoreStep();
        }
    }
}
