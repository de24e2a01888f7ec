/*
 * Runs the voice memo list build on its own thread and marks the voice memo list finished if the
 * build throws.
 */
package com.evrevo.backup;

import com.evrevo.NpsLogger;
import com.evrevo.smlModelDefine;

class VoiceMemoTask implements Runnable {
    final BackupJobRunner runner;

    VoiceMemoTask(BackupJobRunner backupJobRunner) {
        this.runner = backupJobRunner;
    }

    @Override
    public void run() {
        try {
            BackupState.buildVoiceMemoList();
        } catch (Exception e) {
            NpsLogger.log(1, "VOICEMEMOLIST_FINISH exception #####");
            BackupState.voiceMemoListFinished = true;
            e.printStackTrace();
        } finally {
            // Deletes VoiceMemoInfo.xml after the build, whether it succeeded or threw.
            smlModelDefine.deleteDirectoryRecursive(new StringBuilder(String.valueOf(smlModelDefine.getExternalStoragePath())).append("/_SamsungBnR_/ABR/VoiceMemoInfo.xml").toString());
        }
    }
}
