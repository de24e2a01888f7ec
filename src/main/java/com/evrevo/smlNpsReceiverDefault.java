/*
 * Receives broadcast replies from per-app backup and restore helpers, plus the boot broadcast, and
 * turns each one into updates of static state shared with the backup code. onReceive dispatches on
 * the intent action through a single if-else chain. Boot removes cached XML files and starts
 * smlNpsService. Backup responses copy RESULT, ERR_CODE, REQ_SIZE and SOURCE into the matching
 * BackupState fields, stop that item's timer on BackupFileChecker.backupTask, then package the
 * item's staging directory and write a flag file on success, or delete the staging output on
 * failure. Restore responses clean up staging and then call BackupState.finishRestoreStep and
 * notifyStateChanged, memo responses only raise completion flags, and verify requests are echoed
 * back as broadcasts.
 */
package com.evrevo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrevo.backup.BackupFileChecker;
import com.evrevo.backup.BackupRestoreManager;
import com.evrevo.backup.BackupState;
import com.evrevo.backup.MemoRecord;
import com.evrevo.xml.BackupAppTable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Stateless receiver: every effect of a broadcast lands in static fields of BackupState,
 * BackupFileChecker, BackupRestoreManager, MemoRecord or smlNpsReceiver, or in files under
 * external storage, so nothing carries over between onReceive calls except through those.
 */
public class smlNpsReceiverDefault extends BroadcastReceiver implements BackupAppTable {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without an action is only logged; the literal-first equals calls below would
        // also tolerate null, but this branch keeps it out of every handler.
        if (intent.getAction() == null) {
            NpsLogger.log(2, "Intent Null");
        } else if (("android.intent.action.BOOT_COMPLETED").equals(intent.getAction())) {
            NpsLogger.log(2, intent.ACTION_BOOT_COMPLETED);
            // Raises the static smlNpsReceiver.notifyPending flag before the service is started,
            // so it is already set when smlNpsService begins running.
            smlNpsReceiver.notifyPending = true;
            // Removes the profile and connection XML files left from before the reboot, then
            // starts smlNpsService.
            smlModelDefine.deleteFile(smlModelDefine.getProfilePath(context) + "ServiceInfo.xml");
            smlModelDefine.deleteFile(smlModelDefine.getProfilePath(context) + "hk.xml");
            smlModelDefine.deleteFile(smlModelDefine.getProfilePath(context) + "DeviceInfo.xml");
            smlModelDefine.deleteFile(smlModelDefine.getConnectPath(context) + "ConnectFile.xml");
            NpsLogger.log(1, "Delete ConnectFile.xml");
            Intent smlNpsService = new Intent(context, com.evrevo.smlNpsService.class);
            context.startService(smlNpsService);
        } else if ("android.intent.action.RESPONSE_BACKUP_ALARM".equals(intent.getAction())) {
            NpsLogger.log(2, "android.intent.action.RESPONSE_BACKUP_ALARM");
            // RESULT and ERR_CODE default to -1 when the extra is absent, so a response missing
            // RESULT never reads as success (0). REQ_SIZE defaults to 0 and SOURCE to null.
            BackupState.alarmResult = intent.getIntExtra("RESULT",-1);
            BackupState.alarmErrCode = intent.getIntExtra("ERR_CODE",-1);
            BackupState.alarmReqSize = intent.getIntExtra("REQ_SIZE", 0);
            BackupState.alarmSource = intent.getStringExtra("SOURCE");
            NpsLogger.log(2, "alarm result:" + BackupState.alarmResult);
            NpsLogger.log(2, "alarm error code:" + BackupState.alarmErrCode);
            NpsLogger.log(4, "alarm request size:" + BackupState.alarmReqSize);
            NpsLogger.log(4, "alarm soruce:" + BackupState.alarmSource);
            // Local copy of the result, taken before the failure path below may rewrite
            // BackupState.alarmResult.
            int nRet = BackupState.alarmResult;
            if ("Kies".equals(BackupState.alarmSource)) {
                if (BackupFileChecker.backupTask != null) {
                    // Stops the per-item timer keyed "alarm" once the response arrives; the null
                    // check covers responses that arrive when no backup task exists.
                    BackupFileChecker.backupTask.stopTimer("alarm");
                }
                // alarmDone guards the packaging: after it is set below, a duplicate response
                // still overwrites the result fields above but skips the zip and file work.
                if (!BackupState.alarmDone) {
                    // backupPath is the item's staging directory; tempPath is its parent, where
                    // the Alarm.bk archive and the Alarm.flag marker are written.
                    String backupPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/" + "Alarm";
                    String tempPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";

                    if (nRet == 0) {
                        boolean ret = false;
                        try {
                            // Manifest first, then zip the staging directory into Alarm.bk and
                            // remove the source. Success is judged only by whether Alarm.bk exists
                            // afterwards, and an exception in either call leaves ret false.
                            smlModelDefine.writeManifest(context, backupPath, 1);
                            smlModelDefine.zipAndRemoveSource(backupPath, tempPath, "Alarm.bk");
                            ret = smlModelDefine.isFileExist(tempPath + "Alarm.bk");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // On failure, staging output is removed and the shared state is rewritten
                        // to result 1, error code 3 and size 0, with the source tag kept so that
                        // readers matching on it still see this item as failed.
                        if (ret == false) {
                            smlModelDefine.deleteDirectoryRecursive(backupPath);
                            smlModelDefine.deleteFile(tempPath + ".Alarm.bk");
                            smlModelDefine.deleteFile(tempPath + "Alarm.bk");
                            BackupState.alarmResult = 1;
                            BackupState.alarmErrCode = 3;
                            BackupState.alarmReqSize = 0;
                            BackupState.alarmSource = "Kies";
                        } else {
                            // The flag file containing "1" is written only after the archive is
                            // confirmed to exist.
                            smlModelDefine.writeStringToFile(tempPath + "Alarm.flag", "1");
                        }
                    } else {
                        // A nonzero RESULT (including the -1 default) discards the staging
                        // directory and any partial archive without writing a flag.
                        smlModelDefine.deleteDirectoryRecursive(backupPath);
                        smlModelDefine.deleteFile(tempPath + "Alarm.bk");
                    }

                    // Set on success, packaging failure and nonzero result alike, so the item
                    // counts as finished whatever the outcome.
                    BackupState.alarmDone = true;
                }
            }
        } else if ("android.intent.action.RESPONSE_RESTORE_ALARM".equals(intent.getAction())) {
            NpsLogger.log(2, "android.intent.action.RESPONSE_RESTORE_ALARM");
            // Same extraction as the backup branch; here the result is only logged and stored,
            // since cleanup below runs whatever RESULT says.
            BackupState.alarmResult = intent.getIntExtra("RESULT",-1);
            BackupState.alarmErrCode = intent.getIntExtra("ERR_CODE",-1);
            BackupState.alarmReqSize = intent.getIntExtra("REQ_SIZE",0);
            BackupState.alarmSource = intent.getStringExtra("SOURCE");
            NpsLogger.log(2, "alarm result:" + BackupState.alarmResult);
            NpsLogger.log(2, "alarm error code:" + BackupState.alarmErrCode);
            NpsLogger.log(4, "alarm request size:" + BackupState.alarmReqSize);
            NpsLogger.log(4, "alarm soruce:" + BackupState.alarmSource);
            if ("Kies".equals(BackupState.alarmSource)) {
                if (BackupFileChecker.backupTask != null) {
                    BackupFileChecker.backupTask.stopTimer("alarm");
                }
                // Restore cleanup deletes both the staging directory and the archive
                // unconditionally once the response comes from the matching source.
                String sourcePath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/"+"Alarm";
                String tempPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";
                smlModelDefine.deleteDirectoryRecursive(sourcePath);
                smlModelDefine.deleteFile(tempPath + "Alarm.bk");

                // Order matters: the item is marked done before finishRestoreStep advances the
                // restore, and only then are listeners notified. This branch has no done-flag
                // guard, so each matching response repeats all three calls.
                BackupState.alarmDone = true;
                BackupState.finishRestoreStep();
                BackupState.notifyStateChanged(true);
            }
        } else if ("com.sec.android.intent.action.RESPONSE_BACKUP_SHEALTH".equals(intent.getAction())) {
            NpsLogger.log(2, "com.sec.android.intent.action.RESPONSE_BACKUP_SHEALTH");
            // Same result-extraction pattern as the alarm branch, stored in the shealth fields and
            // timer key.
            BackupState.shealthResult = intent.getIntExtra("RESULT",-1);
            BackupState.shealthErrCode = intent.getIntExtra("ERR_CODE",-1);
            BackupState.shealthReqSize = intent.getIntExtra("REQ_SIZE", 0);
            BackupState.shealthSource = intent.getStringExtra("SOURCE");
            NpsLogger.log(2, "shealth result:" + BackupState.shealthResult);
            NpsLogger.log(2, "shealth error code:" + BackupState.shealthErrCode);
            NpsLogger.log(4, "shealth request size:" + BackupState.shealthReqSize);
            NpsLogger.log(4, "shealth soruce:" + BackupState.shealthSource);
            if ("Kies".equals(BackupState.shealthSource)) {
                if (BackupFileChecker.backupTask != null) {
                    BackupFileChecker.backupTask.stopTimer("shealth");
                }
                // shealthDone gives the same once-only packaging as alarmDone.
                if (!BackupState.shealthDone) {
                    String backupPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/" + "Shealth";
                    String tempPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";
                    if (BackupState.shealthResult == 0) {
                        try {
                            // Only the manifest write is inside the try. The zip and the existence
                            // check that follow run even if writing the manifest threw.
                            smlModelDefine.writeManifest(context, backupPath, 4);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        smlModelDefine.zipAndRemoveSource(backupPath, tempPath, "Shealth.bk");
                        boolean ret = smlModelDefine.isFileExist(tempPath + "Shealth.bk");
                        // Archive missing after the zip: same cleanup and forced result 1, error
                        // code 3, size 0 as the alarm branch.
                        if (ret == false) {
                            smlModelDefine.deleteDirectoryRecursive(backupPath);
                            smlModelDefine.deleteFile(tempPath + ".Shealth.bk");
                            smlModelDefine.deleteFile(tempPath + "Shealth.bk");
                            BackupState.shealthResult = 1;
                            BackupState.shealthErrCode = 3;
                            BackupState.shealthReqSize = 0;
                            BackupState.shealthSource = "Kies";
                        } else {
                            smlModelDefine.writeStringToFile(tempPath + "Shealth.flag", "1");
                        }
                    } else {
                        smlModelDefine.deleteDirectoryRecursive(backupPath);
                        smlModelDefine.deleteFile(tempPath + "Shealth.bk");
                    }

                    // Marks the item finished on every path through the packaging block.
                    BackupState.shealthDone = true;
                }
            }
        } else if ("com.sec.android.intent.action.RESPONSE_RESTORE_SHEALTH".equals(intent.getAction())) {
            NpsLogger.log(2, "com.sec.android.intent.action.RESPONSE_RESTORE_SHEALTH");
            BackupState.shealthResult = intent.getIntExtra("RESULT",-1);
            BackupState.shealthErrCode = intent.getIntExtra("ERR_CODE",-1);
            BackupState.shealthReqSize = intent.getIntExtra("REQ_SIZE",0);
            BackupState.shealthSource = intent.getStringExtra("SOURCE");
            NpsLogger.log(2, "shealth result:" + BackupState.shealthResult);
            NpsLogger.log(2, "shealth error code:" + BackupState.shealthErrCode);
            NpsLogger.log(4, "shealth request size:" + BackupState.shealthReqSize);
            NpsLogger.log(4, "shealth soruce:" + BackupState.shealthSource);
            if ("Kies".equals(BackupState.shealthSource)) {
                if (BackupFileChecker.backupTask != null) {
                    BackupFileChecker.backupTask.stopTimer("shealth");
                }
                String sourcePath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/"+"Shealth";
                String tempPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";
                smlModelDefine.deleteDirectoryRecursive(sourcePath);
                smlModelDefine.deleteFile(tempPath + "Shealth.bk");

                BackupState.shealthDone = true;
                BackupState.finishRestoreStep();
                BackupState.notifyStateChanged(true);
            }
        } else if ("com.samsung.android.intent.action.RESPONSE_BACKUP_SHEALTH2".equals(intent.getAction())) {
            NpsLogger.log(2, "com.samsung.android.intent.action.RESPONSE_BACKUP_SHEALTH2");
            // Same extraction pattern, stored in the shealth2 fields and timer key "shealth2".
            BackupState.shealth2Result = intent.getIntExtra("RESULT",-1);
            BackupState.shealth2ErrCode = intent.getIntExtra("ERR_CODE",-1);
            BackupState.shealth2ReqSize = intent.getIntExtra("REQ_SIZE", 0);
            BackupState.shealth2Source = intent.getStringExtra("SOURCE");
            NpsLogger.log(2, "shealth2 result:" + BackupState.shealth2Result);
            NpsLogger.log(2, "shealth2 error code:" + BackupState.shealth2ErrCode);
            NpsLogger.log(4, "shealth2 request size:" + BackupState.shealth2ReqSize);
            NpsLogger.log(4, "shealth2 soruce:" + BackupState.shealth2Source);
            if ("Kies".equals(BackupState.shealth2Source)) {
                if (BackupFileChecker.backupTask != null) {
                    BackupFileChecker.backupTask.stopTimer("shealth2");
                }
                if (!BackupState.shealth2Done) {
                    String backupPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/" + "SHealth2";
                    String tempPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";
                    // Unlike the alarm and shealth items, this item is not zipped: the staging
                    // directory stays in place with a manifest and file list added.
                    if (BackupState.shealth2Result == 0) {
                        try {
                            // The steps run in order (manifest, file list, MTP change notice on
                            // the staging directory, flag file). Because the flag is written last
                            // inside the try, it exists only if every earlier step returned
                            // normally. Any exception deletes the staging directory and forces
                            // result 1, error code 3.
                            smlModelDefine.writeManifest(context, backupPath, 29);
                            smlModelDefine.writeFileList(backupPath);
                            // Uses the service's static appContext rather than the receiver's
                            // context, so this relies on smlNpsService.appContext having been set.
                            smlModelDefine.notifyMtpObjectChange(smlNpsService.appContext, smlModelDefine.OBJECT_PROP_CHANGED_CODE, backupPath);
                            smlModelDefine.writeStringToFile(tempPath + "SHealth2.flag", "1");
                        } catch (Exception e) {
                            e.printStackTrace();
                            smlModelDefine.deleteDirectoryRecursive(backupPath);
                            BackupState.shealth2Result = 1;
                            BackupState.shealth2ErrCode = 3;
                        }
                    } else {
                        smlModelDefine.deleteDirectoryRecursive(backupPath);
                    }
                    // Marks the item finished whether packaging succeeded, failed, or RESULT was
                    // nonzero.
                    BackupState.shealth2Done = true;
                }
            }
        } else if ("com.samsung.android.intent.action.RESPONSE_RESTORE_SHEALTH2".equals(intent.getAction())) {
            NpsLogger.log(2, "com.samsung.android.intent.action.RESPONSE_RESTORE_SHEALTH2");
            BackupState.shealth2Result = intent.getIntExtra("RESULT",-1);
            BackupState.shealth2ErrCode = intent.getIntExtra("ERR_CODE",-1);
            BackupState.shealth2ReqSize = intent.getIntExtra("REQ_SIZE",0);
            BackupState.shealth2Source = intent.getStringExtra("SOURCE");
            NpsLogger.log(2, "shealth2 result:" + BackupState.shealth2Result);
            NpsLogger.log(2, "shealth2 error code:" + BackupState.shealth2ErrCode);
            NpsLogger.log(4, "shealth2 request size:" + BackupState.shealth2ReqSize);
            NpsLogger.log(4, "shealth2 soruce:" + BackupState.shealth2Source);
            if ("Kies".equals(BackupState.shealth2Source)) {
                if (BackupFileChecker.backupTask != null) {
                    BackupFileChecker.backupTask.stopTimer("shealth2");
                }
                // There is no archive for this item, so restore cleanup removes only the staging
                // directory before the done, finishRestoreStep and notify sequence.
                String sourcePath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/"+"SHealth2";
                smlModelDefine.deleteDirectoryRecursive(sourcePath);
                BackupState.shealth2Done = true;
                BackupState.finishRestoreStep();
                BackupState.notifyStateChanged(true);
            }
        } else if ("android.intent.action.RESPONSE_BACKUP_STORYALBUM".equals(intent.getAction())) {
            NpsLogger.log(2, "android.intent.action.RESPONSE_BACKUP_STORYALBUM");
            // Storyalbum responses are not guarded by a done flag and stop no timer; completion is
            // tracked separately for media and data halves.
            BackupState.storyalbumResult = intent.getIntExtra("RESULT",-1);
            BackupState.storyalbumErrCode = intent.getIntExtra("ERR_CODE",-1);
            BackupState.storyalbumReqSize = intent.getIntExtra("REQ_SIZE", 0);
            BackupState.storyalbumSource = intent.getStringExtra("SOURCE");
            // RES_TYPE defaults to -1, which the checks below treat as normal data. RES_VALUE may
            // be null.
            BackupState.storyalbumResType = intent.getIntExtra("RES_TYPE", -1);
            BackupState.storyalbumResNum = intent.getIntExtra("RES_NUM",-1);
            BackupState.storyalbumResValues = intent.getStringArrayListExtra("RES_VALUE");
            NpsLogger.log(2, "storyalbum result:" + BackupState.storyalbumResult);
            NpsLogger.log(2, "storyalbum error code:" + BackupState.storyalbumErrCode);
            NpsLogger.log(4, "storyalbum request size:" + BackupState.storyalbumReqSize);
            NpsLogger.log(4, "storyalbum soruce:" + BackupState.storyalbumSource);
            NpsLogger.log(4, "storyalbum response type:" + BackupState.storyalbumResType);

            if ("Kies".equals(BackupState.storyalbumSource)) {
                String backupPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/" + "Storyalbum";
                String tempPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";
                // App-side data directory under external storage, announced over MTP together with
                // the staging directory when a media response arrives.
                String storyalbumPath = smlModelDefine.getExternalStoragePath() + "/Android/data/com.samsung.android.app.episodes";
                if (BackupState.storyalbumResult == 0) {
                    // response types 1, 2 and 3 carry media content rather than normal data
                    if (BackupState.storyalbumResType == 1 || BackupState.storyalbumResType == 2 || BackupState.storyalbumResType == 3) {
                        // Media responses (types 1 to 3) notify state listeners immediately and
                        // only announce changed directories; they write no manifest or flag.
                        BackupState.notifyStateChanged(true);
                        smlModelDefine.notifyMtpObjectChange(smlNpsService.appContext, smlModelDefine.OBJECT_PROP_CHANGED_CODE, backupPath);
                        smlModelDefine.notifyMtpObjectChange(smlNpsService.appContext, smlModelDefine.OBJECT_PROP_CHANGED_CODE, storyalbumPath);
                        if (BackupState.storyalbumResType == 3) {
                            // Only the first RES_VALUE entry is used. Split on the literal
                            // "internal:", for example "internal:/DCIM/a.mp4" gives ["",
                            // "/DCIM/a.mp4"], and the second part is appended to the external
                            // storage path. An entry without the marker yields one part and is
                            // skipped.
                            String resValue = (BackupState.storyalbumResValues == null || BackupState.storyalbumResValues.isEmpty()) ? null : BackupState.storyalbumResValues.get(0);
                            String[] resParts = resValue == null ? new String[0] : resValue.split("internal:");
                            if (resParts.length > 1 && !TextUtils.isEmpty(resParts[1])) {
                                String viewFilePath = smlModelDefine.getExternalStoragePath() + resParts[1];
                                NpsLogger.log(4, "RESPONSE_BACKUP_STORYALBUM viewfilePath:" + viewFilePath + "\n");
                                // The joined path is announced only if its canonical form stays
                                // under the external storage root. For example,
                                // "internal:/../../x" resolves above the root and is skipped.
                                if (isUnderExternalRoot(viewFilePath)) {
                                    smlModelDefine.notifyMtpObjectChange(smlNpsService.appContext, smlModelDefine.OBJECT_PROP_CHANGED_CODE, viewFilePath);
                                }
                            }
                        }
                    } else {
                        // Normal data: manifest and file list are attempted, but an exception is
                        // only printed, so the MTP notice and the flag file that follow are still
                        // written.
                        try {
                            smlModelDefine.writeManifest(context, backupPath, 5);
                            smlModelDefine.writeFileList(backupPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        smlModelDefine.notifyMtpObjectChange(smlNpsService.appContext, smlModelDefine.OBJECT_PROP_CHANGED_CODE, backupPath);
                        smlModelDefine.writeStringToFile(tempPath + "Storyalbum.flag", "1");
                    }
                } else {
                    // A nonzero RESULT deletes the staging directory for media and data responses
                    // alike.
                    smlModelDefine.deleteDirectoryRecursive(backupPath);
                }
                // The same type test as above picks which half is done, so the done flag is set
                // and pending is cleared on success and failure alike.
                if (BackupState.storyalbumResType == 1 || BackupState.storyalbumResType == 2 || BackupState.storyalbumResType == 3) {
                    BackupState.storyalbumMediaDone = true;
                    BackupState.storyalbumMediaPending = false;
                } else {
                    BackupState.storyalbumDataDone = true;
                    BackupState.storyalbumDataPending = false;
                }
            }
        } else if ("android.intent.action.RESPONSE_RESTORE_STORYALBUM".equals(intent.getAction())) {
            NpsLogger.log(2, "android.intent.action.RESPONSE_RESTORE_STORYALBUM");
            BackupState.storyalbumResult = intent.getIntExtra("RESULT",-1);
            BackupState.storyalbumErrCode = intent.getIntExtra("ERR_CODE",-1);
            BackupState.storyalbumReqSize = intent.getIntExtra("REQ_SIZE", 0);
            BackupState.storyalbumSource = intent.getStringExtra("SOURCE");
            BackupState.storyalbumResType = intent.getIntExtra("RES_TYPE", -1);
            BackupState.storyalbumResNum = intent.getIntExtra("RES_NUM", -1);
            BackupState.storyalbumResValues = intent.getStringArrayListExtra("RES_VALUE");
            NpsLogger.log(2, "storyalbum result:" + BackupState.storyalbumResult);
            NpsLogger.log(2, "storyalbum error code:" + BackupState.storyalbumErrCode);
            NpsLogger.log(4, "storyalbum request size:" + BackupState.storyalbumReqSize);
            NpsLogger.log(4, "storyalbum soruce:" + BackupState.storyalbumSource);
            NpsLogger.log(4, "storyalbum response type:" + BackupState.storyalbumResType);
            // Restore uses the same extraction as backup, additionally logging RES_NUM.
            NpsLogger.log(4, "storyalbum response number:" + BackupState.storyalbumResNum);
            if ("Kies".equals(BackupState.storyalbumSource)) {
                String sourcePath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/"+"Storyalbum";
                //NORMAL DATA
                if (BackupState.storyalbumResType != 1) {
                    smlModelDefine.deleteDirectoryRecursive(sourcePath);
                    BackupState.storyalbumDataDone = true;
                    BackupState.storyalbumDataPending = false;
                } else {
                    BackupState.storyalbumMediaDone = true;
                    BackupState.storyalbumMediaPending = false;
                }

                // Both halves advance the restore step and notify listeners, so each matching
                // response moves the restore forward once.
                BackupState.finishRestoreStep();
                BackupState.notifyStateChanged(true);

            }
        } else if ("android.intent.action.RESPONSE_DELETE_STORYALBUM".equals(intent.getAction())) {
            NpsLogger.log(2, "android.intent.action.RESPONSE_DELETE_STORYALBUM");
            // The delete response reads no REQ_SIZE or RES_TYPE. The logged request size is
            // whatever an earlier storyalbum response stored.
            BackupState.storyalbumResult = intent.getIntExtra("RESULT",-1);
            BackupState.storyalbumErrCode = intent.getIntExtra("ERR_CODE",-1);
            BackupState.storyalbumSource = intent.getStringExtra("SOURCE");
            BackupState.storyalbumResNum = intent.getIntExtra("RES_NUM",-1);
            BackupState.storyalbumResValues = intent.getStringArrayListExtra("RES_VALUE");
            NpsLogger.log(2, "storyalbum result:" + BackupState.storyalbumResult);
            NpsLogger.log(2, "storyalbum error code:" + BackupState.storyalbumErrCode);
            NpsLogger.log(4, "storyalbum request size:" + BackupState.storyalbumReqSize);
            NpsLogger.log(4, "storyalbum soruce:" + BackupState.storyalbumSource);
            NpsLogger.log(4, "storyalbum response number:" + BackupState.storyalbumResNum);
            if ("Kies".equals(BackupState.storyalbumSource)) {
                String storyalbumPath = smlModelDefine.getExternalStoragePath() + "/Android/data/com.samsung.android.app.episodes/";
                // After a delete, the app data directory is re-announced over MTP, and the media
                // half is marked done and no longer pending.
                smlModelDefine.notifyMtpObjectChange(smlNpsService.appContext, smlModelDefine.OBJECT_PROP_CHANGED_CODE, storyalbumPath);

                BackupState.storyalbumMediaDone = true;
                BackupState.storyalbumMediaPending = false;
            }
        } else if ("android.intent.action.RESPONSE_RESTORE_SMEMO1".equals(intent.getAction())) {
            NpsLogger.log(2, "android.intent.action.RESPONSE_RESTORE_SMEMO1");
            // RESULT is logged but not stored; the restored flag is raised whatever the result.
            NpsLogger.log(4, "RESPONSE_RESTORE_SMEMO1 RESULT:" + intent.getIntExtra("RESULT",-1));
            MemoRecord.sMemo1Restored = true;
        } else if ("com.sec.android.memo.KIES_RESPONSE_AMEMO".equals(intent.getAction())) {
            NpsLogger.log(2, "com.sec.android.memo.KIES_RESPONSE_AMEMO");
            NpsLogger.log(4, "INTENT_SYNC_BNR_RESPONSE_MEMO RESULT:" + intent.getIntExtra("RESULT",-1));
            // As above, only receipt is recorded: memoResponseReceived is set regardless of
            // RESULT.
            BackupFileChecker.memoResponseReceived = true;
        } else if ("com.sec.android.memo.KIES_RESTORES_FINISH".equals(intent.getAction())) {
            NpsLogger.log(2, "S-Memo2 RESTORE_FINISH");
            // Completion of the second memo restore is signalled by the broadcast alone; the
            // intent carries no result that is read here.
            BackupRestoreManager.sMemo2Restored = true;
        } else if ("com.sec.android.intent.action.RESPONSE_BACKUP_MEMO".equals(intent.getAction())) {
            NpsLogger.log(2, "com.sec.android.intent.action.RESPONSE_BACKUP_MEMO");
            // Same extraction pattern, stored in the nmemo fields and timer key "nmemo".
            BackupState.nmemoResult = intent.getIntExtra("RESULT",-1);
            BackupState.nmemoErrCode = intent.getIntExtra("ERR_CODE",-1);
            BackupState.nmemoReqSize = intent.getIntExtra("REQ_SIZE", 0);
            BackupState.nmemoSource = intent.getStringExtra("SOURCE");
            NpsLogger.log(2, "nmemo result:" + BackupState.nmemoResult);
            NpsLogger.log(2, "nmemo error code:" + BackupState.nmemoErrCode);
            NpsLogger.log(4, "nmemo request size:" + BackupState.nmemoReqSize);
            NpsLogger.log(4, "nmemo soruce:" + BackupState.nmemoSource);
            if ("Kies".equals(BackupState.nmemoSource)) {
                if (BackupFileChecker.backupTask != null) {
                    BackupFileChecker.backupTask.stopTimer("nmemo");
                }
                // nmemoDone gives the same once-only packaging as the other backup items.
                if (!BackupState.nmemoDone) {
                    String backupPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/" + "NMemo";
                    String tempPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";

                    // A one-element list holding the item count from
                    // BackupFileChecker.getItemCount(28) as a string. It is built before RESULT is
                    // checked but used only on success.
                    ArrayList<String> dataTypes = new ArrayList<String>();
                    dataTypes.add(String.valueOf(BackupFileChecker.getItemCount(28)));
                    if (BackupState.nmemoResult == 0) {
                        try {
                            // Success sequence: count info file "MemoInfo", manifest, file list,
                            // MTP notice, and finally the flag. Any exception deletes the staging
                            // directory and forces result 1, error code 3, so the flag exists only
                            // when every earlier step returned.
                            smlModelDefine.writePimsCountInfo(backupPath, "MemoInfo", dataTypes);
                            smlModelDefine.writeManifest(context, backupPath, 28);
                            smlModelDefine.writeFileList(backupPath);
                            smlModelDefine.notifyMtpObjectChange(smlNpsService.appContext, smlModelDefine.OBJECT_PROP_CHANGED_CODE, backupPath);
                            smlModelDefine.writeStringToFile(tempPath + "NMemo.flag", "1");
                        } catch (Exception e) {
                            e.printStackTrace();
                            smlModelDefine.deleteDirectoryRecursive(backupPath);
                            BackupState.nmemoResult = 1;
                            BackupState.nmemoErrCode = 3;
                        }
                    } else {
                        smlModelDefine.deleteDirectoryRecursive(backupPath);
                    }
                    BackupState.nmemoDone = true;
                }
            }
        } else if ("com.sec.android.intent.action.RESPONSE_RESTORE_MEMO".equals(intent.getAction())) {
            NpsLogger.log(2, "com.sec.android.intent.action.RESPONSE_RESTORE_MEMO");
            BackupState.nmemoResult = intent.getIntExtra("RESULT",-1);
            BackupState.nmemoErrCode = intent.getIntExtra("ERR_CODE",-1);
            BackupState.nmemoReqSize = intent.getIntExtra("REQ_SIZE",0);
            BackupState.nmemoSource = intent.getStringExtra("SOURCE");
            NpsLogger.log(2, "nmemo result:" + BackupState.nmemoResult);
            NpsLogger.log(2, "nmemo error code:" + BackupState.nmemoErrCode);
            NpsLogger.log(4, "nmemo request size:" + BackupState.nmemoReqSize);
            NpsLogger.log(4, "nmemo soruce:" + BackupState.nmemoSource);
            if ("Kies".equals(BackupState.nmemoSource)) {
                if (BackupFileChecker.backupTask != null) {
                    BackupFileChecker.backupTask.stopTimer("nmemo");
                }
                // No archive exists for this item, so restore cleanup removes only the staging
                // directory before the done, finishRestoreStep and notify sequence.
                String sourcePath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/"+"NMemo";
                smlModelDefine.deleteDirectoryRecursive(sourcePath);
                BackupState.nmemoDone = true;
                BackupState.finishRestoreStep();
                BackupState.notifyStateChanged(true);
            }
        }else if("com.samsung.android.intent.action.REQUEST_VERIFY_SHEALTH2".equals(intent.getAction())){
            NpsLogger.log(2, "com.samsung.android.intent.action.REQUEST_VERIFY_SHEALTH2");
            String szSource = intent.getStringExtra("SOURCE");
            // VERIFY_KEY defaults to 0 when absent and is echoed back unchanged, so the requester
            // can match the reply to its request.
            int nVerifyKey = intent.getIntExtra("VERIFY_KEY",0);
            NpsLogger.log(4, "szSource : " + szSource);
            NpsLogger.log(4, "nVerifyKey : " + nVerifyKey);
            if ("Kies".equals(szSource)) {
                Intent responseIntent = new Intent("com.samsung.android.intent.action.RESPONSE_VERIFY_SHEALTH2");
                responseIntent.putExtra("SOURCE", "Kies");
                responseIntent.putExtra("VERIFY_KEY",nVerifyKey);
                // The reply is sent through smlNpsService.appContext, so this branch relies on
                // that static having been set.
                smlNpsService.appContext.sendBroadcast(responseIntent);
            }
        }else if("com.samsung.android.intent.action.REQUEST_VERIFY_EVREVO".equals(intent.getAction())){
            NpsLogger.log(2, "com.samsung.android.intent.action.REQUEST_VERIFY_EVREVO");
            String szSource = intent.getStringExtra("SOURCE");
            int nVerifyKey = intent.getIntExtra("VERIFY_KEY",0);
            // ITEM is passed back unchanged in the reply and may be null if the request omitted
            // it.
            String szVerifyResult = intent.getStringExtra("ITEM");
            NpsLogger.log(2, "szSource : " + szSource);
            NpsLogger.log(2, "nVerifyKey : " + nVerifyKey);
            NpsLogger.log(2, "szItem : " + szVerifyResult);
            if("Kies".equals(szSource)) {
                Intent responseIntent = new Intent("com.samsung.android.intent.action.RESPONSE_VERIFY_EVREVO");

                responseIntent.putExtra("SOURCE", "Kies");
                responseIntent.putExtra("VERIFY_KEY", nVerifyKey);
                responseIntent.putExtra("ITEM",szVerifyResult);

                smlNpsService.appContext.sendBroadcast(responseIntent);
            }
        }

    }

    /**
     * Returns true only when the path, after canonical resolution (following "..", ".", and
     * symlinks), equals the external storage root or lies beneath it. The separator appended to
     * the root path stops a sibling such as "/storage/emulated/0abc" from matching root
     * "/storage/emulated/0". Any IOException during resolution makes the answer false.
     */
    private static boolean isUnderExternalRoot(String path) {
        try {
            File root = new File(String.valueOf(smlModelDefine.getExternalStoragePath())).getCanonicalFile();
            File target = new File(path).getCanonicalFile();
            return target.equals(root) || target.getPath().startsWith(root.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
