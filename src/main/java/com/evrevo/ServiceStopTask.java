package com.evrevo;

import android.content.Context;

import com.evrevo.backup.BackupFileChecker;

import java.util.TimerTask;

/**
 * Runs after the "Start Async Create" message has started the service: restores the leftover
 * bulk items, then stops the service once nothing is left to do.
 */
class ServiceStopTask extends TimerTask {
    final smlNpsReceiver receiver;
    final Context context;

    ServiceStopTask(smlNpsReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void run() {
        BackupFileChecker.restoreRemainBulk();
        BackupFileChecker.stopServiceIfIdle();
    }
}
