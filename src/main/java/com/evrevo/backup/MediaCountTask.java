/*
 * Counts the media selected for backup, signals that the count is ready, then runs the media
 * backup and records its result. The bits of BackupState.mediaSelection pick a category, whose
 * list is collected into a MediaLists object and added to mediaTotalCount. Threads waiting on
 * mediaCountLock are released before the backup starts, and mediaBackupDone is set last.
 */
package com.evrevo.backup;

import com.evrevo.NpsLogger;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;

final class MediaCountTask implements Runnable {
    MediaCountTask() {
    }

    @Override
    public void run() {
        smlModelDefine.makeDirectories(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/");
        MediaLists ml = new MediaLists();
        smlModelDefine.boostCpu("UP");
        // The else-if chain counts only the lowest set bit. A selection of 12 (bits 4 and 8)
        // collects and counts music only, and a selection with none of bits 1 to 16 adds nothing.
        if ((BackupState.mediaSelection & 1) == 1) {
            if (MediaCollector.collectDocuments(ml) == 0) {
                if (ml.documentList.size() > 0) {
                    // mediaTotalCount is added to, not reset, so any total it already held is
                    // kept.
                    BackupState.mediaTotalCount += ml.documentList.size();
                }
                NpsLogger.log(1, "backup mediaTotalCount 1 : " + BackupState.mediaTotalCount);
            }
        } else if ((BackupState.mediaSelection & 2) == 2) {
            if (MediaCollector.collectVoiceMemos(ml) == 0) {
                if (ml.voiceMemoList.size() > 0) {
                    BackupState.mediaTotalCount += ml.voiceMemoList.size();
                }
                NpsLogger.log(1, "backup mediaTotalCount 2 : " + BackupState.mediaTotalCount);
            }
        } else if ((BackupState.mediaSelection & 4) == 4) {
            if (MediaCollector.collectMediaFiles(ml, "Music") == 0) {
                if (ml.musicList.size() > 0) {
                    BackupState.mediaTotalCount += ml.musicList.size();
                }
                NpsLogger.log(1, "backup mediaTotalCount 3 : " + BackupState.mediaTotalCount);
            }
        } else if ((BackupState.mediaSelection & 8) == 8) {
            if (MediaCollector.collectMediaFiles(ml, "Photo") == 0) {
                if (ml.photoList.size() > 0) {
                    BackupState.mediaTotalCount += ml.photoList.size();
                }
                NpsLogger.log(1, "backup mediaTotalCount 4 : " + BackupState.mediaTotalCount);
            }
        } else if ((BackupState.mediaSelection & 16) == 16 && MediaCollector.collectMediaFiles(ml, "Video") == 0) {
            if (ml.videoList.size() > 0) {
                BackupState.mediaTotalCount += ml.videoList.size();
            }
            NpsLogger.log(1, "backup mediaTotalCount 5 : " + BackupState.mediaTotalCount);
        }
        NpsLogger.log(1, "backup mediaTotalCount : " + BackupState.mediaTotalCount);
        // wake up threads waiting for the media count
        synchronized (BackupState.mediaCountLock) {
            BackupState.mediaCountReady = true;
            BackupState.mediaCountLock.notifyAll();
        }
        // The MediaLists filled above is passed on. A negative return counts as failure (result
        // 1), and zero or above as success (result 0); the storage root is reported as changed in
        // both cases.
        int ret = BackupState.backupMedia(ml);
        if (ret < 0) {
            smlModelDefine.notifyMtpObjectChange(smlNpsService.appContext, smlModelDefine.OBJECT_PROP_CHANGED_CODE, smlModelDefine.getExternalStoragePath());
            BackupState.onMediaBackupFailed();
            BackupState.mediaBackupResult = 1;
        } else {
            smlModelDefine.notifyMtpObjectChange(smlNpsService.appContext, smlModelDefine.OBJECT_PROP_CHANGED_CODE, smlModelDefine.getExternalStoragePath());
            BackupState.onMediaBackupSucceeded();
            BackupState.mediaBackupResult = 0;
        }
        BackupState.mediaBackupDone = true;
    }
}
