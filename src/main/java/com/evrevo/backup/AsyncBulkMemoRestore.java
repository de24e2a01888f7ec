/*
 * Runs the bulk memo import for one path on a worker thread. On any exception it clears isAborted,
 * resets the async database and logs the error. After a pause it deletes the path's backup files
 * and stops the service if idle.
 */
package com.evrevo.backup;

import com.evrevo.NpsLogger;
import com.evrevo.smlNpsService;

final class AsyncBulkMemoRestore implements Runnable {
    final String path;

    AsyncBulkMemoRestore(String path) {
        this.path = path;
    }

    @Override
    public void run() {
        try {
            BackupFileChecker.bulkMemoCreate(path);
        } catch (Exception e) {
            BackupFileChecker.isAborted = false;
            BackupFileChecker.resetAsyncDb(smlNpsService.appContext, 15);
            e.printStackTrace();
            NpsLogger.log(1, "AsyncBulkMemoCreate Thread error " + e);
            try {
                // An interrupt only shortens this pause, and cleanup continues below.
                Thread.sleep(8000);
            } catch (InterruptedException ex) {
                e.printStackTrace();
            }

            BackupFileChecker.deleteBackupFiles(path);
            BackupFileChecker.stopServiceIfIdle();
        }
    }
}
