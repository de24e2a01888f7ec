/*
 * Runs importBigCalendar for one path on a worker thread. A failure clears bigBulkActive, resets
 * the async database and logs the error. Deleting the path's files and checking for an idle
 * service follow the pause.
 */
package com.evrevo.backup;

import com.evrevo.NpsLogger;
import com.evrevo.smlNpsService;

final class AsyncCalendarBatchRestore implements Runnable {
    final String path;

    AsyncCalendarBatchRestore(String path) {
        this.path = path;
    }

    @Override
    public void run() {
        try {
            BackupFileChecker.importBigCalendar(path);
        } catch (Exception e) {
            BackupFileChecker.bigBulkActive = false;
            BackupFileChecker.resetAsyncDb(smlNpsService.appContext, 12);
            e.printStackTrace();
            NpsLogger.log(1, "AsyncBulkCalendarCreate Thread error " + e);
            try {
                // Whether or not this sleep is interrupted, the deletion below still runs.
                Thread.sleep(8000);
            } catch (InterruptedException ex) {
                e.printStackTrace();
            }

            BackupFileChecker.deleteBackupFiles(path);
            BackupFileChecker.stopServiceIfIdle();
        }
    }
}
