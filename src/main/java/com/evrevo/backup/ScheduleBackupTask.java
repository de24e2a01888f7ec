/*
 * Backs up calendars, tasks and calendar groups into the Schedule folder under external storage. A
 * flag file is written first, and the three reads share one counts list that later becomes
 * ScheduleInfo. The thread's interrupt status is checked before a result is picked and again
 * before the success files are written.
 */
package com.evrevo.backup;

import com.evrevo.NpsLogger;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;

import java.util.ArrayList;

/**
 * Reads calendars, tasks and calendar groups into one list, then maps the codes: 0 success,
 * 1 fail, 4 empty, 6 device full.
 */
final class ScheduleBackupTask implements Runnable {
    ScheduleBackupTask() {
    }

    @Override
    public void run() {
        smlModelDefine.boostCpu("UP");
        String sPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Schedule";
        String c_IO_path = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";
        // The flag file is written before any read, so it exists even if every read fails.
        smlModelDefine.makeDirectories(c_IO_path);
        smlModelDefine.writeStringToFile(c_IO_path + "Schedule.flag", "1");
        ArrayList<String> counts = new ArrayList();
        // All three reads receive the same counts list, in calendar, task, group order. Codes
        // (0,0,4) match neither success nor empty, and (4,0,0) is a success.
        int calendarResult = BackupState.readCalendars(counts);
        int taskResult = BackupState.readTasks(counts);
        int groupResult = BackupState.readCalendarGroups(counts);
        if (!BackupState.scheduleThread.isInterrupted()) {
            // A 1 from any read is checked before a 6, so fail (result code 7) wins over device
            // full (code 2). Both set done before deleting the folder.
            if (calendarResult == 1 || taskResult == 1 || groupResult == 1) {
                NpsLogger.log(1, "Schedule Backup Fail");
                BackupState.scheduleResultType = 1;
                BackupState.scheduleResultCode = 7;
                BackupState.scheduleResultCount = 0;
                BackupState.scheduleResultAgent = "Kies";
                BackupState.scheduleBackupDone = true;
                smlModelDefine.deleteDirectoryRecursive(sPath + "/");
            } else if (calendarResult == 6 || taskResult == 6 || groupResult == 6) {
                NpsLogger.log(1, "Schedule Backup Device Full");
                BackupState.scheduleResultType = 1;
                BackupState.scheduleResultCode = 2;
                BackupState.scheduleResultCount = 0;
                BackupState.scheduleResultAgent = "Kies";
                BackupState.scheduleBackupDone = true;
                smlModelDefine.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Schedule" + "/");
            } else if ((calendarResult == 0 || taskResult == 0) && groupResult == 0) {
                // Success needs the group read to be 0 and the calendar or task read to be 0.
                // Done is set here only if notifyMtpObjectChange returns 0.
                NpsLogger.log(1, "Schedule Backup success");
                // This second interrupt check can skip the writes after the success branch was
                // already chosen.
                if (!BackupState.scheduleThread.isInterrupted()) {
                    smlModelDefine.writePimsCountInfo(sPath, "ScheduleInfo", counts);
                    smlModelDefine.writeFileList(sPath);
                    if (smlModelDefine.notifyMtpObjectChange(smlNpsService.appContext, smlModelDefine.OBJECT_PROP_CHANGED_CODE, sPath) == 0) {
                        BackupState.scheduleBackupDone = true;
                    }
                }
            } else if (calendarResult == 4 && taskResult == 4) {
                // Empty needs calendar and task both 4; the group code is unchecked. Interruption,
                // or codes matching no branch, leave scheduleBackupDone unset.
                NpsLogger.log(1, "Schedule Backup Empty");
                // For example, calendar 4, task 4, group 1 reports fail because fail is checked
                // first, while calendar 4, task 4, group 0 reports empty with result code 3.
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
