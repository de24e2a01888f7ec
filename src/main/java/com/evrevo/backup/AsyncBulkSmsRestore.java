/*
 * Runs createBulkSms for one path on a worker thread, and only a failure triggers work here.
 * appOpsHeld is cleared and the async database is reset. After a pause that an interrupt merely
 * shortens, the path's backup files are deleted and an idle service is stopped.
 */
package com.evrevo.backup;

import com.evrevo.NpsLogger;
import com.evrevo.smlNpsService;

final class AsyncBulkSmsRestore implements Runnable {
    final String path;

    AsyncBulkSmsRestore(String path) {
        this.path = path;
    }

    @Override
    public void run() {
        try {
            BackupFileChecker.createBulkSms(path);
        } catch (Exception e) {
            BackupFileChecker.appOpsHeld = false;
            BackupFileChecker.resetAsyncDb(smlNpsService.appContext, 13);
            e.printStackTrace();
            NpsLogger.log(1, "AsyncBulkSMSCreate Thread error " + e);
            try {
                Thread.sleep(8000);
            } catch (InterruptedException ex) {
                e.printStackTrace();
            }

            BackupFileChecker.deleteBackupFiles(path);
            BackupFileChecker.stopServiceIfIdle();
        }
    }
}
