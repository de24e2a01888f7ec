package com.evrevo.backup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared backup and restore state: the replies of the item apps, the results of the backup
 * Runnables and the restore permission bookkeeping. Static members only.
 */
public class BackupState {
    // Per item reply fields (RESULT, ERR_CODE, REQ_SIZE, SOURCE), written by the receivers and reset
    // by NpsTimeoutTask.
    public static int calllogResult, calllogErrorCode, calllogReqSize;
    public static String calllogSource;
    public static int wallpaperResult, wallpaperErrorCode, wallpaperReqSize;
    public static String wallpaperSource;
    public static int locationServiceVzwResult, locationServiceVzwErrorCode, locationServiceVzwReqSize;
    public static String locationServiceVzwSource;
    public static int wifiWpaConfigResult, wifiWpaConfigErrorCode, wifiWpaConfigReqSize;
    public static String wifiWpaConfigSource;
    public static int lockscreenResult, lockscreenErrorCode, lockscreenReqSize;
    public static String lockscreenSource;
    public static int ringtoneResult, ringtoneErrorCode, ringtoneReqSize;
    public static String ringtoneSource;
    public static int homescreenResult, homescreenErrorCode, homescreenReqSize;
    public static String homescreenSource;
    public static int lifetimesResult, lifetimesErrorCode, lifetimesReqSize;
    public static String lifetimesSource;
    public static int radioResult, radioErrorCode, radioReqSize;
    public static String radioSource;
    public static int samsungNotesResult, samsungNotesErrorCode, samsungNotesReqSize;
    public static String samsungNotesSource;
    public static int messageResult, messageErrorCode, messageReqSize;
    public static String messageSource;
    public static int bookmarkResult, bookmarkErrorCode, bookmarkReqSize;
    public static String bookmarkSource;
    public static int alarmResult, alarmErrCode, alarmReqSize;
    public static String alarmSource;
    public static int shealthResult, shealthErrCode, shealthReqSize;
    public static String shealthSource;
    public static int shealth2Result, shealth2ErrCode, shealth2ReqSize;
    public static String shealth2Source;
    public static int nmemoResult, nmemoErrCode, nmemoReqSize;
    public static String nmemoSource;
    public static int storyalbumResult, storyalbumErrCode, storyalbumReqSize;
    public static String storyalbumSource;
    public static boolean calllogDone, wallpaperDone, locationServiceVzwDone, wifiWpaConfigDone, lockscreenDone,
            ringtoneDone, homescreenDone, lifetimesDone, radioDone, samsungNotesDone, bookmarkDone, alarmDone,
            shealthDone, shealth2Done, nmemoDone;
    public static boolean calllogTimedOut, wallpaperTimedOut, locationServiceTimedOut, wifiTimedOut, lockscreenTimedOut,
            ringtoneTimedOut, homescreenTimedOut, lifetimesTimedOut, radioTimedOut, samsungNotesTimedOut, alarmTimedOut,
            shealthTimedOut, shealth2TimedOut, nmemoTimedOut;
    public static boolean dbMessageTimedOut, rcsMessageTimedOut, rcsMessageDeferred, jsonMessageTimedOut;
    public static int samsungNotesRestoreCount;
    public static int storyalbumResType, storyalbumResNum;
    public static ArrayList<String> storyalbumResValues;
    public static boolean storyalbumDataDone, storyalbumDataPending, storyalbumMediaDone, storyalbumMediaPending;
    public static boolean freeMessageResponded;

    // Results of the backup Runnables.
    public static int contactResultType, contactResultCode, contactResultCount;
    public static String contactResultAgent;
    public static boolean contactBackupDone;
    public static int messageResultType, messageResultCode, messageResultCount;
    public static String messageResultAgent;
    public static boolean messageBackupDone;
    public static int scheduleResultType, scheduleResultCode, scheduleResultCount;
    public static String scheduleResultAgent;
    public static boolean scheduleBackupDone;
    public static boolean messageStageFinished, messageSecondStageFinished, messageBackupReady, freeMessageInfoReceived,
            newMessageInfoReceived, bnrDone;
    public static Thread contactThread, messageThread, scheduleThread;
    public static int mediaSelection, mediaTotalCount, mediaBackupResult;
    public static final Object mediaCountLock = new Object();
    public static boolean mediaCountReady, mediaBackupDone;
    public static List<String> uploadCategories = new ArrayList<String>();
    public static boolean uploadSucceeded, uploadPending;
    public static int messageFlags;
    public static String messageBackupType;

    // Message restore state.
    public static boolean messageRestoreDone, messageRestoreReady, messageError, newMessageRestore, bulkInProgressRestore,
            restoreDone;
    public static boolean legacyBulkRestore = true;
    public static boolean jsonRestoreFinished = true;

    // Media lists still to finish after a restore.
    public static boolean musicListFinished = true, imageListFinished = true, videoListFinished = true,
            voiceMemoListFinished = true, documentListFinished = true;
    public static boolean mediaListRunning;

    // Restore permission and targets.
    public static boolean restorePermission;
    public static ArrayList<String> restoreTargets = new ArrayList<String>();
    public static StringBuffer responseBuffer;
    public static boolean permissionCheckFlag, permissionCheckResult;
    public static String permissionCheckPlugInInfo;
    public static ArrayList<String> permissionCheckPlugInList = new ArrayList<String>();
    public static ArrayList<String> permissionList = new ArrayList<String>();
    public static List<String> packageNames;

    // Session and screen state.
    public static int dialogType, backupMode, restoreMode;
    public static boolean backupFinished, running;
    public static ArrayList<String> supportedApps = new ArrayList<String>();
    public static boolean restoreReady = true;
    public static boolean calendarRestoreIdle = true;
    public static boolean contactRestoreDone, calendarRestoreDone;
    public static boolean stateChanged, timeoutResult;
    public static int pendingRestores;

    public static int readContacts(int btSetting, ArrayList accounts, int[] newContactCount) { return 1; }
    public static int writeAdditionalContactsOld(ArrayList counts, int btSetting) { return 1; }
    public static int writeAdditionalContactsNew(ArrayList counts) { return 1; }
    public static int writeContacts(ArrayList docs, String outPath) { return 1; }
    public static int readSms(ArrayList<String> counts) { return 1; }
    public static int readMms(ArrayList<String> counts) { return 1; }
    public static int readScheduleOld(ArrayList<String> counts) { return 1; }
    public static int readScheduleNew(ArrayList<String> counts) { return 1; }
    public static int readScheduleUnsaved(ArrayList<String> counts) { return 1; }
    public static int backupMedia(MediaLists ml) { return -1; }
    public static void onMediaBackupFailed() { }
    public static void onMediaBackupSucceeded() { }
    public static void buildDocumentList() { documentListFinished = true; }
    public static void buildImageList() { imageListFinished = true; }
    public static void buildMusicList() { musicListFinished = true; }
    public static void buildVideoList() { videoListFinished = true; }
    public static void buildVoiceMemoList() { voiceMemoListFinished = true; }
    public static void requestMediaRestore(String mode) { }
    public static void setMediaListRunning(boolean value) { mediaListRunning = value; }
    public static void requestRestorePermission() { }
    public static void addRestorePackage(String pkg) { }
    public static void grantPermission(String pkg) { }
    public static void denyPermission(String pkg) { }
    public static String startBookmarkRestore() { return "2\n0\n"; }
    public static String startLocationServiceRestore() { return "2\n0\n"; }
    public static String startWifiRestore() { return "2\n0\n"; }
    public static String startLifeTimesRestore() { return "2\n0\n"; }
    public static String startNMemoRestore() { return "2\n0\n"; }
    public static String startSamsungNotesRestore() { return "2\n0\n"; }
    public static void sendRestoreIntent(String action, String folder, String key, String source, int n, String pkg) { }
    public static void prepareFreeMessageRestore() { }
    public static void prepareMessageBackup() { }
    public static void requestMessageBackup(String folder, int n) { }
    public static void finishRestoreStep() { }
    public static void notifyStateChanged(boolean changed) { stateChanged = changed; }
    public static void setTimeoutResult(boolean value) { timeoutResult = value; }
    public static void updateBackupStatus() { }
    public static boolean isEncryptedBackup() { return false; }
    public static boolean isAbrMode() { return false; }
    public static void setRunning(boolean value) { running = value; }
    public static void setStopped(boolean value) { running = !value; }
    public static String getPermissionLabel(String perm) { return perm; }
    public static String getPermissionGroup(String perm) { return null; }
}
