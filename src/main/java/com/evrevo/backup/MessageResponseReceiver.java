/*
 * Copies the fields of the message-restore response broadcast into BackupState. When the reply's
 * SOURCE matches, it stops the RCSMessage timer and raises freeMessageResponded and isExportDone.
 * AsyncMessageRestore checks freeMessageResponded before its final cleanup.
 */
package com.evrevo.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrevo.NpsLogger;

final class MessageResponseReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NpsLogger.log(1, "intent : " + intent.getAction());
        if ("com.samsung.android.intent.action.RESPONSE_RESTORE_MESSAGE".equals(intent.getAction())) {
            NpsLogger.log(2, "com.samsung.android.intent.action.RESPONSE_RESTORE_MESSAGE");
            // Missing extras fall back to -1 for RESULT and ERR_CODE and to 0 for REQ_SIZE, so -1
            // can mean that no value was sent.
            BackupState.messageResult = intent.getIntExtra("RESULT", -1);
            BackupState.messageErrorCode = intent.getIntExtra("ERR_CODE", -1);
            BackupState.messageReqSize = intent.getIntExtra("REQ_SIZE", 0);
            BackupState.messageSource = intent.getStringExtra("SOURCE");
            NpsLogger.log(2, "FreeMessage result:" + BackupState.messageResult);
            NpsLogger.log(2, "FreeMessage error code:" + BackupState.messageErrorCode);
            NpsLogger.log(4, "FreeMessage request size:" + BackupState.messageReqSize);
            NpsLogger.log(4, "FreeMessage soruce:" + BackupState.messageSource);
            if ("Kies".equals(BackupState.messageSource)) {
                // backupTask can be null here, so the timer is stopped only when it exists.
                if (BackupFileChecker.backupTask != null) {
                    BackupFileChecker.backupTask.stopTimer("RCSMessage");
                }

                BackupState.freeMessageResponded = true;
                BackupFileChecker.isExportDone = true;
            }
        }
    }
}
