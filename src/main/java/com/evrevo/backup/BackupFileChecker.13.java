/*
 * Finds leftover backup and restore data in fixed folders on external storage and acts on it.
 * waitForPermissionCheck blocks, sleeping in 500 ms steps, until the shared isImportDone flag
 * turns true. It then unregisters its receiver and clears the flag for the next wait.
 * restoreRemainBulk walks a fixed list of folders, bulk files and filelist.xml manifests in a set
 * order, passing one command string per hit to handleCommand and marking media info files in
 * BackupState. hasRemainBulkFiles probes a near-identical list but only reports whether anything
 * is present, and asyncBulkFlagCheck removes each item whose data and matching .flag marker both
 * exist.
 */
package com.evrevo.backup;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.evrevo.NpsLogger;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;
import com.evrevo.util.Marker;
import com.evrevo.xml.BackupAppTable;
import java.io.File;

// Waits for permission responses and scans the backup folders for leftover
// bulk files, flags and restore data, then hands each found item to the command handler.
public class BackupFileChecker implements Marker, BackupAppTable {
	static String resultText = null;
	static int resultCode = 0;
	static int stateCode = 0;
	static String targetPath = null;
	static int itemCount = 0;
	static String itemName = null;
	static int progressCount = 0;
	/**
	 * Command strings handed to handleCommand for folder hits; they are not the folder names, e.g.
	 * the Contact folder sends "Contacts".
	 */
	static String contactsLabel = "Contacts";
	static String appLabel = "SPlanner";
	static String messageLabel = "Message";
	/**
	 * Sent instead of the SMS or MMS bulk file name when smlModelDefine.hasJsonMessage reports
	 * true for the app context.
	 */
	static String convertMessageLabel = "ConvertMessage";
	/**
	 * Each bulk file name serves both as the file looked up under the MDG folder and as the
	 * command string, so renaming one changes both.
	 */
	static String contactBulkFile = "ContactBulk.bin";
	static String calendarBulkFile = "CalendarBulk.bin";
	static String taskBulkFile = "TaskBulk.bin";
	static String memoBulkFile = "MemoBulk.bin";
	/**
	 * Public and not final, so a change made outside this class alters both the path probed and
	 * the command sent in restoreRemainBulk, and the path probed in hasRemainBulkFiles.
	 */
	public static String smsBulkFile = "SMSBulk.bin";
	public static String mmsBulkFile = "MMSBulk.bin";
	static String calendarImportFile = "CalendarImport.bk";
	public static final byte[] packetHeader = {-127, 8, 3, 4};
	/**
	 * Only read in the wait loop here and reset to false afterwards, so each true value set by
	 * another piece of code releases exactly one wait.
	 */
	public static boolean isImportDone = false;
	/**
	 * A single shared receiver instance: every call to waitForPermissionCheck registers and later
	 * unregisters this same object.
	 */
	public static final BroadcastReceiver pauseReceiver = new PermissionCheckReceiver();

	/**
	 * Blocks the calling thread with no timeout until isImportDone becomes true, and always
	 * returns true, so the result only signals that the wait ended.
	 */
	public static boolean waitForPermissionCheck() {
		// The filter carries only this one action, so this registration delivers no other
		// broadcasts to pauseReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sec.android.intent.action.KIES_PACKAGE_RES_GET");

		// The receiver is registered before polling starts, and the loop below has no exit except
		// isImportDone turning true.
		smlNpsService.appContext.registerReceiver(pauseReceiver, filter);
		NpsLogger.log(1, "AsyncGetPermissionCheck Start");

		// Poll until the receiver reports that the permission response arrived
		while (!isImportDone) {
			try {
				// An interrupt is only printed and the loop keeps going, so interrupting the
				// thread does not end the wait.
				Thread.sleep(500l);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		NpsLogger.log(1, "AsyncGetPermissionCheck Finish");

		// On Android, unregistering a receiver that is not registered throws
		// IllegalArgumentException; the catch keeps it from escaping, so the flag reset below
		// still runs.
		try {
			if (pauseReceiver != null) {
				NpsLogger.log(1, "unregisterReceiver Finish");
				smlNpsService.appContext.unregisterReceiver(pauseReceiver);
			}

		} catch (final Exception e) {
			e.printStackTrace();
		}

		// Reset so that the next call waits for a fresh response instead of returning at once.
		isImportDone = false;
		return true;
	}

	/**
	 * Dispatches one handleCommand call per leftover item in the fixed order below, each call
	 * returning before the next path is checked; nothing is deleted here, which is left to
	 * asyncBulkFlagCheck.
	 */
	public static void restoreRemainBulk() {
		NpsLogger.log(1, "IsRemain_AsyncBulkCreate");

		// Folder items are tested with isDirectory, so a plain file of the same name does not
		// match.
		File contactInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Contact");
		if (contactInfoFile.isDirectory()) {
			handleCommand(contactsLabel);
		}

		// The Message folder sends messageLabel; the SMS and MMS bulk files are checked separately
		// below, so the folder and the files can all be dispatched in one pass.
		File messageInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Message");
		if (messageInfoFile.isDirectory()) {
			handleCommand(messageLabel);
		}

		// The Schedule folder is reported with appLabel rather than its own name.
		File splannerInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Schedule");
		if (splannerInfoFile.isDirectory()) {
			handleCommand(appLabel);
		}

		File contactBulkInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/MDG/" + contactBulkFile);
		// Bulk files sit under MDG rather than ABR, are tested with isFile, and the file name
		// itself becomes the command.
		if (contactBulkInfoFile.isFile()) {
			handleCommand(contactBulkFile);
		}

		File calendarBulkInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/MDG/" + calendarBulkFile);
		if (calendarBulkInfoFile.isFile()) {
			handleCommand(calendarBulkFile);
		}

		File smsBulkInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/MDG/" + smsBulkFile);
		if (smsBulkInfoFile.isFile()) {
			// When hasJsonMessage is true, both SMS and MMS map to convertMessageLabel, so with
			// both bulk files present that label is passed twice, once per file.
			if (!smlModelDefine.hasJsonMessage(smlNpsService.appContext)) {
				handleCommand(smsBulkFile);
			} else {
				handleCommand(convertMessageLabel);
			}
		}

		File mmsBulkInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/MDG/" + mmsBulkFile);
		if (mmsBulkInfoFile.isFile()) {
			if (!smlModelDefine.hasJsonMessage(smlNpsService.appContext)) {
				handleCommand(mmsBulkFile);
			} else {
				handleCommand(convertMessageLabel);
			}
		}

		File splannerBulkInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/MDG/" + taskBulkFile);
		if (splannerBulkInfoFile.isFile()) {
			handleCommand(taskBulkFile);
		}

		File memoBulkInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/MDG/" + memoBulkFile);
		if (memoBulkInfoFile.isFile()) {
			handleCommand(memoBulkFile);
		}

		File callogInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Calllog.bk");
		if (callogInfoFile.isFile()) {
			// Items stored as .bk files send their file name, extension included, as the command.
			handleCommand("Calllog.bk");
		}

		File wallpaperInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Wallpaper.bk");
		if (wallpaperInfoFile.isFile()) {
			handleCommand("Wallpaper.bk");
		}

		File alarmInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Alarm.bk");
		if (alarmInfoFile.isFile()) {
			handleCommand("Alarm.bk");
		}

		File bookmarkInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Bookmark.bk");
		if (bookmarkInfoFile.isFile()) {
			handleCommand("Bookmark.bk");
		}

		File shealthInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Shealth.bk");
		if (shealthInfoFile.isFile()) {
			handleCommand("Shealth.bk");
		}

		// For these items the filelist.xml path is given to checkFileList and, on true, the bare
		// folder name is sent. hasRemainBulkFiles only tests that the folder exists, so a folder
		// whose manifest fails checkFileList still counts as remaining there but is not dispatched
		// here.
		File shealth2InfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/SHealth2/filelist.xml");
		if (checkFileList(shealth2InfoFile)) {
			handleCommand("SHealth2");
		}

		File storyAlbumInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Storyalbum/filelist.xml");
		if (checkFileList(storyAlbumInfoFile)) {
			handleCommand("Storyalbum");
		}

		File locationserviceInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Locationservicevzw.bk");
		if (locationserviceInfoFile.isFile()) {
			handleCommand("Locationservicevzw.bk");
		}

		File wifiInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Wifiwpaconf.bk");
		if (wifiInfoFile.isFile()) {
			handleCommand("Wifiwpaconf.bk");
		}

		File lockscreenInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Lockscreen.bk");
		if (lockscreenInfoFile.isFile()) {
			handleCommand("Lockscreen.bk");
		}

		File ringtoneInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Ringtone/filelist.xml");
		if (checkFileList(ringtoneInfoFile)) {
			handleCommand("Ringtone");
		}

		File homescreenInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Homescreen.bk");
		if (homescreenInfoFile.isFile()) {
			handleCommand("Homescreen.bk");
		}

		File radioInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Radio.bk");
		if (radioInfoFile.isFile()) {
			handleCommand("Radio.bk");
		}

		File lifetimeInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/LifeTimes/filelist.xml");
		if (checkFileList(lifetimeInfoFile)) {
			handleCommand("LifeTimes");
		}

		File radio2InfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Radio/filelist.xml");
		if (checkFileList(radio2InfoFile)) {
			handleCommand("Radio");
		}

		File nmemoInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/NMemo/filelist.xml");
		if (checkFileList(nmemoInfoFile)) {
			handleCommand("NMemo");
		}

		File samsungNotesInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/SamsungNotes/filelist.xml");
		if (checkFileList(samsungNotesInfoFile)) {
			handleCommand("SamsungNotes");
		}

		// The five media info files do not go through handleCommand; each file found only sets its
		// BackupState flag to false, and the flags are read together at the end.
		File docInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/DocumentInfo.xml");
		if (docInfoFile.isFile()) {
			BackupState.documentChecked = false;
		}

		File voiceMemoInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/VoiceMemoInfo.xml");
		if (voiceMemoInfoFile.isFile()) {
			BackupState.voiceMemoChecked = false;
		}

		File photoInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/PhotoInfo.xml");
		if (photoInfoFile.isFile()) {
			BackupState.photoChecked = false;
		}

		File musicInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/MusicInfo.xml");
		if (musicInfoFile.isFile()) {
			BackupState.musicChecked = false;
		}

		File videoInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/VideoInfo.xml");
		if (videoInfoFile.isFile()) {
			BackupState.videoChecked = false;
		}

		// Only the current flag values are read, so a flag that was already false before this call
		// also triggers the request. With no info file present and all five flags true, nothing is
		// requested. The request is made once with "1", however many flags are false.
		if (!BackupState.documentChecked || !BackupState.voiceMemoChecked || !BackupState.photoChecked
				|| !BackupState.musicChecked || !BackupState.videoChecked) {
			BackupState.requestMediaRestore("1");
		}
	}

	/**
	 * Makes the same kind of existence probes as restoreRemainBulk without dispatching anything,
	 * and returns true when at least one item is present. It does not stop at the first hit, and
	 * message bulk files count regardless of hasJsonMessage.
	 */
	public static boolean hasRemainBulkFiles() {
		NpsLogger.log(1, "IsRemain_AsyncBulkCheck");
		boolean remainBulk = false;

		File contactInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Contact");
		if (contactInfoFile.isDirectory()) {
			remainBulk = true;
		}

		File messageInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Message");
		if (messageInfoFile.isDirectory()) {
			remainBulk = true;
		}

		File splannerInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Schedule");
		if (splannerInfoFile.isDirectory()) {
			remainBulk = true;
		}

		File contactBulkInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/MDG/" + contactBulkFile);
		if (contactBulkInfoFile.isFile()) {
			remainBulk = true;
		}

		File calendarBulkInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/MDG/" + calendarBulkFile);
		if (calendarBulkInfoFile.isFile()) {
			remainBulk = true;
		}

		File smsBulkInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/MDG/" + smsBulkFile);
		if (smsBulkInfoFile.isFile()) {
			remainBulk = true;
		}

		File mmsBulkInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/MDG/" + mmsBulkFile);
		if (mmsBulkInfoFile.isFile()) {
			remainBulk = true;
		}

		File splannerBulkInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/MDG/" + taskBulkFile);
		if (splannerBulkInfoFile.isFile()) {
			remainBulk = true;
		}

		File memoBulkInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/MDG/" + memoBulkFile);
		if (memoBulkInfoFile.isFile()) {
			remainBulk = true;
		}

		File callogInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Calllog.bk");
		if (callogInfoFile.isFile()) {
			remainBulk = true;
		}

		File wallpaperInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Wallpaper.bk");
		if (wallpaperInfoFile.isFile()) {
			remainBulk = true;
		}

		File alarmInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Alarm.bk");
		if (alarmInfoFile.isFile()) {
			remainBulk = true;
		}

		File bookmarkInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Bookmark.bk");
		if (bookmarkInfoFile.isFile()) {
			remainBulk = true;
		}

		File shealthInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Shealth.bk");
		if (shealthInfoFile.isFile()) {
			remainBulk = true;
		}

		// Here the folders themselves are tested, not their filelist.xml as in restoreRemainBulk.
		File shealth2InfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/SHealth2");
		if (shealth2InfoFile.isDirectory()) {
			remainBulk = true;
		}

		File storyAlbumInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Storyalbum");
		if (storyAlbumInfoFile.isDirectory()) {
			remainBulk = true;
		}

		File locationserviceInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Locationservicevzw.bk");
		if (locationserviceInfoFile.isFile()) {
			remainBulk = true;
		}

		File wifiInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Wifiwpaconf.bk");
		if (wifiInfoFile.isFile()) {
			remainBulk = true;
		}

		File lockscreenInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Lockscreen.bk");
		if (lockscreenInfoFile.isFile()) {
			remainBulk = true;
		}

		File ringtoneInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Ringtone");
		if (ringtoneInfoFile.isDirectory()) {
			remainBulk = true;
		}

		File homescreenInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Homescreen.bk");
		if (homescreenInfoFile.isFile()) {
			remainBulk = true;
		}

		File radioInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Radio.bk");
		if (radioInfoFile.isFile()) {
			remainBulk = true;
		}

		// The Radio folder and Radio.bk are independent probes; either one alone makes the result
		// true.
		File radio2InfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Radio");
		if (radio2InfoFile.isDirectory()) {
			remainBulk = true;
		}

		File lifetimeInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/LifeTimes");
		if (lifetimeInfoFile.isDirectory()) {
			remainBulk = true;
		}

		File nmemoInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/NMemo");
		if (nmemoInfoFile.isDirectory()) {
			remainBulk = true;
		}

		// Media info files count as remaining here, while restoreRemainBulk handles them only
		// through BackupState flags.
		File photoInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/PhotoInfo.xml");
		if (photoInfoFile.isFile()) {
			remainBulk = true;
		}

		File musicInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/MusicInfo.xml");
		if (musicInfoFile.isFile()) {
			remainBulk = true;
		}

		File videoInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/VideoInfo.xml");
		if (videoInfoFile.isFile()) {
			remainBulk = true;
		}

		File voiceMemoInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/VoiceMemoInfo.xml");
		if (voiceMemoInfoFile.isFile()) {
			remainBulk = true;
		}

		File docInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/DocumentInfo.xml");
		if (docInfoFile.isFile()) {
			remainBulk = true;
		}

		File samsungNotesInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/SamsungNotes");
		if (samsungNotesInfoFile.isDirectory()) {
			remainBulk = true;
		}

		// False only when none of the probed paths exist, e.g. when the backup root is empty or
		// missing.
		return remainBulk;
	}

	/**
	 * Removes every item that has both its data and a matching .flag marker, and returns true if
	 * at least one such pair was found. Items lacking either part are left untouched, so an
	 * unflagged .bk is still reported by hasRemainBulkFiles and dispatched by restoreRemainBulk.
	 */
	public static boolean asyncBulkFlagCheck() {
		NpsLogger.log(1, "AsyncBulkFlagCheck");

		boolean delFlag = false;

		File calllogInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Calllog.bk");
		File calllogInfoFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Calllog.flag");

		// The .bk and its flag must both be regular files; the folder of the same name is not
		// checked before deleteDirectoryRecursive is called on it.
		if (calllogInfoFile.isFile() && calllogInfoFlag.isFile()) {
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Calllog.bk");
			smlModelDefine
					.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Calllog");
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Calllog.flag");
			// Set after deletion calls whose results are not checked, so true means a flagged pair
			// was found, not that every delete succeeded.
			delFlag = true;
		}

		File wallpaperInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Wallpaper.bk");
		File wallpaperInfoFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Wallpaper.flag");

		if (wallpaperInfoFile.isFile() && wallpaperInfoFlag.isFile()) {
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Wallpaper.bk");
			smlModelDefine
					.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Wallpaper");
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Wallpaper.flag");
			delFlag = true;
		}

		File alarmInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Alarm.bk");
		File alarmInfoFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Alarm.flag");

		if (alarmInfoFile.isFile() && alarmInfoFlag.isFile()) {
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Alarm.bk");
			smlModelDefine
					.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Alarm");
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Alarm.flag");
			delFlag = true;
		}

		File bookmarkInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Bookmark.bk");
		File bookmarkInfoFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Bookmark.flag");

		if (bookmarkInfoFile.isFile() && bookmarkInfoFlag.isFile()) {
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Bookmark.bk");
			smlModelDefine
					.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Bookmark");
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Bookmark.flag");
			delFlag = true;
		}

		File shealthInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Shealth.bk");
		File shealthInfoFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Shealth.flag");

		if (shealthInfoFile.isFile() && shealthInfoFlag.isFile()) {
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Shealth.bk");
			smlModelDefine
					.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Shealth");
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Shealth.flag");
			delFlag = true;
		}

		File shealth2InfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/SHealth2");
		File shealth2InfoFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/SHealth2.flag");

		// Folder-only items have no .bk: the folder must be a directory and the flag a file, and
		// only those two are removed.
		if (shealth2InfoFile.isDirectory() && shealth2InfoFlag.isFile()) {
			smlModelDefine.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath()
					+ "/_SamsungBnR_/ABR/SHealth2");
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/SHealth2.flag");
			delFlag = true;
		}

		File storyalbumInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Storyalbum");
		File storyalbumInfoFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Storyalbum.flag");

		if (storyalbumInfoFile.isDirectory() && storyalbumInfoFlag.isFile()) {
			smlModelDefine.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath()
					+ "/_SamsungBnR_/ABR/Storyalbum");
			smlModelDefine.deleteFile(smlModelDefine.getExternalStoragePath()
					+ "/_SamsungBnR_/ABR/Storyalbum.flag");
			delFlag = true;
		}

		File locationserviceInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Locationservicevzw.bk");
		File locationserviceInfoFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Locationservicevzw.flag");

		if (locationserviceInfoFile.isFile() && locationserviceInfoFlag.isFile()) {
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Locationservicevzw.bk");
			smlModelDefine
					.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Locationservicevzw");
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Locationservicevzw.flag");
			delFlag = true;
		}

		File wifiInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Wifiwpaconf.bk");
		File wifiInfoFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Wifiwpaconf.flag");

		if (wifiInfoFile.isFile() && wifiInfoFlag.isFile()) {
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Wifiwpaconf.bk");
			smlModelDefine
					.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Wifiwpaconf");
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Wifiwpaconf.flag");
			delFlag = true;
		}

		File lockscreenInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Lockscreen.bk");
		File lockscreenInfoFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Lockscreen.flag");

		if (lockscreenInfoFile.isFile() && lockscreenInfoFlag.isFile()) {
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Lockscreen.bk");
			smlModelDefine
					.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Lockscreen");
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Lockscreen.flag");
			delFlag = true;
		}

		File ringtoneInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Ringtone");
		File ringtoneInfoFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Ringtone.flag");

		if (ringtoneInfoFile.isDirectory() && ringtoneInfoFlag.isFile()) {
			smlModelDefine.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath()
					+ "/_SamsungBnR_/ABR/Ringtone");
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Ringtone.flag");
			delFlag = true;
		}

		File homescreenInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Homescreen.bk");
		File homescreenInfoFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Homescreen.flag");

		if (homescreenInfoFile.isFile() && homescreenInfoFlag.isFile()) {
			smlModelDefine.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath()
					+ "/_SamsungBnR_/ABR/Homescreen");
			smlModelDefine.deleteFile(smlModelDefine.getExternalStoragePath()
					+ "/_SamsungBnR_/ABR/Homescreen.flag");
			delFlag = true;
		}

		File radioInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Radio.bk");
		File radioInfoFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Radio.flag");

		// Radio is checked twice against the same Radio.flag. With Radio.bk, the Radio folder and
		// Radio.flag all present, this block removes all three, so once deleteFile has removed the
		// flag the next block finds none and skips. With only the folder and the flag, this block
		// skips for lack of Radio.bk and the next one removes them.
		if (radioInfoFile.isFile() && radioInfoFlag.isFile()) {
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Radio.bk");
			smlModelDefine
					.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Radio");
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Radio.flag");
			delFlag = true;
		}

		File radio2InfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Radio");
		File radio2InfoFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Radio.flag");

		if (radio2InfoFile.isDirectory() && radio2InfoFlag.isFile()) {
			smlModelDefine.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath()
					+ "/_SamsungBnR_/ABR/Radio");
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Radio.flag");
			delFlag = true;
		}

		File lifetimeInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/LifeTimes");
		File lifetimeInfoFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/LifeTimes.flag");

		if (lifetimeInfoFile.isDirectory() && lifetimeInfoFlag.isFile()) {
			smlModelDefine.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath()
					+ "/_SamsungBnR_/ABR/LifeTimes");
			smlModelDefine.deleteFile(smlModelDefine.getExternalStoragePath()
					+ "/_SamsungBnR_/ABR/LifeTimes.flag");
			delFlag = true;
		}

		File nmemoInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/NMemo");
		File nmemoInfoFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/NMemo.flag");

		if (nmemoInfoFile.isDirectory() && nmemoInfoFlag.isFile()) {
			smlModelDefine.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath()
					+ "/_SamsungBnR_/ABR/NMemo");
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/NMemo.flag");
			delFlag = true;
		}

		File samsungNotesInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/SamsungNotes");
		File samsungNotesFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/SamsungNotes.flag");

		if (samsungNotesInfoFile.isDirectory() && samsungNotesFlag.isFile()) {
			smlModelDefine.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath()
					+ "/_SamsungBnR_/ABR/SamsungNotes");
			smlModelDefine.deleteFile(smlModelDefine.getExternalStoragePath()
					+ "/_SamsungBnR_/ABR/SamsungNotes.flag");
			delFlag = true;
		}

		// True if any flagged pair was found in this pass, false when no item had both its data
		// and its flag.
		return delFlag;
	}
}
