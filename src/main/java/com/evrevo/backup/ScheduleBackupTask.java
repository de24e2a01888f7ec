package com.evrevo.backup;

import com.evrevo.NpsLogger;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;

import java.util.ArrayList;

/**
 * Reads old, new and unsaved schedules into one list, then maps the codes: 0 success, 1 fail, 4
 * empty, 6 device full.
 */
final class ScheduleBackupTask implements Runnable {
    ScheduleBackupTask() {
    }

    @Override
    public void run() {
        smlModelDefine.boostCpu("UP");
        String sPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Schedule";
        String c_IO_path = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";
        smlModelDefine.makeDirectories(c_IO_path);
        // The flag file is written before any schedule is read.
        smlModelDefine.writeStringToFile(c_IO_path + "Schedule.flag", "1");
        ArrayList<String> smsList = new ArrayList();
        int smsOldRead = BackupState.readScheduleOld(smsList);
        int smsNewRead = BackupState.readScheduleNew(smsList);
        int smsNotSave = BackupState.readScheduleUnsaved(smsList);
        if (!BackupState.scheduleThread.isInterrupted()) {
            // Fail is checked before device full, then success, then empty.
            if (smsOldRead == 1 || smsNewRead == 1 || smsNotSave == 1) {
                NpsLogger.log(1, "Schedule Backup Fail");
                BackupState.scheduleResultType = 1;
                BackupState.scheduleResultCode = 7;
                BackupState.scheduleResultCount = 0;
                BackupState.scheduleResultAgent = "Kies";
                BackupState.scheduleBackupDone = true;
                smlModelDefine.deleteDirectoryRecursive(sPath + "/");
            } else if (smsOldRead == 6 || smsNewRead == 6 || smsNotSave == 6) {
                NpsLogger.log(1, "Schedule Backup Device Full");
                BackupState.scheduleResultType = 1;
                BackupState.scheduleResultCode = 2;
                BackupState.scheduleResultCount = 0;
                BackupState.scheduleResultAgent = "Kies";
                BackupState.scheduleBackupDone = true;
                smlModelDefine.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Schedule" + "/");
            } else if ((smsOldRead == 0 || smsNewRead == 0) && smsNotSave == 0) {
                // Success needs the unsaved read to be 0 and either the old or new read to be 0.
                // Done is set here only if notifyMtpObjectChange returns 0.
                NpsLogger.log(1, "Schedule Backup success");
                if (!BackupState.scheduleThread.isInterrupted()) {
                    smlModelDefine.writePimsCountInfo(sPath, "ScheduleInfo", smsList);
                    smlModelDefine.writeFileList(sPath);
                    if (smlModelDefine.notifyMtpObjectChange(smlNpsService.appContext, smlModelDefine.OBJECT_PROP_CHANGED_CODE, sPath) == 0) {
                        BackupState.scheduleBackupDone = true;
                    }
                }
            } else if (smsOldRead == 4 && smsNewRead == 4) {
                // Empty needs old and new both 4; the unsaved code is not checked. Interruption,
                // or codes matching no branch, leave scheduleBackupDone unset.
                NpsLogger.log(1, "Schedule Backup Empty");
                BackupState.scheduleResultType = 1;
                BackupState.scheduleResultCode = 3;
                BackupState.scheduleResultCount = 0;
                BackupState.scheduleResultAgent = "Kies";
                BackupState.scheduleBackupDone = true;
                smlModelDefine.deleteDirectoryRecursive(sPath + "/");
            }
        }
    }
}
