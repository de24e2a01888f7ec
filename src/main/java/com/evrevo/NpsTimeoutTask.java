/*
 * Timer task that runs when one backup category has not finished in time, and records the stall as
 * a failure. TimerManager builds one task per category name and schedules it. When the task fires,
 * run matches the stored name, sets that category's timed-out flag in the shared static
 * BackupState, and removes the partial output left under the external storage backup folder. It
 * then stores failure values for that category's result. The message names work with
 * BackupFileChecker instead, and may restart or defer the message backup. Every run ends by
 * notifying BackupState of the change.
 */
package com.evrevo;

import com.evrevo.backup.BackupFileChecker;
import com.evrevo.backup.BackupState;

import java.util.TimerTask;

public class NpsTimeoutTask extends TimerTask {
	/**
	 * When false, run also reports a timeout result through BackupState.setTimeoutResult, after
	 * the category handling is done.
	 */
	boolean sendResult;
	/**
	 * Matched case-sensitively in run. It must equal the string given to TimerManager.startTimer,
	 * so "DBMessage" matches but "dbmessage" does not.
	 */
	String taskName;

	/**
	 * The constructor only stores and logs its arguments. Scheduling is left to the creator, such
	 * as TimerManager.startTimer.
	 */
	public NpsTimeoutTask(String name, boolean result) {
		this.taskName = name;
		this.sendResult = result;
		NpsLogger.log(2, "smlNpsAsyncBnRTimerTask : " + this.taskName + ", " + this.sendResult);
	}

	@Override
	public void run() {
		// A name that matches no branch goes straight to the shared tail, so only the result and
		// state notifications happen.
		if ("calllog".equals(this.taskName)) {
			NpsLogger.log(2, "call log timeout !!!!!!");
			BackupState.calllogTimedOut = true;
			// The category folder and the base folder are rebuilt from the current external
			// storage path on each run, not cached when the task is built.
			String calllogPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Calllog";
			String basePath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";
			// Clean-up removes the visible and hidden .bk archives, the working directory and the
			// .flag marker, so a later run of this category starts with no leftovers. The same
			// four-step pattern repeats in most branches below.
			smlModelDefine.deleteFile(basePath + "Calllog.bk");
			smlModelDefine.deleteFile(basePath + ".Calllog.bk");
			smlModelDefine.deleteDirectoryRecursive(calllogPath);
			smlModelDefine.deleteFile(basePath + "Calllog.flag");
			// Failure record shared by every non-message branch: result 1, error code -1,
			// requested size 0 and a fixed source label. These values are read elsewhere when the
			// outcome is reported.
			BackupState.calllogResult = 1;
			BackupState.calllogErrorCode = -1;
			BackupState.calllogReqSize = 0;
			BackupState.calllogSource = "Kies";
		} else if ("alarm".equals(this.taskName)) {
			NpsLogger.log(2, "alarm timeout !!!!!!");
			BackupState.alarmTimedOut = true;
			String alarmPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Alarm";
			String basePath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";
			smlModelDefine.deleteFile(basePath + ".Alarm.bk");
			smlModelDefine.deleteFile(basePath + "Alarm.bk");
			smlModelDefine.deleteDirectoryRecursive(alarmPath);
			smlModelDefine.deleteFile(basePath + "Alarm.flag");
			BackupState.alarmResult = 1;
			BackupState.alarmErrCode = -1;
			BackupState.alarmReqSize = 0;
			BackupState.alarmSource = "Kies";
		} else if ("wallpaper".equals(this.taskName)) {
			NpsLogger.log(2, "wallpaper timeout !!!!!!");
			BackupState.wallpaperTimedOut = true;
			String wallpaperPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Wallpaper";
			String basePath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";
			smlModelDefine.deleteFile(basePath + ".Wallpaper.bk");
			smlModelDefine.deleteFile(basePath + "Wallpaper.bk");
			smlModelDefine.deleteDirectoryRecursive(wallpaperPath);
			smlModelDefine.deleteFile(basePath + "Wallpaper.flag");
			BackupState.wallpaperResult = 1;
			BackupState.wallpaperErrorCode = -1;
			BackupState.wallpaperReqSize = 0;
			BackupState.wallpaperSource = "Kies";
		} else if ("shealth".equals(this.taskName)) {
			NpsLogger.log(2, "shealth timeout !!!!!!");
			BackupState.shealthTimedOut = true;
			String shealthPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Shealth";
			String basePath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";
			smlModelDefine.deleteFile(basePath + ".Shealth.bk");
			smlModelDefine.deleteFile(basePath + "Shealth.bk");
			smlModelDefine.deleteDirectoryRecursive(shealthPath);
			smlModelDefine.deleteFile(basePath + "Shealth.flag");
			BackupState.shealthResult = 1;
			BackupState.shealthErrCode = -1;
			BackupState.shealthReqSize = 0;
			BackupState.shealthSource = "Kies";
		} else if ("shealth2".equals(this.taskName)) {
			NpsLogger.log(2, "shealth2 timeout !!!!!!");
			BackupState.shealth2TimedOut = true;
			String shealth2Path = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/SHealth2";
			String basePath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";
			smlModelDefine.deleteFile(basePath + ".SHealth2");
			smlModelDefine.deleteFile(basePath + "SHealth2");
			smlModelDefine.deleteDirectoryRecursive(shealth2Path);
			smlModelDefine.deleteFile(basePath + "SHealth2.flag");
			BackupState.shealth2Result = 1;
			BackupState.shealth2ErrCode = -1;
			BackupState.shealth2ReqSize = 0;
			BackupState.shealth2Source = "Kies";
		} else if ("locationservicevzw".equals(this.taskName)) {
			NpsLogger.log(2, "locationservicevzw timeout !!!!!!");
			BackupState.locationServiceTimedOut = true;
			String locationservicevzwPath = smlModelDefine.getExternalStoragePath()
					+ "/_SamsungBnR_/ABR/Locationservicevzw";
			String basePath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";
			smlModelDefine.deleteFile(basePath + ".Locationservicevzw.bk");
			smlModelDefine.deleteFile(basePath + "Locationservicevzw.bk");
			smlModelDefine.deleteDirectoryRecursive(locationservicevzwPath);
			smlModelDefine.deleteFile(basePath + "Locationservicevzw.flag");
			BackupState.locationServiceVzwResult = 1;
			BackupState.locationServiceVzwErrorCode = -1;
			BackupState.locationServiceVzwReqSize = 0;
			BackupState.locationServiceVzwSource = "Kies";
		} else if ("wifi".equals(this.taskName)) {
			NpsLogger.log(2, "wifiwpaconf timeout !!!!!!");
			BackupState.wifiTimedOut = true;
			String wifiwpaconfPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Wifiwpaconf";
			String basePath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";
			smlModelDefine.deleteFile(basePath + ".Wifiwpaconf.bk");
			smlModelDefine.deleteFile(basePath + "Wifiwpaconf.bk");
			smlModelDefine.deleteDirectoryRecursive(wifiwpaconfPath);
			smlModelDefine.deleteFile(basePath + "Wifiwpaconf.flag");
			BackupState.wifiWpaConfigResult = 1;
			BackupState.wifiWpaConfigErrorCode = -1;
			BackupState.wifiWpaConfigReqSize = 0;
			BackupState.wifiWpaConfigSource = "Kies";
		} else if ("lockscreen".equals(this.taskName)) {
			NpsLogger.log(2, "lockscreen timeout !!!!!!");
			BackupState.lockscreenTimedOut = true;
			String lockscreenPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Lockscreen";
			String basePath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";
			smlModelDefine.deleteFile(basePath + ".Lockscreen.bk");
			smlModelDefine.deleteFile(basePath + "Lockscreen.bk");
			smlModelDefine.deleteDirectoryRecursive(lockscreenPath);
			smlModelDefine.deleteFile(basePath + "Lockscreen.flag");
			BackupState.lockscreenResult = 1;
			BackupState.lockscreenErrorCode = -1;
			BackupState.lockscreenReqSize = 0;
			BackupState.lockscreenSource = "Kies";
		} else if ("ringtone".equals(this.taskName)) {
			NpsLogger.log(2, "ringtone timeout !!!!!!");
			BackupState.ringtoneTimedOut = true;
			String ringtonePath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Ringtone";
			String basePath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";
			smlModelDefine.deleteFile(basePath + ".Ringtone");
			smlModelDefine.deleteFile(basePath + "Ringtone");
			smlModelDefine.deleteDirectoryRecursive(ringtonePath);
			smlModelDefine.deleteFile(basePath + "Ringtone.flag");
			BackupState.ringtoneResult = 1;
			BackupState.ringtoneErrorCode = -1;
			BackupState.ringtoneReqSize = 0;
			BackupState.ringtoneSource = "Kies";
		} else if ("homescreen".equals(this.taskName)) {
			NpsLogger.log(2, "homescreen timeout !!!!!!");
			BackupState.homescreenTimedOut = true;
			String homescreenPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Homescreen";
			String basePath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";
			smlModelDefine.deleteFile(basePath + ".Homescreen.bk");
			smlModelDefine.deleteFile(basePath + "Homescreen.bk");
			smlModelDefine.deleteDirectoryRecursive(homescreenPath);
			smlModelDefine.deleteFile(basePath + "Homescreen.flag");
			BackupState.homescreenResult = 1;
			BackupState.homescreenErrorCode = -1;
			BackupState.homescreenReqSize = 0;
			BackupState.homescreenSource = "Kies";
		} else if ("radio".equals(this.taskName)) {
			NpsLogger.log(2, "radio timeout !!!!!!");
			BackupState.radioTimedOut = true;
			String radioPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Radio";
			String basePath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";
			smlModelDefine.deleteFile(basePath + ".Radio.bk");
			smlModelDefine.deleteFile(basePath + "Radio.bk");
			smlModelDefine.deleteDirectoryRecursive(radioPath);
			smlModelDefine.deleteFile(basePath + "Radio.flag");
			BackupState.radioResult = 1;
			BackupState.radioErrorCode = -1;
			BackupState.radioReqSize = 0;
			BackupState.radioSource = "Kies";
		} else if ("lifetimes".equals(this.taskName)) {
			NpsLogger.log(2, "lifeTimes timeout !!!!!!");
			BackupState.lifetimesTimedOut = true;
			String lifetimesPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/LifeTimes";
			String basePath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";
			smlModelDefine.deleteDirectoryRecursive(lifetimesPath);
			smlModelDefine.deleteFile(basePath + "LifeTimes.flag");
			BackupState.lifetimesResult = 1;
			BackupState.lifetimesErrorCode = -1;
			BackupState.lifetimesReqSize = 0;
			BackupState.lifetimesSource = "Kies";
		} else if ("nmemo".equals(this.taskName)) {
			NpsLogger.log(2, "nmemo timeout !!!!!!");
			BackupState.nmemoTimedOut = true;
			String nmemoPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/NMemo";
			String basePath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";
			smlModelDefine.deleteDirectoryRecursive(nmemoPath);
			smlModelDefine.deleteFile(basePath + "NMemo.flag");
			BackupState.nmemoResult = 1;
			BackupState.nmemoErrCode = -1;
			BackupState.nmemoReqSize = 0;
			BackupState.nmemoSource = "Kies";
		} else if ("samsungnotes".equals(this.taskName)) {
			NpsLogger.log(2, "samsungnotes timeout !!!!!!");
			BackupState.samsungNotesTimedOut = true;
			String samsungNotesPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/SamsungNotes";
			String basePath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";
			smlModelDefine.deleteFile(basePath + ".SamsungNotes");
			smlModelDefine.deleteFile(basePath + "SamsungNotes");
			smlModelDefine.deleteDirectoryRecursive(samsungNotesPath);
			smlModelDefine.deleteFile(basePath + "SamsungNotes.flag");
			BackupState.samsungNotesResult = 1;
			BackupState.samsungNotesErrorCode = -1;
			BackupState.samsungNotesReqSize = 0;
			BackupState.samsungNotesSource = "Kies";
		} else if ("DBMessage".equals(this.taskName)) {
			NpsLogger.log(2, "dbmessage timeout !!!!!!");
			BackupState.messageBackupDone = true;
			BackupState.dbMessageTimedOut = true;
			// messageBackupDone was set two lines above, so this test reduces to
			// messageBackupReady.
			if (BackupState.messageBackupReady && BackupState.messageBackupDone) {
				BackupState.bnrDone = true;
				BackupState.messageResult = 1;
				BackupState.messageErrorCode = -1;
				BackupState.messageReqSize = 0;
				BackupState.messageSource = "Kies";
			}
			// When new messages exist and the checker is skipping, bulk progress is forced to 100
			// and the held and pending flags are cleared. This ends the bulk step instead of
			// retrying it.
			if (smlModelDefine.hasNewMessage(smlNpsService.appContext) && BackupFileChecker.isSkipping) {
				BackupFileChecker.updateBulkProgress(100);
				BackupFileChecker.stopServiceIfIdle();
				BackupFileChecker.appOpsHeld = false;
				BackupFileChecker.bulkPending = false;
			} else if ((BackupState.messageFlags & 16) == 0 && smlModelDefine.hasNewMessage(smlNpsService.appContext)) {
				BackupState.prepareMessageBackup();
				// A follow-up request is made only when free messages are enabled and some exist,
				// or when RCS backup is enabled with a positive rcsMessageCount. messageBackupDone
				// is reset first, so the earlier done state no longer counts as finished.
				if ((smlModelDefine.isFreeMessageEnabled(smlNpsService.appContext)
						&& smlModelDefine.hasFreeMessages(smlNpsService.appContext))
						|| (smlModelDefine.isRcsBackupEnabled() && smlModelDefine.rcsMessageCount > 0)) {
					BackupState.messageBackupDone = false;
					BackupState.requestMessageBackup(BackupState.messageBackupType, 1);
				}
			}
		} else if ("JsonMessage".equals(this.taskName)) {
			NpsLogger.log(2, "jsonmessage timeout !!!!!!");
			BackupFileChecker.updateBulkProgress(100);
			BackupFileChecker.appOpsHeld = false;
			BackupFileChecker.bulkPending = false;
			BackupState.jsonMessageTimedOut = true;
			BackupFileChecker
					.deleteBackupFiles(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Message");
			BackupFileChecker.deleteBackupFiles(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/MDG/"
					+ BackupFileChecker.smsBulkFile);
			BackupFileChecker.deleteBackupFiles(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/MDG/"
					+ BackupFileChecker.mmsBulkFile);
		} else if ("RCSMessage".equals(this.taskName)) {
			NpsLogger.log(2, "rcsmessage timeout !!!!!!");
			BackupState.rcsMessageTimedOut = true;
			if (smlModelDefine.isRcsBackupEnabled() && BackupFileChecker.isWarned) {
				BackupState.rcsMessageDeferred = true;
				BackupFileChecker.isExportDone = true;
			} else {
				// Otherwise the message backup is closed. If it was ready, the file list for the
				// message folder is written and an object-property-change notice is sent for that
				// path before bnrDone is set.
				BackupState.messageBackupDone = true;
				if (BackupState.messageBackupReady && BackupState.messageBackupDone) {
					String backupPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Message";
					smlModelDefine.writeFileList(backupPath);
					smlModelDefine.notifyMtpObjectChange(smlNpsService.appContext,
							smlModelDefine.OBJECT_PROP_CHANGED_CODE, backupPath);
					BackupState.bnrDone = true;
				}
			}
			// Both paths store the message failure record, including the deferred path.
			BackupState.messageResult = 1;
			BackupState.messageErrorCode = -1;
			BackupState.messageReqSize = 0;
			BackupState.messageSource = "Kies";
		}
		// Tasks built with sendResult false also raise the timeout result. Tasks built with true
		// skip this call.
		if (!this.sendResult) {
			BackupState.setTimeoutResult(true);
		}
		// Runs for every name, matched or not, so the state-change notice always follows whatever
		// flags were written above.
		BackupState.notifyStateChanged(true);
	}
}
