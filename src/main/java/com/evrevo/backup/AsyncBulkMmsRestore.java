/*
 * Runs createBulkMms for one path on a worker thread, and a successful run does nothing more here.
 * When it throws, bulkPending is cleared, the async database is reset and the error is logged.
 * After an eight-second pause the path's files are deleted and the service is stopped if idle.
 */
package com.evrevo.backup;

import com.evrevo.NpsLogger;
import com.evrevo.smlNpsService;

final class AsyncBulkMmsRestore implements Runnable {
    final String path;

    AsyncBulkMmsRestore(String path) {
        this.path = path;
    }

    @Override
    public void run() {
        try {
            BackupFileChecker.createBulkMms(path);
        } catch (Exception mmsEx) {
            BackupFileChecker.bulkPending = false;
            BackupFileChecker.resetAsyncDb(smlNpsService.appContext, 13);
            mmsEx.printStackTrace();
            NpsLogger.log(1, "AsyncBulkMMSCreate Thread error " + mmsEx);
            try {
                Thread.sleep(8000);
            } catch (InterruptedException ex) {
                mmsEx.printStackTrace();
            }

            BackupFileChecker.deleteBackupFiles(path);
            BackupFileChecker.stopServiceIfIdle();
        }
    }
}
