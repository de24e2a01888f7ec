/*
 * Runs the image list build on its own thread; if the build throws, it logs the exception text and
 * marks the image list finished.
 */
package com.evrevo.backup;

import com.evrevo.NpsLogger;
import com.evrevo.smlModelDefine;

class PhotoTask implements Runnable {
    final BackupJobRunner runner;

    PhotoTask(BackupJobRunner backupJobRunner) {
        this.runner = backupJobRunner;
    }

    @Override
    public void run() {
        try {
            BackupState.buildImageList();
        } catch (Exception e) {
            NpsLogger.log(1, "IMAGEFILESLIST_FINISH exception #####");
            NpsLogger.log(1, "exception : " + e.toString());
            BackupState.imageListFinished = true;
            e.printStackTrace();
        } finally {
            // Deletes PhotoInfo.xml after the build, whether it succeeded or threw.
            smlModelDefine.deleteDirectoryRecursive(new StringBuilder(String.valueOf(smlModelDefine.getExternalStoragePath())).append("/_SamsungBnR_/ABR/PhotoInfo.xml").toString());
        }
    }
}
