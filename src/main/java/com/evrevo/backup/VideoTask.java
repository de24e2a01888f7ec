/*
 * Runs the video list build on its own thread and marks the video list finished if the build
 * throws.
 */
package com.evrevo.backup;

import com.evrevo.NpsLogger;
import com.evrevo.smlModelDefine;

class VideoTask implements Runnable {
    final BackupJobRunner runner;

    VideoTask(BackupJobRunner backupJobRunner) {
        this.runner = backupJobRunner;
    }

    @Override
    public void run() {
        try {
            BackupState.buildVideoList();
        } catch (Exception e) {
            NpsLogger.log(1, "VIDEOFILESLIST_FINISH exception #####");
            BackupState.videoListFinished = true;
            e.printStackTrace();
        } finally {
            // Deletes VideoInfo.xml after the build, whether it succeeded or threw.
            smlModelDefine.deleteDirectoryRecursive(new StringBuilder(String.valueOf(smlModelDefine.getExternalStoragePath())).append("/_SamsungBnR_/ABR/VideoInfo.xml").toString());
        }
    }
}
