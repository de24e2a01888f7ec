/*
 * Restores messages in two optional stages. The first is a free-message restore prepared through
 * BackupState and awaited with waitForMessageResponse. The second is restoreMessages on the given
 * paths, run when currentItemIndex is nonzero. Each stage raises appOpsHeld and bulkPending before
 * starting. Final cleanup is gated on freeMessageResponded, which MessageResponseReceiver sets,
 * and messageRestoreDone, which the failure path here sets.
 */
package com.evrevo.backup;

import com.evrevo.NpsLogger;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;

final class AsyncMessageRestore implements Runnable {
    final boolean permitted;
    final String messagePath;
    final String backupPath;

    AsyncMessageRestore(boolean permitted, String messagePath, String backupPath) {
        this.permitted = permitted;
        this.messagePath = messagePath;
        this.backupPath = backupPath;
    }

    @Override
    public void run() {
        try {
            // Because && binds tighter than ||, this reads: not skipping, and either free messages
            // are enabled with permitted, or RCS backup is enabled with isWarned.
            if (!BackupFileChecker.isSkipping && (smlModelDefine.isFreeMessageEnabled(smlNpsService.appContext) && permitted || smlModelDefine.isRcsBackupEnabled() && BackupFileChecker.isWarned)) {
                BackupFileChecker.appOpsHeld = true;
                BackupFileChecker.bulkPending = true;
                BackupState.prepareFreeMessageRestore();
                if (BackupFileChecker.waitForMessageResponse()) {
                    NpsLogger.log(1, "AsyncRestore_FreeMessage");
                }
            }

            // A zero currentItemIndex skips the file restore entirely.
            if (BackupFileChecker.currentItemIndex != 0) {
                BackupFileChecker.appOpsHeld = true;
                BackupFileChecker.bulkPending = true;
                if (BackupFileChecker.restoreMessages(messagePath, backupPath) == 0) {
                    NpsLogger.log(1, "AsyncMessageCreate OK");
                }
            }
        } catch (Exception e) {
            BackupState.messageError = true;
            BackupState.messageRestoreDone = true;
            BackupFileChecker.resetAsyncDb(smlNpsService.appContext, 13);
            e.printStackTrace();
            NpsLogger.log(1, "AsyncMessageCreate Thread error " + e);
            try {
                Thread.sleep(8000);
            } catch (InterruptedException ex) {
                e.printStackTrace();
            }

            // Failure has just set messageRestoreDone, so this deletion depends only on whether
            // the response had already arrived.
            if ((BackupState.freeMessageResponded && BackupState.messageRestoreDone)) {
                BackupFileChecker.deleteBackupFiles(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Message");
            }
            // The finally block still runs after this return, so the gated cleanup below can also
            // apply on failure.
            return;
        } finally {
            // When both flags hold, each inner block tests its own condition, so either block,
            // both or neither may run.
            if (BackupState.freeMessageResponded && BackupState.messageRestoreDone) {
                if (!smlModelDefine.hasJsonMessage(smlNpsService.appContext)) {
                    BackupFileChecker.deleteBackupFiles(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Message");
                    BackupFileChecker.appOpsHeld = false;
                    BackupFileChecker.bulkPending = false;
                    BackupState.finishRestoreStep();
                }

                if (BackupFileChecker.currentItemIndex == 0) {
                    BackupFileChecker.deleteBackupFiles(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Message");
                    BackupFileChecker.appOpsHeld = false;
                    BackupFileChecker.bulkPending = false;
                    BackupState.finishRestoreStep();
                }
                BackupFileChecker.stopServiceIfIdle();
                NpsLogger.log(1, "AsyncMessage FINISH");
            }
        }
    }
}
