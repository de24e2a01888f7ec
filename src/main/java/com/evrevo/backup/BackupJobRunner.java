/*
 * Builds the media file lists for a backup on parallel threads and then finalises the backup.
 * After a fixed pause and a media scan request, it starts one thread per category whose finished
 * flag in BackupState is still false and waits for all of them. It then reports the storage root
 * as changed, checks for remaining bulk files, finishes the backup database and clears the
 * media-list running flag. When backups are disabled, only the scan request and the flag logging
 * happen.
 */
package com.evrevo.backup;

import android.database.sqlite.SQLiteDatabase;

import com.evrevo.ContactStore;
import com.evrevo.NpsLogger;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;

final class BackupJobRunner implements Runnable {
    BackupJobRunner() {
    }

    @Override
    public void run() {
        Thread mediabThread = null;
        try {
            // An interrupted pause is only logged, and the scan request still follows.
            Thread.sleep(4000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        smlModelDefine.triggerMediaScan(smlNpsService.appContext);
        NpsLogger.log(1, "MUSICFILESLIST_FINISH : " + BackupState.musicListFinished);
        NpsLogger.log(1, "IMAGEFILESLIST_FINISH : " + BackupState.imageListFinished);
        NpsLogger.log(1, "VIDEOFILESLIST_FINISH : " + BackupState.videoListFinished);
        NpsLogger.log(1, "VOICEMEMOLIST_FINISH : " + BackupState.voiceMemoListFinished);
        NpsLogger.log(1, "DOCUMENT_FINISH : " + BackupState.documentListFinished);
        if (ContactStore.isBackupEnabled()) {
            Thread docbThread = null;
            // A category already marked finished gets no thread, and its variable stays null so
            // the join step skips it.
            if (!BackupState.documentListFinished) {
                docbThread = new Thread(new DocumentTask(this));
                docbThread.start();
            }
            Thread musicbThread = null;
            if (!BackupState.musicListFinished) {
                musicbThread = new Thread(new MusicTask(this));
                musicbThread.start();
            }
            Thread photobThread = null;
            if (!BackupState.imageListFinished) {
                photobThread = new Thread(new PhotoTask(this));
                photobThread.start();
            }
            Thread videobThread = null;
            if (!BackupState.videoListFinished) {
                videobThread = new Thread(new VideoTask(this));
                videobThread.start();
            }
            if (!BackupState.voiceMemoListFinished) {
                mediabThread = new Thread(new VoiceMemoTask(this));
                mediabThread.start();
            }
            try {
                // Joins run in a fixed order, but the block only ends once every started thread
                // has ended. An InterruptedException stops the remaining joins, and the finishing
                // steps below still run.
                if (docbThread != null) {
                    docbThread.join();
                    NpsLogger.log(1, "DocFileThread Join");
                }
                if (musicbThread != null) {
                    musicbThread.join();
                    NpsLogger.log(1, "MusicFileThread Join");
                }
                if (photobThread != null) {
                    photobThread.join();
                    NpsLogger.log(1, "ImageFileThread Join");
                }
                if (videobThread != null) {
                    videobThread.join();
                    NpsLogger.log(1, "VideoFileThread Join");
                }
                if (mediabThread != null) {
                    mediabThread.join();
                    NpsLogger.log(1, "VoiceMemoFileThread Join");
                }
            } catch (Exception e226) {
                e226.printStackTrace();
            }
            NpsLogger.log(1, "MUSICFILESLIST_FINISH : " + BackupState.musicListFinished);
            NpsLogger.log(1, "IMAGEFILESLIST_FINISH : " + BackupState.imageListFinished);
            NpsLogger.log(1, "VIDEOFILESLIST_FINISH : " + BackupState.videoListFinished);
            NpsLogger.log(1, "VOICEMEMOLIST_FINISH : " + BackupState.voiceMemoListFinished);
            NpsLogger.log(1, "DOCUMENT_FINISH : " + BackupState.documentListFinished);
            smlModelDefine.notifyMtpObjectChange(smlNpsService.appContext, smlModelDefine.OBJECT_PROP_CHANGED_CODE, smlModelDefine.getExternalStoragePath());
            BackupFileChecker.hasRemainBulkFiles();
            // The database is opened, finished and closed in that order, after the list threads
            // have been joined.
            SQLiteDatabase sqlDB = BackupDatabase.openDatabase(smlNpsService.appContext);
            BackupDatabase.finish(sqlDB);
            BackupDatabase.closeDatabase(sqlDB);
            BackupState.setMediaListRunning(false);
        }
    }
}
