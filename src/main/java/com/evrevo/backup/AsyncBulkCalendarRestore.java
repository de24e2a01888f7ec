/*
 * Imports the schedule at one path on a worker thread. If that throws, it logs the error and
 * deletes the backup files at the path.
 */
package com.evrevo.backup;

import com.evrevo.NpsLogger;

final class AsyncBulkCalendarRestore implements Runnable {
    final String path;

    AsyncBulkCalendarRestore(String path) {
        this.path = path;
    }

    @Override
    public void run() {
        try {
            BackupFileChecker.asyncImportSchedule(path);
        } catch (Exception e) {
            e.printStackTrace();
            NpsLogger.log(1, "AsyncBulkCalendarCreate Thread error " + e);
            try {
                // An interrupt only cuts this wait short, and deletion still follows.
                Thread.sleep(8000);
            } catch (InterruptedException ex) {
                e.printStackTrace();
            }

            BackupFileChecker.deleteBackupFiles(path);
        }
    }
}
