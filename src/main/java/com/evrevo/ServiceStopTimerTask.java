package com.evrevo;

import com.evrevo.backup.BackupFileChecker;

import java.util.TimerTask;

/**
 * Boot-time run: restores the bulk items left from an interrupted run, then stops the service
 * once nothing is left to do.
 */
class ServiceStopTimerTask extends TimerTask {
    final smlNpsService service;

    ServiceStopTimerTask(smlNpsService service) {
        this.service = service;
    }

    @Override
    public void run() {
        BackupFileChecker.restoreRemainBulk();
        BackupFileChecker.stopServiceIfIdle();
    }
}
