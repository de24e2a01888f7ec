/*
 * Runs createBulkSmsMessages for one path on a worker thread. An exception is only printed and
 * logged, with no flags reset and no files removed.
 */
package com.evrevo.backup;

import com.evrevo.NpsLogger;

final class AsyncSmsBatchRestore implements Runnable {
    final String path;

    AsyncSmsBatchRestore(String path) {
        this.path = path;
    }

    @Override
    public void run() {
        try {
            BackupFileChecker.createBulkSmsMessages(path);
        } catch (Exception smsEx) {
            smsEx.printStackTrace();
            NpsLogger.log(1, "AsyncBulkSMSCreate Thread error " + smsEx);
        }
    }
}
