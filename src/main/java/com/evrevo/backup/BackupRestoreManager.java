package com.evrevo.backup;

import java.util.ArrayList;

import com.evrevo.NpsLogger;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;
import com.evrevo.xml.BackupAppTable;

/**
 * State shared by the service, its broadcast receivers and the backup/restore work: the reply
 * that an app's broadcast leaves for the PC, the finish flags of the app backups, and helpers.
 */
public class BackupRestoreManager {
    public static int operationState;

    // Reply for the PC: responseBytes is valid once responseReady is 1.
    public static byte[] responseBytes;
    public static final byte[] successBytes = { 0, 0 };
    public static int responseReady;
    public static int headerSize;
    public static int errorStatus;

    public static boolean messageBackupDone, messageRestoreDone, emailBackupDone, emailRestoreDone,
            radioBackupDone, radioRestoreDone, miniDiaryBackupDone, miniDiaryRestoreDone;
    public static boolean sMemo2Restored;
    public static boolean calendarFlag, taskFlag;

    /**
     * Interrupts the contact, message and schedule backup threads; each of them checks its
     * interrupt flag and stops.
     */
    public static void stopAll() {
        Thread[] threads = { BackupState.contactThread, BackupState.messageThread, BackupState.scheduleThread };
        for (Thread t : threads) {
            if (t != null && t.isAlive()) {
                t.interrupt();
            }
        }
    }

    public static void compressMessages() {
        compress("Message");
    }

    public static void compressEmail() {
        compress("Email");
    }

    public static void compressNetwork() {
        compress("Radio");
    }

    public static void compressMiniDiary() {
        compress("MiniDiary");
    }

    /**
     * Packs the app's folder next to the e-mail backup file (the app table's "Email" row) into
     * name + ".bk". A missing folder makes no file.
     */
    private static void compress(String name) {
        String folder = null;
        for (String[] row : BackupAppTable.appTable) {
            if ("Email".equals(row[0])) {
                String path = row[7].replace('\\', '/');
                folder = smlModelDefine.getExternalStoragePath() + path.substring(0, path.lastIndexOf('/') + 1);
            }
        }
        NpsLogger.log(1, "compress " + name);
        smlModelDefine.zipAndRemoveSource(folder + name, folder, name + ".bk");
    }

    /**
     * Data size in bytes of the installed package, 0 when it cannot be read.
     */
    public static long getBackupSize(String packageName) {
        ApplicationItem item = new ApplicationItem(new CategoryCollector(smlNpsService.appContext, new ArrayList()));
        return item.getDataSize(packageName);
    }
}
