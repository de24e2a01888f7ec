/*
 * Runs createBulkTaskAsync for one path on a worker thread. On failure it logs the error, pauses
 * about eight seconds and deletes the backup files at the path, without touching shared flags or
 * the service.
 */
package com.evrevo.backup;

import com.evrevo.NpsLogger;

final class AsyncTaskBatchRestore implements Runnable {
    final String path;

    AsyncTaskBatchRestore(String path) {
        this.path = path;
    }

    @Override
    public void run() {
        try {
            BackupFileChecker.createBulkTaskAsync(path);
        } catch (Exception taskEx) {
            taskEx.printStackTrace();
            NpsLogger.log(1, "AsyncBulkTaskCreate Thread error " + taskEx);
            try {
                Thread.sleep(8000);
            } catch (InterruptedException ex) {
                taskEx.printStackTrace();
            }

            BackupFileChecker.deleteBackupFiles(path);
        }
    }
}
