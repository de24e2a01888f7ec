/*
 * Runs createBulkMmsMessages for one path on a worker thread. A failure is printed and logged but
 * triggers no cleanup or state reset.
 */
package com.evrevo.backup;

import com.evrevo.NpsLogger;

final class AsyncSmsQueueRestore implements Runnable {
    final String path;

    AsyncSmsQueueRestore(String path) {
        this.path = path;
    }

    @Override
    public void run() {
        try {
            BackupFileChecker.createBulkMmsMessages(path);
        } catch (Exception mmsEx) {
            mmsEx.printStackTrace();
            NpsLogger.log(1, "AsyncBulkSMSCreate Thread error " + mmsEx);
        }
    }
}
