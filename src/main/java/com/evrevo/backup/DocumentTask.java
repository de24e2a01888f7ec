/*
 * Runs the document list build on its own thread and marks the document list finished if the build
 * throws.
 */
package com.evrevo.backup;

import com.evrevo.NpsLogger;
import com.evrevo.smlModelDefine;

class DocumentTask implements Runnable {
    final BackupJobRunner runner;

    DocumentTask(BackupJobRunner backupJobRunner) {
        this.runner = backupJobRunner;
    }

    @Override
    public void run() {
        try {
            BackupState.buildDocumentList();
        } catch (Exception e) {
            NpsLogger.log(1, "DOCUMENT_FINISH exception #####");
            BackupState.documentListFinished = true;
            e.printStackTrace();
        } finally {
            // Removes DocumentInfo.xml whether the build returned or threw.
            smlModelDefine.deleteDirectoryRecursive(new StringBuilder(String.valueOf(smlModelDefine.getExternalStoragePath())).append("/_SamsungBnR_/ABR/DocumentInfo.xml").toString());
        }
    }
}
