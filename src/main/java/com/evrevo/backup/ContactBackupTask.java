/*
 * Backs up contacts into the Contact folder under external storage and maps three step codes to a
 * result. It writes a flag file first, then reads contacts and writes additional contact data into
 * shared counts and accounts lists. Unless the contact thread is interrupted, it either records a
 * failure, device-full or empty result and deletes the folder, or writes the count info and file
 * list on success. contactBackupDone is set at the end in every path.
 */
package com.evrevo.backup;

import com.evrevo.NpsLogger;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;

import java.util.ArrayList;

final class ContactBackupTask implements Runnable {
    /**
     * Passed unchanged to the contact read and to the old-format additional write.
     */
    final int btSetting;

    ContactBackupTask(int btSetting) {
        this.btSetting = btSetting;
    }

    @Override
    public void run() {
        smlModelDefine.boostCpu("UP");
        String sPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Contact";
        String c_IO_path = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";
        // One-element array used as an out parameter, so readContacts can store the number of new
        // contacts in it.
        int[] newContactCount = new int[]{0};
        smlModelDefine.makeDirectories(c_IO_path);
        smlModelDefine.writeStringToFile(c_IO_path + "Contact.flag", "1");
        ArrayList counts = new ArrayList();
        ArrayList accounts = new ArrayList();
        int ContactReadOldCode = BackupState.readContacts(this.btSetting, accounts, newContactCount);
        int ContactAdditionalWriteOldCode = BackupState.writeAdditionalContactsOld(counts, this.btSetting);
        int ContactAdditionalWriteNewCode = BackupState.writeAdditionalContactsNew(counts);
        if (!BackupState.contactThread.isInterrupted()) {
            // Code 1 is checked before 6, so a fail in one step and device full in another reports
            // fail, with result code 7.
            if (ContactReadOldCode == 1 || ContactAdditionalWriteNewCode == 1 || ContactAdditionalWriteOldCode == 1) {
                NpsLogger.log(1, "Contact Backup Fail");
                BackupState.contactResultType = 1;
                BackupState.contactResultCode = 7;
                BackupState.contactResultCount = 0;
                BackupState.contactResultAgent = "Kies";
                smlModelDefine.deleteDirectoryRecursive(sPath + "/");
            } else if (ContactReadOldCode == 6 || ContactAdditionalWriteNewCode == 6 || ContactAdditionalWriteOldCode == 6) {
                NpsLogger.log(1, "Contact Backup Device Full");
                BackupState.contactResultType = 1;
                BackupState.contactResultCode = 2;
                BackupState.contactResultCount = 0;
                BackupState.contactResultAgent = "Kies";
                smlModelDefine.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Contact" + "/");
            } else if ((ContactReadOldCode == 0 && ContactAdditionalWriteNewCode == 0 && ContactAdditionalWriteOldCode == 4)
                    || (ContactReadOldCode == 4 && ContactAdditionalWriteNewCode == 0 && ContactAdditionalWriteOldCode == 0)
                    || (ContactReadOldCode == 0 && ContactAdditionalWriteNewCode == 0 && ContactAdditionalWriteOldCode == 0)) {
                // Only three code sets count as success: (read, new write, old write) = (0,0,4),
                // (4,0,0) or (0,0,0). For example, (4,0,4) falls through to the empty branch
                // instead.
                NpsLogger.log(1, "Contact Backup Success");
                if (!BackupState.contactThread.isInterrupted()) {
                    smlModelDefine.writeContactCountInfo(sPath, "ContactInfo", counts, accounts);
                    // NewContactInfo is written only when readContacts reported at least one new
                    // contact.
                    if (newContactCount[0] > 0) {
                        smlModelDefine.writeAnotherContactCountInfo(sPath, "NewContactInfo", counts, accounts);
                    }
                    smlModelDefine.writeFileList(sPath);
                    if (smlModelDefine.notifyMtpObjectChange(smlNpsService.appContext, smlModelDefine.OBJECT_PROP_CHANGED_CODE, sPath) == 0) {
                        BackupState.contactBackupDone = true;
                    }
                }
            } else if (ContactReadOldCode == 4 && ContactAdditionalWriteOldCode == 4) {
                NpsLogger.log(1, "Contact Backup Empty");
                BackupState.contactResultType = 1;
                BackupState.contactResultCode = 3;
                BackupState.contactResultCount = 0;
                BackupState.contactResultAgent = "Kies";
                smlModelDefine.deleteDirectoryRecursive(sPath + "/");
            }
        }
        // Set even after interruption or after a code set that matched no branch, so waiters see
        // the task as ended in those cases too.
        BackupState.contactBackupDone = true;
    }
}
