/*
 * Runs the music list build on its own thread and marks the music list finished if the build
 * throws.
 */
package com.evrevo.backup;

import com.evrevo.NpsLogger;
import com.evrevo.smlModelDefine;

class MusicTask implements Runnable {
    final BackupJobRunner runner;

    MusicTask(BackupJobRunner backupJobRunner) {
        this.runner = backupJobRunner;
    }

    @Override
    public void run() {
        try {
            BackupState.buildMusicList();
        } catch (Exception e) {
            NpsLogger.log(1, "MUSICFILESLIST_FINISH exception #####");
            BackupState.musicListFinished = true;
            e.printStackTrace();
        } finally {
            // Deletes MusicInfo.xml after the build, whether it succeeded or threw.
            smlModelDefine.deleteDirectoryRecursive(new StringBuilder(String.valueOf(smlModelDefine.getExternalStoragePath())).append("/_SamsungBnR_/ABR/MusicInfo.xml").toString());
        }
    }
}
