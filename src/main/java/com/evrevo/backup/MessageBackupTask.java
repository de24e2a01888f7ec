/*
 * Backs up SMS and MMS into the Message folder under external storage and maps their read codes to
 * a result. Both reads share one counts list, which may gain an RCS message count before being
 * written as MessageInfo. Completion needs both messageStageFinished and
 * messageSecondStageFinished. This task sets the first but only reads the second, so the file list
 * and messageBackupDone wait until both are true.
 */
package com.evrevo.backup;

import com.evrevo.NpsLogger;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;

import java.util.ArrayList;

final class MessageBackupTask implements Runnable {
    MessageBackupTask() {
    }

    @Override
    public void run() {
        smlModelDefine.boostCpu("UP");
        ArrayList<String> counts = new ArrayList();
        String md_path = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Message";
        int smsRead = BackupState.readSms(counts);
        int mmsRead = BackupState.readMms(counts);
        if (!BackupState.messageThread.isInterrupted()) {
            // A 1 from either read wins over a 6 and gives result code 7, while device full gives
            // code 2. Both branches also mark the first stage finished and delete the folder.
            if (smsRead == 1 || mmsRead == 1) {
                NpsLogger.log(1, "Message Backup Fail");
                BackupState.messageStageFinished = true;
                BackupState.messageResultType = 1;
                BackupState.messageResultCode = 7;
                BackupState.messageResultCount = 0;
                BackupState.messageResultAgent = "Kies";
                smlModelDefine.deleteDirectoryRecursive(md_path + "/");
            } else if (smsRead == 6 || mmsRead == 6) {
                NpsLogger.log(1, "Message Backup Device Full");
                BackupState.messageStageFinished = true;
                BackupState.messageResultType = 1;
                BackupState.messageResultCode = 2;
                BackupState.messageResultCount = 0;
                BackupState.messageResultAgent = "Kies";
                smlModelDefine.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Message" + "/");
            } else if (smsRead == 0 || mmsRead == 0) {
                // Success needs only one read to return 0, so SMS 0 with MMS 4 still writes the
                // info files.
                NpsLogger.log(1, "Message Backup Suceess");
                if (!BackupState.messageThread.isInterrupted()) {
                    if (smlModelDefine.isRcsBackupEnabled()) {
                        // The RCS count is added only when RCS backup is enabled and the count is
                        // positive.
                        if (smlModelDefine.rcsMessageCount > 0) {
                            counts.add(String.valueOf(smlModelDefine.rcsMessageCount));
                        }
                    }
                    smlModelDefine.writePimsCountInfo(md_path, "MessageInfo", counts);
                    smlModelDefine.writeMessageTime(md_path);
                    BackupState.messageStageFinished = true;
                    // The file list is written only once the second stage has also finished, and
                    // messageBackupDone is set here only if the change notification returns 0.
                    if (BackupState.messageStageFinished && BackupState.messageSecondStageFinished) {
                        smlModelDefine.writeFileList(md_path);
                        if (smlModelDefine.notifyMtpObjectChange(smlNpsService.appContext, smlModelDefine.OBJECT_PROP_CHANGED_CODE, md_path) == 0) {
                            BackupState.messageBackupDone = true;
                        }
                    }
                }
            } else if (smsRead == 4 && mmsRead == 4) {
                // With both reads empty, the info file is still written if RCS messages exist, or
                // only the file list if free messages are present. In every case the result is
                // then recorded as empty, with code 3.
                BackupState.messageStageFinished = true;
                if (smlModelDefine.rcsMessageCount > 0 && smlModelDefine.isRcsBackupEnabled()) {
                    counts.add(String.valueOf(smlModelDefine.rcsMessageCount));
                    smlModelDefine.writePimsCountInfo(md_path, "MessageInfo", counts);
                    smlModelDefine.writeMessageTime(md_path);
                    if (BackupState.messageStageFinished && BackupState.messageSecondStageFinished) {
                        smlModelDefine.writeFileList(md_path);
                        if (smlModelDefine.notifyMtpObjectChange(smlNpsService.appContext, smlModelDefine.OBJECT_PROP_CHANGED_CODE, md_path) == 0) {
                            BackupState.messageBackupDone = true;
                        }
                    }
                } else if (smlModelDefine.isFreeMessageEnabled(smlNpsService.appContext) && smlModelDefine.hasFreeMessages(smlNpsService.appContext)) {
                    if (BackupState.messageStageFinished && BackupState.messageSecondStageFinished) {
                        smlModelDefine.writeFileList(md_path);
                        if (smlModelDefine.notifyMtpObjectChange(smlNpsService.appContext, smlModelDefine.OBJECT_PROP_CHANGED_CODE, md_path) == 0) {
                            BackupState.messageBackupDone = true;
                        }
                    }
                }
                NpsLogger.log(1, "Message Backup Empty");
                BackupState.messageResultType = 1;
                BackupState.messageResultCode = 3;
                BackupState.messageResultCount = 0;
                BackupState.messageResultAgent = "Kies";
            }
        }
        // Sets done whenever both stages are finished, even if a notification above returned
        // non-zero. An interrupted thread skips every branch, so this run does not set
        // messageStageFinished.
        if (BackupState.messageStageFinished && BackupState.messageSecondStageFinished) {
            BackupState.messageBackupDone = true;
        }
    }
}
