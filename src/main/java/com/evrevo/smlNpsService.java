/*
 * Runs a long-lived Android service that starts a local-socket worker thread, watches USB state
 * and a system status broadcast, and keeps process-wide state in static fields that other classes
 * read and write. onCreate stores the context first, then asks the activity manager to treat the
 * process as foreground, starts the worker, registers the observers, posts failure notices for
 * records left in the backup database, and creates the three handlers that the static helpers post
 * to. onDestroy undoes this, ending by closing the server socket. USB disconnection clears profile
 * files, auth and dialog state, and stops the service unless an async bulk check is still running.
 * Static helpers drive per-category progress, completion and failure notifications keyed by
 * negative ids.
 */
package com.evrevo;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.LocalServerSocket;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.UEventObserver;
import android.widget.Toast;

import com.evrevo.backup.BackupState;
import com.evrevo.backup.RestoreRecord;
import com.evrevo.backup.BackupFileChecker;
import com.evrevo.backup.BackupDatabase;
import com.evrevo.backup.BackupRestoreManager;
import com.evrevo.ui.evrevoDialogActivity;
import com.evrevo.ui.evrevoNotificationManager;
import com.evrevo.ui.evrevoPermissionRevorkActivity;
import com.evrevo.ui.evrevoUserAuthActivity;

import java.io.IOException;
import java.util.Locale;
import java.util.Timer;

public class smlNpsService extends Service {
    /**
     * Assigned in onCreate; showBulkFailureNotifications, showFailureNotification and the
     * completion helper dereference it, so they must not run before the service is created.
     */
    public static Context appContext = null;
    static Thread socketThread = null;
    /**
     * onDestroy closes this only when non-null, after clearing serverRunning.
     */
    public static LocalServerSocket serverSocket = null;
    public static smlModelDefine modelDefine = new smlModelDefine();
    /**
     * updateDsState sets this to "1", "2" or "3"; the initial "2" matches the value it picks for
     * any state it does not match.
     */
    public static String connectState = "2";
    private static String appVersion = "";
    /**
     * Set true in onCreate before the worker thread starts, and false in onDestroy just before the
     * socket is closed.
     */
    static boolean serverRunning = true;
    /**
     * Non-null means an auth activity has been launched; guarded by stateLock so
     * startUserAuthActivity and resetAuthState cannot launch or finish it concurrently.
     */
    public static evrevoUserAuthActivity userAuthActivity = null;
    private static Object stateLock = new Object();
    public static Handler eventHandler = null;
    public static String authKey = "";
    public static boolean inputRequested = false;
    public static boolean authInProgress = false;
    public static int pendingCount = 0;
    public static boolean processing = false;
    public static boolean connected = false;
    public static boolean profilePending = false;
    public static boolean profileReady = false;
    public static Handler dialogHandler = null;
    public static boolean activityActive = false;
    public static boolean dialogActive = false;
    public static String resultValue = "";
    public static boolean transferCancelled = false;
    static Handler toastHandler = null;
    static Toast toast = null;
    /**
     * Each progress field keeps the last percentage for one category; startProgressNotification
     * zeroes it and updateProgressNotification compares against it and then overwrites it.
     */
    public static int contactProgress = 0;
    public static int calendarProgress = 0;
    public static int messageProgress = 0;
    public static int taskProgress = 0;
    public static int memoProgress = 0;
    Thread workerThread = null;
    Binder binder = new Binder();
    /**
     * Started on "USB_STATE" in onCreate and stopped in onDestroy; it is handed this service so it
     * can reach onUsbDisconnected.
     */
    private final UEventObserver usbObserver = new UsbDisconnectObserver(this);

    /**
     * Registered by registerSysScopeReceiver during onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver sysScopeReceiver = new ScopeStatusReceiver(this);

    public static boolean isAuthInProgress() {
        return authInProgress;
    }

    public static void setAuthInProgress(boolean inProgress) {
        authInProgress = inProgress;
    }

    public static String getAuthKey() {
        return authKey;
    }

    public static void setAuthKey(String authKey) {
        smlNpsService.authKey = authKey;
    }

    public static boolean isInputRequested() {
        return inputRequested;
    }

    public static void setInputRequested(boolean inputRequested) {
        smlNpsService.inputRequested = inputRequested;
    }

    /**
     * The three fields are cleared without the lock; only the activity reference is guarded, and
     * nulling it lets startUserAuthActivity launch a fresh activity next time.
     */
    public static void resetAuthState() {
        authKey = "";
        inputRequested = false;
        authInProgress = false;
        synchronized (stateLock) {
            if (userAuthActivity != null) {
                userAuthActivity.finish();
                userAuthActivity = null;
            }
        }
    }

    public static boolean isActivityActive() {
        return activityActive;
    }

    public static void setActivityActive(boolean activityActive) {
        smlNpsService.activityActive = activityActive;
    }

    public static boolean isDialogActive() {
        return dialogActive;
    }

    public static void setDialogActive(boolean dialogActive) {
        smlNpsService.dialogActive = dialogActive;
    }

    public static String getResultValue() {
        return resultValue;
    }

    public static void setResultValue(String resultValue) {
        smlNpsService.resultValue = resultValue;
        NpsLogger.log(1, "setResultValue : " + smlNpsService.resultValue);
    }

    /**
     * The nonzero notificationId check keeps cancelAll from running when nothing is tracked; when
     * it does run it removes every notification this app has posted, and notificationId is then
     * zeroed.
     */
    public static void initActivity() {
        NpsLogger.log(1, "ActivityInit");
        setActivityActive(false);
        setDialogActive(false);
        transferCancelled = false;
        BackupState.dialogType = 0;
        evrevoDialogActivity.closeActivity();
        if (evrevoNotificationManager.notificationId != 0) {
            evrevoNotificationManager.notificationManager.cancelAll();
            evrevoNotificationManager.notificationId = 0;
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returns the same Binder that setProcessForeground passes to the activity manager.
        return binder;
    }

    @Override
    public void onStart(Intent intent, int startid) {
        super.onStart(intent, startid);
    }

    @Override
    public void onCreate() {
        NpsLogger.log(2, "Service onCreate!!");
        super.onCreate();
        appContext = this;
        setProcessForeground(true);
        serverRunning = true;
        workerThread = new Thread(new LocalServerTask());
        workerThread.start();
        usbObserver.startObserving("USB_STATE");
        loadAppVersion(appContext);
        registerSysScopeReceiver();
        showBulkFailureNotifications();
        smlModelDefine.boostCpu("UP");
        eventHandler = new ServiceMessageHandler(this);
        dialogHandler = new DialogMessageHandler(this);
        toastHandler = new ToastMessageHandler(this);
        // When the receiver flags a pending notification, leftover import files are removed, the
        // async bulk check starts, and the stop task is scheduled once with zero delay on its own
        // Timer thread.
        if (smlNpsReceiver.notifyPending) {
            BackupFileChecker.deleteImportFiles(appContext);
            BackupFileChecker.asyncBulkFlagCheck();
            ServiceStopTimerTask timerTask = new ServiceStopTimerTask(this);
            Timer timer = new Timer();
            timer.schedule(timerTask, 0);
        }
    }

    @Override
    public void onDestroy() {
        // Operation and mode state is zeroed before the receiver is unregistered and the socket
        // closed.
        NpsLogger.log(2, "Service onDestroy");
        usbObserver.stopObserving();
        BackupRestoreManager.stopAll();
        BackupRestoreManager.operationState = 0;
        BackupState.backupMode = 0;
        BackupState.restoreMode = 0;
        smlModelDefine.releaseBoost();
        BackupState.setRunning(false);
        // The unregister is wrapped so a failure there is printed and does not keep the rest of
        // shutdown from running.
        try {
            if (sysScopeReceiver != null) {
                NpsLogger.log(1, "unregisterReceiver Finish");
                appContext.unregisterReceiver(sysScopeReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setProcessForeground(false);
        // File cleanup runs on a new thread so onDestroy does not wait for it.
        new Thread(new ConnectFileCleaner(this)).start();
        if (serverSocket != null) {
            try {
                NpsLogger.log(2, "dsServerSocket close");
                // The flag is cleared before close, so it already reads false by the time the
                // close takes effect.
                serverRunning = false;
                serverSocket.close();
            } catch (IOException e) {
                NpsLogger.log(3, "IOException " + e.getMessage());
            }
        }
        super.onDestroy();
    }

    /**
     * Called on USB disconnection; removes the three profile XML files before resetting
     * authentication.
     */
    final void onUsbDisconnected() {
        NpsLogger.log(2, "usbDisconnected");
        smlModelDefine.deleteFile(smlModelDefine.getProfilePath(appContext) + "ServiceInfo.xml");
        smlModelDefine.deleteFile(smlModelDefine.getProfilePath(appContext) + "hk.xml");
        smlModelDefine.deleteFile(smlModelDefine.getProfilePath(appContext) + "DeviceInfo.xml");
        // The auth activity's handler is told to end before resetAuthState finishes the activity
        // and clears the key.
        endUserAuth();
        resetAuthState();
        // notificationId 1 yields the backup toast and 2 the restore toast; any other value shows
        // none.
        if (evrevoNotificationManager.notificationId == 1) {
            if (appContext != null) {
                String message;
                // A sales code equal to "VZW" picks a dedicated string; otherwise the generic
                // string is formatted with the app's name resource under the default locale.
                if ("VZW".equals(smlModelDefine.getSalesCode()))
                    message = appContext.getString(R.string.Toast_Backup_vwz);
                else message = String.format(Locale.getDefault(), appContext.getString(R.string.Toast_Backup), appContext.getString(R.string.smart_switch_name));
                showToast(appContext, message, Toast.LENGTH_LONG);
            }
        } else if (evrevoNotificationManager.notificationId == 2) {
            if (appContext != null) {
                String message;
                if ("VZW".equals(smlModelDefine.getSalesCode()))
                    message = appContext.getString(R.string.Toast_Restore_vwz);
                else message = String.format(Locale.getDefault(), appContext.getString(R.string.Toast_Restore), appContext.getString(R.string.smart_switch_name));
                showToast(appContext, message, Toast.LENGTH_LONG);
            }
        }
        // This must come after the toast checks above, because initActivity resets
        // notificationId to 0 and would hide whether a backup or restore was running.
        initActivity();
        // Both receiver flags are cleared so its view of the service matches the reset state.
        smlNpsReceiver.serviceRunning = false;
        smlNpsReceiver.serviceStartRequested = false;
        smlModelDefine.triggerMultiMediaScan(appContext);
        BackupRestoreManager.operationState = 0;
        BackupState.backupMode = 0;
        BackupState.restoreMode = 0;
        // While the async bulk check is still running the service keeps running and the running
        // flag stays set; otherwise both are ended here.
        if (!BackupFileChecker.isAsyncing()) {
            BackupState.setRunning(false);
            stopService(new Intent(appContext, smlNpsService.class));
        }
    }

    // Notification ids: -65535 contact, -65534 calendar, -65532 message, -65528 task, -65520 memo
    public static void startProgressNotification(NotificationManager notiManager, Notification.Builder notiBuilder, int category, String contentTitle) {
        // Only the five listed ids reset a stored percentage; any other category is still posted,
        // starting at 0% with a 0..100 bar.
        if (-65535 == category)
            contactProgress = 0;
        else if (-65534 == category)
            calendarProgress = 0;
        else if (-65532 == category)
            messageProgress = 0;
        else if (-65528 == category)
            taskProgress = 0;
        else if (-65520 == category)
            memoProgress = 0;
        notiBuilder.setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentTitle(contentTitle).setSmallIcon(R.drawable.stat_notify_bulk_data).setContentInfo("0%").setContentText("")
                .setProgress(100, 0, false);
        notiManager.notify(category, notiBuilder.build());
    }

    /**
     * Converts the counts to a whole percentage and posts only when it is higher than the stored
     * one, so repeated calls with the same percentage do not re-post.
     */
    public static void updateProgressNotification(NotificationManager notiManager, Notification.Builder notiBuilder, int category, int curProgress, int maxProgress) {
        int currentProgress = 0;
        int backupPrograss = 0;
        if (-65535 == category)
            backupPrograss = contactProgress;
        else if (-65534 == category)
            backupPrograss = calendarProgress;
        else if (-65532 == category)
            backupPrograss = messageProgress;
        else if (-65528 == category)
            backupPrograss = taskProgress;
        else if (-65520 == category) backupPrograss = memoProgress;
        // With a zero count or maximum, currentProgress stays 0 and nothing is posted, yet the
        // stored value below is still reset to 0.
        if (curProgress > 0 && maxProgress > 0) {
            // Integer division: cur 30 of max 200 gives 15, posted as "15%" only if the stored
            // value was below 15; cur 1 of max 300 gives 0, which is not posted. curProgress times
            // 100 must fit in an int.
            currentProgress = (curProgress * 100) / maxProgress;
            String sCurProgress = String.valueOf(currentProgress);
            if (currentProgress > backupPrograss) {
                notiBuilder.setContentInfo(sCurProgress + "%").setProgress(maxProgress, curProgress, false);
                notiManager.notify(category, notiBuilder.build());
            }
        }
        // The stored value is overwritten even when nothing was posted.
        if (-65535 == category)
            contactProgress = currentProgress;
        else if (-65534 == category)
            calendarProgress = currentProgress;
        else if (-65532 == category)
            messageProgress = currentProgress;
        else if (-65528 == category)
            taskProgress = currentProgress;
        else if (-65520 == category)
            memoProgress = currentProgress;
    }

    /**
     * The notify-then-cancel pair drops the progress notification so the completion notice is
     * posted fresh under the same id.
     */
    public static void showCompletionNotification(NotificationManager notiManager, Notification.Builder notiBuilder, int category, String contentTitle) {
        if (notiBuilder != null) notiBuilder.setProgress(0, 0, false);
        if (notiManager != null) {
            notiManager.notify(category, notiBuilder.build());
            notiManager.cancel(category);
        }
        Intent completeIntent = null;
        // The tap target depends on category: contacts for -65535, calendar for both -65534 and
        // -65528, messages for -65532, and a memo app for -65520.
        if (category == -65535) {
            completeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://contacts/people"));
            completeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (category == -65534 || category == -65528) {
            completeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.calendar/time"));
            completeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (category == -65532) {
            completeIntent = new Intent(Intent.ACTION_MAIN, Uri.parse("content://mms-sms/all"));
            completeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (category == -65520) {
            // Memo app types 1, 2, 3, 4 and 6 get an intent; any other type leaves completeIntent
            // null, so the notice has no tap action.
            int memoAppType = smlModelDefine.getMemoAppType(smlNpsService.appContext);
            if (memoAppType == 1) {
                completeIntent = new Intent(Intent.ACTION_VIEW);
                completeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                completeIntent.setClassName("com.sec.android.app.memo", "com.sec.android.app.memo.Memo");
            } else if (memoAppType == 2) {
                completeIntent = new Intent(Intent.ACTION_VIEW);
                completeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                completeIntent.setClassName("com.sec.android.app.memo", "com.sec.android.app.memo.MemoRoot");
            } else if (memoAppType == 3 || memoAppType == 4) {
                completeIntent = new Intent("smemo.intent.action.suggest");
                completeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (memoAppType == 6) {
                completeIntent = new Intent(Intent.ACTION_MAIN);
                completeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                completeIntent.setClassName("com.samsung.android.app.memo", "com.samsung.android.app.memo.Main");
            }
        }
        if (completeIntent != null) {
            // Only this branch sets auto-cancel, so a notice without a tap target stays until
            // dismissed.
            PendingIntent completePendingIntent = PendingIntent.getActivity(smlNpsService.appContext, 0, completeIntent, 0);
            notiBuilder.setVisibility(Notification.VISIBILITY_PUBLIC).setContentTitle(contentTitle).setContentInfo("")
                    .setContentText(smlNpsService.appContext.getString(R.string.bulk_updating_completed)).setAutoCancel(true)
                    .setContentIntent(completePendingIntent);
        } else if (notiBuilder != null)
            notiBuilder.setVisibility(Notification.VISIBILITY_PUBLIC).setContentTitle(contentTitle).setContentInfo("")
                    .setContentText(smlNpsService.appContext.getString(R.string.bulk_updating_completed));
        if (notiManager != null && notiBuilder != null)
            notiManager.notify(category, notiBuilder.build());
    }

    /**
     * Same notify-then-cancel as the completion path, then re-posted with failed text and icon;
     * both manager and builder must be non-null here.
     */
    public static void showFailureNotification(NotificationManager notiManager, Notification.Builder notiBuilder, int category, String contentTitle) {
        notiBuilder.setProgress(0, 0, false);
        notiManager.notify(category, notiBuilder.build());
        notiManager.cancel(category);
        notiBuilder.setVisibility(Notification.VISIBILITY_PUBLIC).setContentTitle(contentTitle)
                .setContentInfo("").setContentText(appContext.getString(R.string.bulk_updating_failed))
                .setSmallIcon(R.drawable.stat_notify_bulk_data_failed);
        notiManager.notify(category, notiBuilder.build());
    }
	
    /**
     * A big-text style lets the long reason expand; unlike the other helpers nothing is cancelled
     * first, so it replaces any notice with the same id.
     */
    public static void showRebootFailureNotification(NotificationManager notiManager, Notification.Builder notiBuilder, int category, String contentTitle, String contextText) {
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle().bigText(contextText).setBigContentTitle(contentTitle);
        notiBuilder.setVisibility(Notification.VISIBILITY_PUBLIC).setContentTitle(contentTitle).setSmallIcon(R.drawable.stat_notify_bulk_data_failed).
                setContentInfo("").setContentText(contextText).setStyle(bigTextStyle).setProgress(0, 0, false);
        notiManager.notify(category, notiBuilder.build());
    }
	
    /**
     * The receiver passed here is the one onDestroy unregisters; registering twice is not guarded.
     */
    public void registerSysScopeReceiver() {
        IntentFilter settingsFilter = new IntentFilter();
        settingsFilter.addAction("com.sec.intent.action.SYSSCOPESTATUS");
        appContext.registerReceiver(sysScopeReceiver, settingsFilter);
    }

    /**
     * Uses seconds since boot: state -1 at 300 s gives "3", while -1 at 60 s falls through to "2";
     * 1 gives "1", 2 gives "3", anything else "2".
     */
    void updateDsState(int state) {
        long currentTime = SystemClock.elapsedRealtime() / 1000L;
        if (state == -1 && (currentTime == 0 ? 1 : currentTime) > 120) {
            connectState = "3";
        } else if (state == 1)
            connectState = "1";
        else if (state == 2)
            connectState = "3";
        else connectState = "2";
    }

    public static void loadAppVersion(Context context) {
        // appVersion stays "" when package info cannot be read.
        PackageInfo info = getPackageInfoSafe(context, context.getPackageName());
        if (info != null)
            appVersion = info.versionName;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    /**
     * Returns null if the package is disabled by the user or the system or if the lookup throws;
     * otherwise the info includes activities and providers.
     */
    public static PackageInfo getPackageInfoSafe(Context context, String packageName) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            int isDisable = pm.getApplicationEnabledSetting(packageName);
            if (isDisable == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    || isDisable == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                NpsLogger.log(1, "package is disabled");
                return pi;
            }
            pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_PROVIDERS);
        } catch (PackageManager.NameNotFoundException e) {
            NpsLogger.log(1, e.toString());
        } catch (IllegalArgumentException e) {
            NpsLogger.log(1, "Unknown package : " + packageName);
        } catch (Exception e) {
            NpsLogger.log(3, e.toString());
        }
        return pi;
    }

    /**
     * Reads every stored record once at startup, posts a reboot-failure notice for each one in
     * state 1, and removes every record it visits whether or not a notice was shown.
     */
    public static void showBulkFailureNotifications() {
        NotificationManager notiManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // One builder is reused for all records; each call sets title, text, icon, style and
        // progress again, so fields from an earlier record are overwritten.
        Notification.Builder notiBuilder = new Notification.Builder(appContext);
        SQLiteDatabase recordDB = BackupDatabase.openDatabase(appContext);
        int[] id = BackupDatabase.getRecordIds(recordDB);
        if ((id != null) && (id.length > 0)) {
            RestoreRecord[] records = new RestoreRecord[id.length];
            for (int i = 0; i < id.length; i++) {
                records[i] = BackupDatabase.getRecord(id[i], recordDB);
                // Only records whose state is 1 are reported. The type picks the
                // category: 11 contact, 12 calendar, 13 message, 14 task, 15 memo. Other values
                // are removed silently.
                if ((records[i].state) == 1) {
                    if ((records[i].type) == 11) {
                        NpsLogger.log(2, "SML_IMPORT_CONTACT");
                        String reboot_failed_contact = (String.format(appContext.getString(R.string.bulk_updating_reboot_failed) , appContext.getString(R.string.bulk_Contact)));
                        showRebootFailureNotification(notiManager, notiBuilder, -65535, appContext.getString(R.string.bulk_updating_reboot_failed_contact) , reboot_failed_contact);
                    } else if ((records[i].type) == 12) {
                        NpsLogger.log(2, "SML_IMPORT_CALENDAR");
                        String reboot_failed_calendar = (String.format(appContext.getString(R.string.bulk_updating_reboot_failed), appContext.getString(R.string.bulk_Calendar)));
                        showRebootFailureNotification(notiManager, notiBuilder, -65534, appContext.getString(R.string.bulk_updating_reboot_failed_calendar), reboot_failed_calendar);
                    } else if ((records[i].type) == 15) {
                        NpsLogger.log(2, "SML_IMPORT_MEMO");
                        String reboot_failed_memo = (String.format(appContext.getString(R.string.bulk_updating_reboot_failed), appContext.getString(R.string.bulk_Memo)));
                        showRebootFailureNotification(notiManager, notiBuilder, -65520, appContext.getString(R.string.bulk_updating_reboot_failed_memo), reboot_failed_memo);
                    } else if ((records[i].type) == 13) {
                        NpsLogger.log(2, "SML_IMPORT_MESSAGE");
                        String reboot_failed_message = (String.format(appContext.getString(R.string.bulk_updating_reboot_failed), appContext.getString(R.string.bulk_Message)));
                        showRebootFailureNotification(notiManager, notiBuilder, -65532, appContext.getString(R.string.bulk_updating_reboot_failed_message), reboot_failed_message);
                    } else if ((records[i].type) == 14) {
                        NpsLogger.log(2, "SML_IMPORT_TASK");
                        String reboot_failed_task = (String.format(appContext.getString(R.string.bulk_updating_reboot_failed) , appContext.getString(R.string.bulk_Task)));
                        showRebootFailureNotification(notiManager, notiBuilder, -65528, appContext.getString(R.string.bulk_updating_reboot_failed_task), reboot_failed_task);
                    }
                }
                BackupDatabase.removeRecord(id[i], recordDB);
            }
        }
        // The database is closed even when no record ids were returned.
        BackupDatabase.closeDatabase(recordDB);
    }

    /**
     * Calls setProcessForeground(IBinder, int, boolean) on the activity manager by reflection with
     * this service's binder and own pid; any failure is printed and the service carries on.
     */
    private void setProcessForeground(boolean foreground) {
        IActivityManager am = ActivityManagerNative.getDefault();
        if (am != null && this.binder != null) {
            try {
                am.getClass().getMethod("setProcessForeground", IBinder.class, int.class, boolean.class).invoke(am, this.binder, android.os.Process.myPid(), foreground);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The instance is created only to obtain its class for the intent; the field stays non-null
     * until resetAuthState, so later calls do nothing.
     */
    public void startUserAuthActivity(int requestType) {
        synchronized (stateLock) {
            if (userAuthActivity == null) {
                userAuthActivity = new evrevoUserAuthActivity();
                Intent tempIntent = new Intent(appContext, userAuthActivity.getClass());
                tempIntent.putExtra("action", requestType);
                tempIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(tempIntent);
            }
        }
    }

    /**
     * Sends message 0 to the auth activity's static handler when one exists; otherwise this only
     * logs.
     */
    public void endUserAuth() {
        NpsLogger.log(2, "userInputAuthKeyEnd");
        if (evrevoUserAuthActivity.handler != null) {
            evrevoUserAuthActivity.handler.sendEmptyMessage(0);
        }
    }

    /**
     * The request type travels as the message what; before onCreate creates the handler the
     * request is dropped and logged.
     */
    public static void sendDialogMessage(int requestType) {
        if (dialogHandler != null) {
            dialogHandler.sendEmptyMessage(requestType);
        } else
            NpsLogger.log(1, "smlDialogHandler is null");
    }

    /**
     * Request type 1 opens the permission activity and any other opens the dialog activity; the
     * type is carried as the intent action string, and the top flags reuse an existing instance.
     */
    public void startUiDialog(int requestType) {
        NpsLogger.log(1, "smlCallUiDialogActivity");
        Intent tempIntent;
        if (requestType == 1) {
            tempIntent = new Intent(String.valueOf(requestType), null, appContext, evrevoPermissionRevorkActivity.class);
        } else
            tempIntent = new Intent(String.valueOf(requestType), null, appContext, evrevoDialogActivity.class);
        tempIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(tempIntent);
    }

    /**
     * Posts with what 1, the duration in arg1 and the text in obj, so the toast is shown on the
     * handler's thread.
     */
    public static void showToast(Context context, String toastString, int toastDuration) {
        sendToastMessage(1, toastString, toastDuration);
    }

    private static void sendToastMessage(int requestType, String toastString, int toastDuration) {
        // Exceptions while posting are printed, so a toast failure never propagates to the caller.
        try {
            if (toastHandler != null) {
                Message tempMsg = toastHandler.obtainMessage();
                tempMsg.what = requestType;
                tempMsg.arg1 = toastDuration;
                tempMsg.obj = toastString;
                toastHandler.sendMessage(tempMsg);
            } else {
                NpsLogger.log(1, "smlShowToast is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
