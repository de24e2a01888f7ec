/*
 * Routes each broadcast this receiver gets by its action string, and mostly acts by changing
 * shared static fields that other classes read. The branches fall into a few groups. One records
 * device-owner state when USB is configured. Some start and stop the service and handle MTP
 * control messages. Most take completion replies from the backup and restore helpers for each
 * category. Others store byte or text replies for the app-list and auto-connection exchanges, and
 * two handle permission replies. A backup reply for a category packs that category's folder under
 * the ABR tree into a .bk zip, or into a file list plus a .flag marker, and then sets its done
 * flag in BackupState. A restore reply deletes the staged data and usually advances the restore
 * step.
 */
package com.evrevo;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.evrevo.backup.BackupFileChecker;
import com.evrevo.backup.BackupRestoreManager;
import com.evrevo.backup.BackupState;
import com.evrevo.ui.evrevoPermissionRevorkActivity;
import com.evrevo.xml.BackupAppTable;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements BackupAppTable because appTable is not declared here and no import supplies it. The
 * call log branch reads appTable[0][1] to choose the package whose version code decides whether
 * call_log.xml is converted before zipping.
 */
public class smlNpsReceiver extends BroadcastReceiver implements BackupAppTable {
    /**
     * Holds the int extra of the last SET_KIES_STATUS broadcast, or 2 when that broadcast had no
     * such extra. It is 0 until the first such broadcast arrives, because that is the default for
     * a static int.
     */
    public static int kiesStatus;
    /**
     * This receiver only ever clears this flag, when the scan-completed broadcast arrives.
     */
    public static boolean ebookScanning = false;
    /**
     * Set to true by both start paths (the start broadcast and MTP message 61441) and to false by
     * both stop paths. Neither stop path changes it when it is checked.
     */
    public static boolean serviceRunning = false;
    /**
     * Records whether the running service was started by the start broadcast rather than by MTP
     * message 61441. The stop broadcast deletes the profile files and stops the service only when
     * this is true. Both MTP start and MTP stop leave it false.
     */
    public static boolean serviceStartRequested = false;
    public static boolean notifyPending = false;

    /**
     * Tests the action against one literal after another and runs only the first branch that
     * matches. An action that matches no branch does nothing, and nothing is logged for it. Every
     * test calls equals on the literal, so a null action would not throw anywhere in the chain.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action gets only a log line. Every later test would fail on null anyway, so
        // logging is the only effect of this branch.
        if (intent.getAction() == null) {
            NpsLogger.log(2, "Intent Null");
        }
        else if ("android.hardware.usb.action.USB_STATE".equals(intent.getAction()))
        {
            // Reads the extras bundle of the USB state broadcast; the configured flag is the only
            // value taken from it.
            Bundle bundle = intent.getExtras();
            // Bundle.getBoolean returns false when the key is missing. In that case the branch
            // logs and leaves the device-owner property as it was.
            boolean bConfigured = bundle.getBoolean("configured");
            // This property is read only to be logged. The default "none" appears when the
            // property is not set.
            String SysUsbConfig = SystemProperties.get("sys.usb.config", "none");
            NpsLogger.log(2, "sys.usb.config : " + SysUsbConfig);

            if (bConfigured)
            {
                NpsLogger.log(2, "bConfigured is true!");

                // Sets the property to 0 before the check. Any early exit below (no policy
                // service, a failed reflection call, or no owner) then leaves it at 0, and only a
                // confirmed owner raises it to 1.
                SystemProperties.set("dev.kies.deviceowner", "0");
                NpsLogger.log(2, "set deviceowner 0");

                // The policy service is fetched through the context. A null result just logs and
                // keeps the 0 written above.
                DevicePolicyManager dpm = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                if (dpm!=null)
                {
                    NpsLogger.log(2, "found DevicePolicyManager Service ok.");
                    try
                    {
                        // Looks up getDeviceOwner by name through reflection and calls it on the
                        // live service with no arguments. A missing method, an access failure or
                        // an exception inside the call all land in the catch below.
                        Class<?> classDpm = Class.forName("android.app.admin.DevicePolicyManager");

                        Method getDeviceOwnerMethod = classDpm.getMethod("getDeviceOwner");
                        Object objectDeviceOwner =  getDeviceOwnerMethod.invoke(dpm);
                        // Any non-null return value counts as a device owner present. The value
                        // itself is not examined.
                        if (objectDeviceOwner != null)
                        {
                            SystemProperties.set("dev.kies.deviceowner", "1");
                            NpsLogger.log(2, "set deviceowner 1");
                        }
                        else
                        {
                            NpsLogger.log(2, "deviceowner 0");
                        }
                    }
                    catch (Exception e)
                    {
                        // A reflection failure is printed but not logged through NpsLogger, and
                        // the property stays 0.
                        e.printStackTrace();
                    }
                }
                else
                {
                    NpsLogger.log(2, "DevicePolicyManager is null!");
                }
            }
            else
            {
                NpsLogger.log(2, "bConfigured is false!");
            }
        }
        else if ("com.intent.action.KIES_WSSERVICE_START".equals(intent.getAction())) {
            NpsLogger.log(2,"KIES_WSSERVICE_START");

            // Compares the foreground user with the user this process runs as. The start goes
            // ahead only when they are the same.
            int currentUserId = smlModelDefine.getCurrentUser();
            int userId = smlModelDefine.getMyUserId();
            NpsLogger.log(2,"userId : " + userId + ", currentUserId : " + currentUserId);

            // For any other user the method returns before touching a flag, a file or the service.
            // The stop branch makes no such user check.
            if (currentUserId != userId) {
                NpsLogger.log(2, "userId : " + userId + " stop");
                return;
            }

            NpsLogger.log(2, "userId : " +userId + " start");

            // Both flags go up before any file work, so a failure below still leaves the service
            // marked as running and started by this broadcast.
            serviceRunning = true;
            serviceStartRequested = true;

            try {
                // Creates the profile directory and then writes ServiceInfo.xml, hk.xml and
                // DeviceInfo.xml into it. All three writes share one try, so an exception in one
                // skips the files after it. The service still starts below.
                smlModelDefine.makeDirectories(smlModelDefine.getProfilePath(context));

                // getProfilePath is joined directly to the file name with no separator added, so
                // that path must already end in one.
                String destFilePath = smlModelDefine.getProfilePath(context)+"ServiceInfo.xml";
                smlModelDefine.writeServiceInfoIfMissing(context, destFilePath);

                destFilePath = smlModelDefine.getProfilePath(context)+"hk.xml";
                smlModelDefine.writeHashFileIfMissing(destFilePath);

                destFilePath = smlModelDefine.getProfilePath(context)+"DeviceInfo.xml";
                smlModelDefine.writeDeviceInfoIfMissing(context, destFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The service starts even if writing the profile files failed.
            Intent startIntent = new Intent(context, smlNpsService.class);
            context.startService(startIntent);
        }
        else if ("com.intent.action.KIES_WSSERVICE_STOP".equals(intent.getAction())) {
            // The log line shows the flag before this branch resets it.
            NpsLogger.log(2,"KIES_WSSERVICE_STOP : " + serviceStartRequested);

            // Teardown runs only after a start from the start broadcast. After an MTP start the
            // flag is false, so this stop only resets the flag.
            if (serviceStartRequested) {
                // Deletes the same three profile files the start branch wrote, by the same paths.
                smlModelDefine.deleteFile(smlModelDefine.getProfilePath(context)+"ServiceInfo.xml");
                smlModelDefine.deleteFile(smlModelDefine.getProfilePath(context)+"hk.xml");
                smlModelDefine.deleteFile(smlModelDefine.getProfilePath(context)+"DeviceInfo.xml");

                serviceRunning = false;

                // While BackupFileChecker reports an async operation, the service is left running.
                // serviceRunning is still cleared above, so the flag and the real state of the
                // service can differ until something else stops it.
                if (!BackupFileChecker.isAsyncing()) {
                    Intent stopIntent = new Intent(context, smlNpsService.class);
                    context.stopService(stopIntent);
                }
            }

            // Reset on every stop broadcast, whether or not any teardown ran.
            serviceStartRequested = false;
        }
        else if ("android.intent.action.SET_KIES_STATUS".equals(intent.getAction())) {
            NpsLogger.log(2,"SET_KIES_STATUS");
            // The extra is read under the same key as the action name. A broadcast without it
            // stores 2.
            kiesStatus = intent.getIntExtra("android.intent.action.SET_KIES_STATUS", 2);
        }
        else if ("android.intent.action.DB_DEVICE_STORAGE_LOW".equals(intent.getAction())) {
            NpsLogger.log(2,"ACTION_DEVICE_STORAGE_LOW");
            // Sets a shared low-storage flag in ContactStore. Nothing in this receiver clears it
            // again.
            ContactStore.storageLow = true;
        }
        else if ("com.intent.action.EBOOK_SCAN_COMPLETED".equals(intent.getAction())) {
            NpsLogger.log(2,"EBOOK_SCAN_COMPLETED");
            // Marks the scan as finished so any code waiting on ebookScanning can continue.
            ebookScanning = false;
        }
        else if ("com.sec.mms.action.BACKUP_FINISH".equals(intent.getAction())) {
            NpsLogger.log(2,"Message BACKUP_FINISH");
            try {
                // The done flag below is set even when compression throws. Only the level 3 log
                // line records the failure.
                BackupRestoreManager.compressMessages();
            } catch (Exception e) {
                NpsLogger.log(3, "smlBRMessageCompress: " + e.getMessage());
            }
            BackupRestoreManager.messageBackupDone = true;
        }
        else if ("com.sec.mms.action.RESTORE_FINISH".equals(intent.getAction())) {
            NpsLogger.log(2,"Message RESTORE_FINISH");
            // A restore finish needs no file work here; the branch only sets the flag.
            BackupRestoreManager.messageRestoreDone = true;
        }
        else if ("com.android.email.service.BACKUP_FINISH".equals(intent.getAction())) {
            NpsLogger.log(2,"EMAIL BACKUP_FINISH");
            try {
                // Same pattern as messages: compress, log a failure at level 3, then mark the
                // email backup done no matter what.
                BackupRestoreManager.compressEmail();
            } catch (Exception e) {
                NpsLogger.log(3, "smlBREmailCompress: " + e.getMessage());
            }
            BackupRestoreManager.emailBackupDone = true;
        }
        else if ("com.android.email.service.RESTORE_FINISH".equals(intent.getAction())) {
            NpsLogger.log(2,"EMAIL RESTORE_FINISH");
            // Only sets the email restore flag.
            BackupRestoreManager.emailRestoreDone = true;
        }
        else if ("com.sec.android.app.fm.BACKUP_FINISH".equals(intent.getAction())) {
            NpsLogger.log(2,"FM BACKUP_FINISH");
            // Stops the per-category timer named "radio" when a backup task exists. The same key
            // is used by the radio branches further down.
            if (BackupFileChecker.backupTask != null) {
                BackupFileChecker.backupTask.stopTimer("radio");
            }
            // The first finish broadcast compresses and sets radioBackupDone. Repeated broadcasts
            // skip the compression.
            if (!BackupRestoreManager.radioBackupDone) {
                try {
                    BackupRestoreManager.compressNetwork();
                } catch (Exception e) {
                    NpsLogger.log(3, "smlBRNetworkCompress: " + e.getMessage());
                }
                BackupRestoreManager.radioBackupDone = true;
            }
            // Shares the radioDone guard with the RESPONSE_BACKUP_RADIO branch, so whichever of
            // the two arrives first does the packing and the other skips it.
            if (!BackupState.radioDone) {
                // The folder to pack and the ABR root that receives Radio.bk. The root path ends
                // in a slash so file names can be appended directly.
                String sDirPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Radio";
                String sZipPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";

                // Packs the Radio folder into Radio.bk in the ABR root. The check below then
                // decides success from whether that file exists, not from any return value.
                smlModelDefine.zipAndRemoveSource(sDirPath, sZipPath, "Radio.bk");
                // When no zip exists, the branch deletes the source folder, a hidden .Radio.bk and
                // any Radio.bk, and records a failure in BackupState.
                if (!smlModelDefine.isFileExist(sZipPath + "Radio.bk")) {
                    // zip file was not created
                    smlModelDefine.deleteDirectoryRecursive(sDirPath);
                    smlModelDefine.deleteFile(sZipPath + ".Radio.bk");
                    smlModelDefine.deleteFile(sZipPath + "Radio.bk");
                    // These values replace whatever the helper reported: result 1, error code 3,
                    // size 0 and the expected source tag. The other zip branches in this receiver
                    // use the same failure values.
                    BackupState.radioResult = 1;
                    BackupState.radioErrorCode = 3;
                    BackupState.radioReqSize = 0;
                    BackupState.radioSource = "Kies";
                } else {
                    // On success, writes a Radio.flag file holding "1" next to the zip.
                    smlModelDefine.writeStringToFile(sZipPath + "Radio.flag", "1");
                }
                // Set whether packing succeeded or failed, so later finish broadcasts for this run
                // do not repeat the work.
                BackupState.radioDone = true;
            }
        }
        else if ("com.sec.android.app.fm.RESTORE_FINISH".equals(intent.getAction())) {
            NpsLogger.log(2,"FM RESTORE_FINISH");
            // The restore finish also stops the "radio" timer first, as the backup finish does.
            if(BackupFileChecker.backupTask!=null){
                BackupFileChecker.backupTask.stopTimer("radio");
            }
            // Sets the restore flag only if it is not already set; setting it again would give the
            // same result.
            if (!BackupRestoreManager.radioRestoreDone) {
                BackupRestoreManager.radioRestoreDone = true;
            }

            // Cleanup runs once per radioDone cycle. It deletes the staged zip and folder and then
            // reports the state change with notifyStateChanged(true).
            if (!BackupState.radioDone) {
                String sDirPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Radio";
                String sZipPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";

                smlModelDefine.deleteFile(sZipPath + "Radio.bk");
                smlModelDefine.deleteDirectoryRecursive(sDirPath);

                BackupState.radioDone = true;
                BackupState.notifyStateChanged(true);
            }
        }
        else if ("com.sec.android.app.minidiary.service.BACKUP_FINISH".equals(intent.getAction())) {
            NpsLogger.log(2,"Mini Diary BACKUP_FINISH");
            try {
                // Same compress-then-mark pattern as messages and email. A compression failure is
                // logged and the done flag is still set.
                BackupRestoreManager.compressMiniDiary();
            } catch (Exception e) {
                NpsLogger.log(3, "smlBRMiniDiaryCompress: " + e.getMessage());
            }
            BackupRestoreManager.miniDiaryBackupDone = true;
        }
        else if ("com.sec.android.app.minidiary.service.RESTORE_FINISH".equals(intent.getAction())) {
            NpsLogger.log(2,"Mini Diary RESTORE_FINISH");
            // Only sets the mini diary restore flag.
            BackupRestoreManager.miniDiaryRestoreDone = true;
        }
        else if ("com.sec.android.intent.action.KIES_READY_BACKUP_LIST".equals(intent.getAction()))
        {
            NpsLogger.log(2,"application KIES_READY_BACKUP_LIST");
            // Both extras are optional byte arrays. Which of them are present picks one of three
            // ways to build the reply.
            byte[] head = intent.getByteArrayExtra("head");
            byte[] body = intent.getByteArrayExtra("body");

            if (head != null && body != null)
            {
                NpsLogger.log(2,"Data : head len=" + head.length + " body len =" + body.length);
                // Allocates head length plus body length bytes, copies the head to index 0, and
                // then copies the body starting at index 2. Example: a 2-byte head and a 5-byte
                // body give a 7-byte reply with the head in bytes 0 to 1 and the body in bytes 2
                // to 6.
                BackupRestoreManager.responseBytes = new byte[head.length + body.length];
                System.arraycopy(head, 0, BackupRestoreManager.responseBytes, 0, head.length);
                System.arraycopy(body, 0, BackupRestoreManager.responseBytes, 2, body.length);
            }
            else if (head != null)
            {
                // With a head but no body, the branch logs headerSize and compares it with
                // errorStatus.
                NpsLogger.log(1,"LoadType : " + BackupRestoreManager.headerSize);
                // Both outcomes of this check only log. On the error status it also reports
                // whether ApplicationInfo.xml exists in the Abackup folder. The reply is still the
                // head copy below either way.
                if (BackupRestoreManager.headerSize == BackupRestoreManager.errorStatus)
                {
                    String sCheckXML = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/Abackup/ApplicationInfo.xml";
                    if (smlModelDefine.isFileExist(sCheckXML))
                    {
                        NpsLogger.log(2,"Found XML File.");
                    }
                    else
                    {
                        NpsLogger.log(2,"Cound not found XML File.");
                    }
                }
                else
                {
                    NpsLogger.log(2,"No APK!!!");
                }

                // The head is copied into a new array rather than stored by reference, so
                // responseBytes does not share the intent's array.
                BackupRestoreManager.responseBytes = new byte[head.length];
                System.arraycopy(head, 0, BackupRestoreManager.responseBytes, 0, head.length);
            }
            else
            {
                // With no head, the reply is the shared successBytes array itself. Assigning an
                // array reference does not copy it, so changes to responseBytes elements would
                // show in successBytes.
                BackupRestoreManager.responseBytes = BackupRestoreManager.successBytes;
            }
            // Set after responseBytes in every sub-case. It is the signal that a reply has been
            // stored.
            BackupRestoreManager.responseReady = 1;
        }
        else if ("com.sec.android.intent.action.KIES_READY_BACKUP_SPACE".equals(intent.getAction()))
        {
            NpsLogger.log(2,"application KIES_READY_BACKUP_SPACE");
            // Same extras as the list reply, but there is no head-only case here.
            byte[] head = intent.getByteArrayExtra("head");
            byte[] body = intent.getByteArrayExtra("body");

            // Only head and body together produce a combined reply, laid out as in the list branch
            // (body copied from index 2). A head without a body falls through to successBytes.
            if (head != null && body != null)
            {
                NpsLogger.log(2,"Data : head len=" + head.length + " body len =" + body.length);
                BackupRestoreManager.responseBytes = new byte[head.length + body.length];
                System.arraycopy(head, 0, BackupRestoreManager.responseBytes, 0, head.length);
                System.arraycopy(body, 0, BackupRestoreManager.responseBytes, 2, body.length);
            }
            else
            {
                BackupRestoreManager.responseBytes = BackupRestoreManager.successBytes;
            }
            BackupRestoreManager.responseReady = 1;
        }
        else if ("com.sec.android.intent.action.KIES_READY_BACKUP_APK".equals(intent.getAction()))
        {
            NpsLogger.log(2,"application KIES_READY_BACKUP_APK");
            // This reply and the three after it (restore APK, restore status, restore finish) read
            // only the head extra and use the same layout. Any body extra is ignored.
            byte[] head = intent.getByteArrayExtra("head");

            if (head != null)
            {
                NpsLogger.log(2,"Data : head len=" + head.length);
                // Copies the head into a fresh array of the same length.
                BackupRestoreManager.responseBytes = new byte[head.length];
                System.arraycopy(head, 0, BackupRestoreManager.responseBytes, 0, head.length);
            }
            else
            {
                // A missing head gives the shared successBytes array.
                BackupRestoreManager.responseBytes = BackupRestoreManager.successBytes;
            }
            // Signals that the reply is stored, as in the other branches of this group.
            BackupRestoreManager.responseReady = 1;
        }

        else if ("com.sec.android.intent.action.KIES_READY_RESTORE_APK".equals(intent.getAction()))
        {
            NpsLogger.log(2,"application KIES_READY_RESTORE_APK");
            // Same head-only handling as the APK backup reply.
            byte[] head = intent.getByteArrayExtra("head");

            if (head != null)
            {
                NpsLogger.log(2,"Data : head len=" + head.length);
                BackupRestoreManager.responseBytes = new byte[head.length];
                System.arraycopy(head, 0, BackupRestoreManager.responseBytes, 0, head.length);
            }
            else
            {
                BackupRestoreManager.responseBytes = BackupRestoreManager.successBytes;
            }
            // Signals that the reply is stored.
            BackupRestoreManager.responseReady = 1;
        }
        else if ("com.sec.android.intent.action.KIES_READY_RESTORE_STATUS".equals(intent.getAction()))
        {
            NpsLogger.log(2,"application KIES_READY_RESTORE_STATUS");
            // Same head-only handling; the body is never read.
            byte[] head = intent.getByteArrayExtra("head");

            if (head != null)
            {
                NpsLogger.log(2,"Data : head len=" + head.length);
                BackupRestoreManager.responseBytes = new byte[head.length];
                System.arraycopy(head, 0, BackupRestoreManager.responseBytes, 0, head.length);
            }
            else
            {
                BackupRestoreManager.responseBytes = BackupRestoreManager.successBytes;
            }
            // Signals that the reply is stored.
            BackupRestoreManager.responseReady = 1;
        }
        else if ("com.sec.android.intent.action.KIES_REPONSE_RESTORE_FINISH".equals(intent.getAction()))
        {
            NpsLogger.log(2,"application KIES_REPONSE_RESTORE_FINISH");
            // Same head-only handling, for the restore finish reply.
            byte[] head = intent.getByteArrayExtra("head");

            if (head != null)
            {
                NpsLogger.log(2,"Data : head len=" + head.length);
                BackupRestoreManager.responseBytes = new byte[head.length];
                System.arraycopy(head, 0, BackupRestoreManager.responseBytes, 0, head.length);
            }
            else
            {
                BackupRestoreManager.responseBytes = BackupRestoreManager.successBytes;
            }
            // Signals that the reply is stored.
            BackupRestoreManager.responseReady = 1;
        }

        else if ("com.intent.action.KIES_AUTOCONNETION_STATUS_RET".equals(intent.getAction()))
        {
            NpsLogger.log(2,"KIES_AUTOCONNETION_STATUS_RET");

            // Reads three text extras. Only ret decides the shape of the reply.
            String ret = intent.getStringExtra("ret");
            String status = intent.getStringExtra("status");
            String UUID = intent.getStringExtra("uuid");

            // When ret is "0", the reply is three lines: "0", the status and the uuid. Example:
            // ret "0", status "on", uuid "abc" give "0\non\nabc\n". A missing status or uuid is
            // printed as the text null, by Java string concatenation.
            if ("0".equals(ret))
            {
                ContactStore.responseText = "0\n"+status+"\n"+UUID+"\n";
            }
            else
            {
                // Any other ret, including a missing one, gives the two-line failure text
                // "1\n0\n".
                ContactStore.responseText = "1\n"+String.valueOf(0)+"\n";
            }

            // Set after responseText so the flag marks a complete reply.
            ContactStore.responseStatus = 1;
        }
        else if ("com.intent.action.KIES_AUTOCONNETION_ENABLE_RET".equals(intent.getAction()))
        {
            NpsLogger.log(2,"KIES_AUTOCONNETION_ENABLE_RET");
            // Enable and disable replies carry only ret. They produce "0\n0\n" when ret is "0" and
            // "1\n0\n" otherwise.
            String ret = intent.getStringExtra("ret");

            if ("0".equals(ret))
            {
                ContactStore.responseText = "0\n"+String.valueOf(0)+"\n";
            }
            else
            {
                ContactStore.responseText = "1\n"+String.valueOf(0)+"\n";
            }

            // Marks the enable reply as stored.
            ContactStore.responseStatus = 1;
        }
        else if ("com.intent.action.KIES_AUTOCONNETION_DISABLE_RET".equals(intent.getAction()))
        {
            NpsLogger.log(2,"KIES_AUTOCONNETION_DISABLE_RET");
            // Same two-line reply rules as the enable branch.
            String ret = intent.getStringExtra("ret");

            if ("0".equals(ret))
            {
                ContactStore.responseText = "0\n"+String.valueOf(0)+"\n";
            }
            else
            {
                ContactStore.responseText = "1\n"+String.valueOf(0)+"\n";
            }

            // Marks the disable reply as stored.
            ContactStore.responseStatus = 1;
        }
        else if ("com.intent.action.KIES_MTP_MESSAGE".equals(intent.getAction()))
        {
            NpsLogger.log(2,"com.intent.action.KIES_MTP_MESSAGE");

            // Both int extras default to -1. A message without MsgId therefore reaches the default
            // case and is only logged.
            int	 msgId	 = intent.getIntExtra( "MsgId", -1);
            int	 msgVal	 = intent.getIntExtra( "MsgVal", -1);
            String msgStr	 = intent.getStringExtra( "MsgStr");

            // The message text is logged at level 4, the same level this receiver uses for request
            // sizes and source tags.
            NpsLogger.log(4,"KIES_MTP_MESSAGE MsgId:" + msgId + " MsgVal:" + msgVal + " MsgStr:" + msgStr);

            // Case 0 writes the connect marker, case 1 builds the encrypted profile in a
            // caller-named folder, 61441 and 61442 start and stop the service, and case 2 starts
            // the service and schedules a check one second later.
            switch(msgId){
                case 0: NpsLogger.log(2, "KIES_MTP_MESSAGE Hello !!!");

                    // Writes "0" into ConnectFile.xml after making sure the connect directory
                    // exists.
                    String connectFile = smlModelDefine.getConnectPath(context)+"ConnectFile.xml";

                    smlModelDefine.makeDirectories(smlModelDefine.getConnectPath(context));
                    smlModelDefine.writeStringToFile(connectFile,"0");
                    NpsLogger.log(1, "Make ConnectFile.xml");
                    break;
                case 1: NpsLogger.log(2, "KIES_MTP_MESSAGE Show Profile !!!");
                    // MsgStr is taken as a path relative to external storage. A missing MsgStr
                    // becomes the text "null" through concatenation, which then passes the check
                    // below as a subfolder named null.
                    String encDeviceInfoPath = smlModelDefine.getExternalStoragePath()+"/"+msgStr;

                    // Rejects MsgStr values that resolve outside external storage once "." and
                    // ".." are folded. Example: with a base of /storage/emulated/0, MsgStr
                    // "a/../../x" resolves to /storage/emulated/x and the case ends here.
                    if (!isInsideDir(smlModelDefine.getExternalStoragePath(), encDeviceInfoPath)) {
                        NpsLogger.log(3, "KIES_MTP_MESSAGE invalid path");
                        break;
                    }

                    try {
                        // Creates the target folder and writes the three profile files into it. As
                        // in the start branch, one exception skips the files after it.
                        smlModelDefine.makeDirectories(encDeviceInfoPath);

                        String destFilePath = encDeviceInfoPath+"/ServiceInfo.xml";
                        smlModelDefine.writeServiceInfoIfMissing(context, destFilePath);

                        destFilePath = encDeviceInfoPath+"/hk.xml";
                        smlModelDefine.writeHashFileIfMissing(destFilePath);

                        destFilePath = encDeviceInfoPath+"/DeviceInfo.xml";
                        smlModelDefine.writeDeviceInfoIfMissing(context, destFilePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Each regular file directly inside /system/etc/kies is passed to
                    // encryptToExml together with the target folder and MsgVal. Subfolders are
                    // skipped, and a folder that does not exist skips the whole loop.
                    File SystemKiesDir = new File("/system/etc/kies");

                    if(SystemKiesDir != null && SystemKiesDir.exists()) {
                        // File.list returns null when the path is not a readable directory. The
                        // check below keeps that case from reaching the loop.
                        String [] list = SystemKiesDir.list();

                        if(list != null) {
                            for( String strFileName : list) {
                                NpsLogger.log(2, "KIES_MTP_MESSAGE " + strFileName);

                                File oFile = new File(SystemKiesDir, strFileName);
                                if(oFile != null && oFile.exists() && oFile.isFile()) {
                                    smlModelDefine.encryptToExml(oFile, encDeviceInfoPath, msgVal);
                                }
                            }
                        }
                    }

                    try {
                        // Converts the two generated profile files and then deletes the plain
                        // copies. hk.xml is not converted or deleted. If either conversion throws,
                        // both deletes are skipped and the plain files stay.
                        smlModelDefine.encryptToExml(new File(encDeviceInfoPath+"/", "DeviceInfo.xml"), encDeviceInfoPath, msgVal);
                        smlModelDefine.encryptToExml(new File(encDeviceInfoPath+"/", "ServiceInfo.xml"), encDeviceInfoPath, msgVal);

                        smlModelDefine.deleteFile(encDeviceInfoPath+"/DeviceInfo.xml");
                        smlModelDefine.deleteFile(encDeviceInfoPath+"/ServiceInfo.xml");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reports the target folder to MTP as a new object.
                    smlModelDefine.notifyMtpObjectChange(context,smlModelDefine.OBJECT_ADDED_CODE,encDeviceInfoPath);

                    break;
                case 61441: NpsLogger.log(2, "KIES_MTP_MESSAGE Start !!!");

                    int currentUserId = smlModelDefine.getCurrentUser();
                    int userId = smlModelDefine.getMyUserId();
                    NpsLogger.log(2,"userId : " + userId + ", currentUserId : " + currentUserId);

                    // This returns from onReceive, not just from the switch, so nothing after the
                    // switch runs for another user.
                    if (currentUserId != userId) {
                        NpsLogger.log(2, "userId : " + userId + " stop");
                        return;
                    }

                    NpsLogger.log(2, "userId : " + userId + " start");

                    // Unlike the start broadcast, this start writes no profile files and leaves
                    // serviceStartRequested false. A later stop broadcast therefore only resets
                    // that flag and does not stop this service.
                    serviceRunning = true;
                    serviceStartRequested = false;

                    Intent startMtpIntent = new Intent(context, smlNpsService.class);
                    context.startService(startMtpIntent);
                    break;
                case 61442: NpsLogger.log(2, "KIES_MTP_MESSAGE Stop !!!");

                    // The MTP stop always deletes the three profile files and clears both flags,
                    // however the service was started.
                    smlModelDefine.deleteFile(smlModelDefine.getProfilePath(context)+"ServiceInfo.xml");
                    smlModelDefine.deleteFile(smlModelDefine.getProfilePath(context)+"hk.xml");
                    smlModelDefine.deleteFile(smlModelDefine.getProfilePath(context)+"DeviceInfo.xml");

                    serviceRunning = false;
                    serviceStartRequested = false;

                    // As with the stop broadcast, the service is kept while an async operation is
                    // running.
                    if (!BackupFileChecker.isAsyncing()) {
                        Intent stopMtpIntent = new Intent(context, smlNpsService.class);
                        context.stopService(stopMtpIntent);
                    }
                    break;
                case 2: NpsLogger.log(2, "KIES_MTP_MESSAGE Start Async Create !!!");
                    // Starts the service before scheduling the delayed task, so it is running when
                    // the task fires.
                    Intent startIntentTemp = new Intent(context, smlNpsService.class);
                    context.startService(startIntentTemp);

                    // ServiceStopTask receives this receiver and the context. Both it and the
                    // timer are declared final so the anonymous TimerTask can capture them.
                    final ServiceStopTask stopTask = new ServiceStopTask(this,context);
                    final Timer stopTimer = new Timer();
                    // Runs the task once, after 1000 ms, on the Timer's own background thread
                    // rather than on the thread that delivered the broadcast.
                    stopTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                stopTask.run();
                            } finally {
                                // new Timer() starts a non-daemon thread. Cancelling in finally
                                // ends that thread after the single run, even if the task throws.
                                stopTimer.cancel();
                            }
                        }
                    }, 1000L);
                    break;
                // Any other MsgId, including the -1 default, is logged at level 3 and ignored.
                default: NpsLogger.log(3, "KIES_MTP_MESSAGE msgId not support !!");
                    break;
            }
        }
        else if ("android.intent.action.RESPONSE_BACKUP_CALLLOG".equals(intent.getAction())) {
            NpsLogger.log(2, "android.intent.action.RESPONSE_BACKUP_CALLLOG");
            // Every backup and restore reply fills the same four category fields in BackupState:
            // result defaults to -1, error code to -1 and size to 0, and a missing source is
            // stored as null. They are written before the source check, so a reply from another
            // source still replaces the stored values.
            BackupState.calllogResult = intent.getIntExtra("RESULT", -1);
            BackupState.calllogErrorCode = intent.getIntExtra("ERR_CODE", -1);
            BackupState.calllogReqSize = intent.getIntExtra("REQ_SIZE", 0);
            BackupState.calllogSource = intent.getStringExtra("SOURCE");

            NpsLogger.log(2, "calllog result:" + BackupState.calllogResult);
            NpsLogger.log(2, "calllog error code:" + BackupState.calllogErrorCode);
            NpsLogger.log(4, "calllog request size:" + BackupState.calllogReqSize);
            NpsLogger.log(4, "calllog soruce:" + BackupState.calllogSource);

            // Only replies tagged with the expected source go further. Any other source, including
            // null, stops after the fields are stored and logged.
            if ("Kies".equals(BackupState.calllogSource)) {
                // Stops the timer kept for this category under the key "calllog", when a backup
                // task exists.
                if (BackupFileChecker.backupTask != null) {
                    BackupFileChecker.backupTask.stopTimer("calllog");
                }

                // The done flag lets only the first matching reply in a run pack the folder.
                // Repeated replies only update the fields.
                if (!BackupState.calllogDone) {
                    String sDirPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Calllog";
                    String sZipPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";

                    // Result 0 is success. Any other value deletes the folder and any earlier
                    // Calllog.bk, and keeps the helper's own error values.
                    if (BackupState.calllogResult == 0) {
                        // Converts call_log.xml first only when the package in appTable[0][1]
                        // reports a version code below 2. Example: version 1 converts, and version
                        // 2 or higher zips the file as written.
                        if (smlModelDefine.getPackageVersionCode(context, appTable[0][1]) < 2) {
                            smlModelDefine.encryptXmlToExml(sDirPath+"/call_log.xml");
                        }

                        try {
                            // Writes the category manifest with type 0. A failure is printed, and
                            // the folder is zipped without it.
                            smlModelDefine.writeManifest(context, sDirPath, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Packs the folder into Calllog.bk. Success is judged by whether that file
                        // exists, as in the radio branch.
                        smlModelDefine.zipAndRemoveSource(sDirPath, sZipPath, "Calllog.bk");
                        if (!smlModelDefine.isFileExist(sZipPath + "Calllog.bk")) {
                            // zip file was not created
                            smlModelDefine.deleteDirectoryRecursive(sDirPath);
                            smlModelDefine.deleteFile(sZipPath + ".Calllog.bk");
                            smlModelDefine.deleteFile(sZipPath + "Calllog.bk");
                            // These values replace the helper's success with result 1, error code
                            // 3, size 0 and the expected source tag.
                            BackupState.calllogResult = 1;
                            BackupState.calllogErrorCode = 3;
                            BackupState.calllogReqSize = 0;
                            BackupState.calllogSource = "Kies";
                        } else {
                            // The flag file holding "1" is written only when the zip exists.
                            smlModelDefine.writeStringToFile(sZipPath + "Calllog.flag", "1");
                        }
                    } else {
                        smlModelDefine.deleteDirectoryRecursive(sDirPath);
                        smlModelDefine.deleteFile(sZipPath + "Calllog.bk");
                    }
                    // Set on success and on failure alike, so the category counts as finished
                    // either way.
                    BackupState.calllogDone = true;
                }
            }
        }
        else if ("android.intent.action.RESPONSE_BACKUP_WALLPAPER".equals(intent.getAction())) {
            NpsLogger.log(2,"android.intent.action.RESPONSE_BACKUP_WALLPAPER");
            // Wallpaper follows the call log steps without the version check, and writes its
            // manifest with type 2.
            BackupState.wallpaperResult = intent.getIntExtra("RESULT", -1);
            BackupState.wallpaperErrorCode = intent.getIntExtra("ERR_CODE", -1);
            BackupState.wallpaperReqSize = intent.getIntExtra("REQ_SIZE", 0);
            BackupState.wallpaperSource = intent.getStringExtra("SOURCE");

            NpsLogger.log(2,"wallpaper result:" + BackupState.wallpaperResult);
            NpsLogger.log(2,"wallpaper error code:" + BackupState.wallpaperErrorCode);
            NpsLogger.log(4,"wallpaper request size:" + BackupState.wallpaperReqSize);
            NpsLogger.log(4, "wallpaper soruce:" + BackupState.wallpaperSource);

            // Replies from any other source stop after the fields are stored.
            if ("Kies".equals(BackupState.wallpaperSource)) {

                if (BackupFileChecker.backupTask != null) {
                    BackupFileChecker.backupTask.stopTimer("wallpaper");
                }
                // The done flag limits packing to the first matching reply.
                if (!BackupState.wallpaperDone) {
                    String sDirPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Wallpaper";
                    String sZipPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";

                    if (BackupState.wallpaperResult == 0) {
                        try {
                            // A manifest failure is printed and packing goes on.
                            smlModelDefine.writeManifest(context, sDirPath, 2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Packs the folder into Wallpaper.bk, then checks that the file exists.
                        smlModelDefine.zipAndRemoveSource(sDirPath, sZipPath, "Wallpaper.bk");
                        if (!smlModelDefine.isFileExist(sZipPath + "Wallpaper.bk")) {
                            // zip file was not created
                            smlModelDefine.deleteDirectoryRecursive(sDirPath);
                            smlModelDefine.deleteFile(sZipPath + ".Wallpaper.bk");
                            smlModelDefine.deleteFile(sZipPath + "Wallpaper.bk");
                            // Result 1, error code 3, size 0 and the expected source tag mark the
                            // missing zip.
                            BackupState.wallpaperResult = 1;
                            BackupState.wallpaperErrorCode = 3;
                            BackupState.wallpaperReqSize = 0;
                            BackupState.wallpaperSource = "Kies";
                        } else {
                            smlModelDefine.writeStringToFile(sZipPath + "Wallpaper.flag", "1");
                        }
                    } else {
                        // On a failed reply, removes the folder and any stale Wallpaper.bk.
                        smlModelDefine.deleteDirectoryRecursive(sDirPath);
                        smlModelDefine.deleteFile(sZipPath + "Wallpaper.bk");
                    }
                    BackupState.wallpaperDone = true;
                }
            }
        }
        else if ("android.intent.action.RESPONSE_BACKUP_LOCATIONSERVICEVZW".equals(intent.getAction())) {
            NpsLogger.log(2,"android.intent.action.RESPONSE_BACKUP_LOCATIONSERVICEVZW");
            // Same steps for the location service category, with manifest type 6 and timer key
            // "locationservicevzw".
            BackupState.locationServiceVzwResult = intent.getIntExtra("RESULT", -1);
            BackupState.locationServiceVzwErrorCode = intent.getIntExtra("ERR_CODE", -1);
            BackupState.locationServiceVzwReqSize = intent.getIntExtra("REQ_SIZE", 0);
            BackupState.locationServiceVzwSource = intent.getStringExtra("SOURCE");

            NpsLogger.log(2, "location result:" + BackupState.locationServiceVzwResult);
            NpsLogger.log(2, "location error code:" + BackupState.locationServiceVzwErrorCode);
            NpsLogger.log(4, "location request size:" + BackupState.locationServiceVzwReqSize);
            NpsLogger.log(4, "location soruce:" + BackupState.locationServiceVzwSource);

            if ("Kies".equals(BackupState.locationServiceVzwSource)) {
                if (BackupFileChecker.backupTask != null) {
                    BackupFileChecker.backupTask.stopTimer("locationservicevzw");
                }
                if (!BackupState.locationServiceVzwDone) {
                    String sDirPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Locationservicevzw";
                    String sZipPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";

                    if (BackupState.locationServiceVzwResult == 0) {
                        try {
                            // A manifest failure is printed and the folder is still zipped.
                            smlModelDefine.writeManifest(context, sDirPath, 6);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Success is decided by whether Locationservicevzw.bk exists after this
                        // call.
                        smlModelDefine.zipAndRemoveSource(sDirPath, sZipPath, "Locationservicevzw.bk");
                        if (!smlModelDefine.isFileExist(sZipPath + "Locationservicevzw.bk")) {
                            // zip file was not created
                            smlModelDefine.deleteDirectoryRecursive(sDirPath);
                            smlModelDefine.deleteFile(sZipPath + ".Locationservicevzw.bk");
                            smlModelDefine.deleteFile(sZipPath + "Locationservicevzw.bk");
                            // Marks a packing failure with the shared failure values.
                            BackupState.locationServiceVzwResult = 1;
                            BackupState.locationServiceVzwErrorCode = 3;
                            BackupState.locationServiceVzwReqSize = 0;
                            BackupState.locationServiceVzwSource = "Kies";
                        } else {
                            smlModelDefine.writeStringToFile(sZipPath + "Locationservicevzw.flag", "1");
                        }
                    } else {
                        // On a failed reply, removes the folder and any older zip.
                        smlModelDefine.deleteDirectoryRecursive(sDirPath);
                        smlModelDefine.deleteFile(sZipPath + "Locationservicevzw.bk");
                    }
                    BackupState.locationServiceVzwDone = true;
                }
            }
        }
        else if ("com.sec.android.intent.action.RESPONSE_BACKUP_WIFIWPACONF".equals(intent.getAction())) {
            NpsLogger.log(2,"com.sec.android.intent.action.RESPONSE_BACKUP_WIFIWPACONF");
            // Same steps for the wifi category, with manifest type 7. Its timer key is "wifi", not
            // the folder name.
            BackupState.wifiWpaConfigResult = intent.getIntExtra("RESULT", -1);
            BackupState.wifiWpaConfigErrorCode = intent.getIntExtra("ERR_CODE", -1);
            BackupState.wifiWpaConfigReqSize = intent.getIntExtra("REQ_SIZE", 0);
            BackupState.wifiWpaConfigSource = intent.getStringExtra("SOURCE");

            NpsLogger.log(2, "wifi result:" + BackupState.wifiWpaConfigResult);
            NpsLogger.log(2, "wifi error code:" + BackupState.wifiWpaConfigErrorCode);
            NpsLogger.log(4, "wifi request size:" + BackupState.wifiWpaConfigReqSize);
            NpsLogger.log(4, "wifi soruce:" + BackupState.wifiWpaConfigSource);

            if ("Kies".equals(BackupState.wifiWpaConfigSource)) {
                if (BackupFileChecker.backupTask != null) {
                    BackupFileChecker.backupTask.stopTimer("wifi");
                }
                if (!BackupState.wifiWpaConfigDone) {
                    String sDirPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Wifiwpaconf";
                    String sZipPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";

                    if (BackupState.wifiWpaConfigResult == 0) {
                        try {
                            // A manifest failure does not stop the zip below.
                            smlModelDefine.writeManifest(context, sDirPath, 7);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Packs the folder into Wifiwpaconf.bk in the ABR root.
                        smlModelDefine.zipAndRemoveSource(sDirPath, sZipPath, "Wifiwpaconf.bk");
                        if (!smlModelDefine.isFileExist(sZipPath + "Wifiwpaconf.bk")) {
                            // zip file was not created
                            smlModelDefine.deleteDirectoryRecursive(sDirPath);
                            smlModelDefine.deleteFile(sZipPath + ".Wifiwpaconf.bk");
                            smlModelDefine.deleteFile(sZipPath + "Wifiwpaconf.bk");
                            // Marks a packing failure with the shared failure values.
                            BackupState.wifiWpaConfigResult = 1;
                            BackupState.wifiWpaConfigErrorCode = 3;
                            BackupState.wifiWpaConfigReqSize = 0;
                            BackupState.wifiWpaConfigSource = "Kies";
                        } else {
                            smlModelDefine.writeStringToFile(sZipPath + "Wifiwpaconf.flag", "1");
                        }
                    } else {
                        // On a failed reply, removes the folder and any older zip.
                        smlModelDefine.deleteDirectoryRecursive(sDirPath);
                        smlModelDefine.deleteFile(sZipPath + "Wifiwpaconf.bk");
                    }
                    BackupState.wifiWpaConfigDone = true;
                }
            }
        }
        else if ("android.intent.action.RESPONSE_BACKUP_LOCKSCREEN".equals(intent.getAction())) {
            NpsLogger.log(2, "android.intent.action.RESPONSE_BACKUP_LOCKSCREEN");
            // Same steps for the lock screen, with manifest type 9.
            BackupState.lockscreenResult = intent.getIntExtra("RESULT", -1);
            BackupState.lockscreenErrorCode = intent.getIntExtra("ERR_CODE", -1);
            BackupState.lockscreenReqSize = intent.getIntExtra("REQ_SIZE", 0);
            BackupState.lockscreenSource = intent.getStringExtra("SOURCE");

            NpsLogger.log(2, "lockscreen result:" + BackupState.lockscreenResult);
            NpsLogger.log(2, "lockscreen error code:" + BackupState.lockscreenErrorCode);
            NpsLogger.log(4, "lockscreen request size:" + BackupState.lockscreenReqSize);
            NpsLogger.log(4, "lockscreen soruce:" + BackupState.lockscreenSource);

            if ("Kies".equals(BackupState.lockscreenSource)) {
                if (BackupFileChecker.backupTask != null) {
                    BackupFileChecker.backupTask.stopTimer("lockscreen");
                }
                if (!BackupState.lockscreenDone) {
                    String sDirPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Lockscreen";
                    String sZipPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";

                    if (BackupState.lockscreenResult == 0) {
                        try {
                            // A manifest failure does not stop the zip below.
                            smlModelDefine.writeManifest(context, sDirPath, 9);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Packs the folder into Lockscreen.bk, then checks that the file exists.
                        smlModelDefine.zipAndRemoveSource(sDirPath, sZipPath, "Lockscreen.bk");
                        if (!smlModelDefine.isFileExist(sZipPath + "Lockscreen.bk")) {
                            // zip file was not created
                            smlModelDefine.deleteDirectoryRecursive(sDirPath);
                            smlModelDefine.deleteFile(sZipPath + ".Lockscreen.bk");
                            smlModelDefine.deleteFile(sZipPath + "Lockscreen.bk");
                            // Marks a packing failure with the shared failure values.
                            BackupState.lockscreenResult = 1;
                            BackupState.lockscreenErrorCode = 3;
                            BackupState.lockscreenReqSize = 0;
                            BackupState.lockscreenSource = "Kies";
                        } else {
                            smlModelDefine.writeStringToFile(sZipPath + "Lockscreen.flag", "1");
                        }
                    } else {
                        // On a failed reply, removes the folder and any older zip.
                        smlModelDefine.deleteDirectoryRecursive(sDirPath);
                        smlModelDefine.deleteFile(sZipPath + "Lockscreen.bk");
                    }
                    BackupState.lockscreenDone = true;
                }
            }
        }
        else if ("android.intent.action.RESPONSE_BACKUP_RINGTONE".equals(intent.getAction())) {
            NpsLogger.log(2,"android.intent.action.RESPONSE_BACKUP_RINGTONE");
            // Ringtones are not zipped. On success the folder stays in place with a manifest of
            // type 8 and a file list.
            BackupState.ringtoneResult = intent.getIntExtra("RESULT", -1);
            BackupState.ringtoneErrorCode = intent.getIntExtra("ERR_CODE", -1);
            BackupState.ringtoneReqSize = intent.getIntExtra("REQ_SIZE", 0);
            BackupState.ringtoneSource = intent.getStringExtra("SOURCE");

            NpsLogger.log(2, "ringtone result:" + BackupState.ringtoneResult);
            NpsLogger.log(2, "ringtone error code:" + BackupState.ringtoneErrorCode);
            NpsLogger.log(4, "ringtone request size:" + BackupState.ringtoneReqSize);
            NpsLogger.log(4, "ringtone soruce:" + BackupState.ringtoneSource);

            if ("Kies".equals(BackupState.ringtoneSource)) {
                if (BackupFileChecker.backupTask != null) {
                    BackupFileChecker.backupTask.stopTimer("ringtone");
                }
                if (!BackupState.ringtoneDone) {
                    String sDirPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Ringtone";
                    String sZipPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";

                    if (BackupState.ringtoneResult == 0) {
                        try {
                            // The manifest and the file list share one try, so a manifest failure
                            // also skips the file list. The notify and the flag below still
                            // happen.
                            smlModelDefine.writeManifest(context, sDirPath, 8);
                            smlModelDefine.writeFileList(sDirPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Uses the service's stored appContext rather than this call's context to
                        // report the changed folder to MTP.
                        smlModelDefine.notifyMtpObjectChange(smlNpsService.appContext,smlModelDefine.OBJECT_PROP_CHANGED_CODE, sDirPath);
                        // Ringtone.flag is written into the ABR root, next to where a zip would be
                        // for the zipped categories.
                        smlModelDefine.writeStringToFile(sZipPath + "Ringtone.flag", "1");
                    } else {
                        // A failed reply removes only the folder, because this category never
                        // creates a .bk file.
                        smlModelDefine.deleteDirectoryRecursive(sDirPath);
                    }

                    BackupState.ringtoneDone = true;
                }
            }
        }
        else if ("com.sec.android.intent.action.RESPONSE_BACKUP_HOMESCREEN".equals(intent.getAction())) {
            NpsLogger.log(2, "com.sec.android.intent.action.RESPONSE_BACKUP_HOMESCREEN");
            // Same zip steps as the other categories, with manifest type 11. This is the only
            // backup reply branch that also calls notifyStateChanged(true).
            BackupState.homescreenResult = intent.getIntExtra("RESULT", -1);
            BackupState.homescreenErrorCode = intent.getIntExtra("ERR_CODE", -1);
            BackupState.homescreenReqSize = intent.getIntExtra("REQ_SIZE", 0);
            BackupState.homescreenSource = intent.getStringExtra("SOURCE");

            NpsLogger.log(2, "homescreen result:" + BackupState.homescreenResult);
            NpsLogger.log(2, "homescreen error code:" + BackupState.homescreenErrorCode);
            NpsLogger.log(4, "homescreen request size:" + BackupState.homescreenReqSize);
            NpsLogger.log(4, "homescreen soruce:" + BackupState.homescreenSource);

            if ("Kies".equals(BackupState.homescreenSource)) {
                if (BackupFileChecker.backupTask != null) {
                    BackupFileChecker.backupTask.stopTimer("homescreen");
                }
                if (!BackupState.homescreenDone) {
                    String sDirPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Homescreen";
                    String sZipPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";

                    if (BackupState.homescreenResult == 0) {
                        try {
                            // A manifest failure does not stop the zip below.
                            smlModelDefine.writeManifest(context, sDirPath, 11);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Packs the folder into Homescreen.bk, then checks that the file exists.
                        smlModelDefine.zipAndRemoveSource(sDirPath, sZipPath, "Homescreen.bk");
                        if (!smlModelDefine.isFileExist(sZipPath + "Homescreen.bk")) {
                            // zip file was not created
                            smlModelDefine.deleteDirectoryRecursive(sDirPath);
                            smlModelDefine.deleteFile(sZipPath + ".Homescreen.bk");
                            smlModelDefine.deleteFile(sZipPath + "Homescreen.bk");
                            // Marks a packing failure with the shared failure values.
                            BackupState.homescreenResult = 1;
                            BackupState.homescreenErrorCode = 3;
                            BackupState.homescreenReqSize = 0;
                            BackupState.homescreenSource = "Kies";
                        } else {
                            smlModelDefine.writeStringToFile(sZipPath + "Homescreen.flag", "1");
                        }
                    } else {
                        smlModelDefine.deleteDirectoryRecursive(sDirPath);
                        smlModelDefine.deleteFile(sZipPath + "Homescreen.bk");
                    }
                    BackupState.homescreenDone = true;
                    // Reports the state change after the done flag is set, whether the backup
                    // succeeded or failed.
                    BackupState.notifyStateChanged(true);
                }
            }
        }
        else if ("com.sec.android.intent.action.RESPONSE_BACKUP_LIFETIMES".equals(intent.getAction())) {
            NpsLogger.log(2, "com.sec.android.intent.action.RESPONSE_BACKUP_LIFETIMES");
            // Handled like ringtones, with no zip: manifest type 27 and a file list. The folder
            // name LifeTimes differs in case from the timer key "lifetimes".
            BackupState.lifetimesResult = intent.getIntExtra("RESULT", -1);
            BackupState.lifetimesErrorCode = intent.getIntExtra("ERR_CODE", -1);
            BackupState.lifetimesReqSize = intent.getIntExtra("REQ_SIZE", 0);
            BackupState.lifetimesSource = intent.getStringExtra("SOURCE");

            NpsLogger.log(2, "lifetimes result:" + BackupState.lifetimesResult);
            NpsLogger.log(2, "lifetimes error code:" + BackupState.lifetimesErrorCode);
            NpsLogger.log(4, "lifetimes request size:" + BackupState.lifetimesReqSize);
            NpsLogger.log(4, "lifetimes soruce:" + BackupState.lifetimesSource);

            if ("Kies".equals(BackupState.lifetimesSource)) {
                if (BackupFileChecker.backupTask != null) {
                    BackupFileChecker.backupTask.stopTimer("lifetimes");
                }
                if (!BackupState.lifetimesDone) {
                    String sDirPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/LifeTimes";
                    String sZipPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";

                    if (BackupState.lifetimesResult == 0) {
                        try {
                            // The manifest and the file list share one try; the notify and the
                            // flag still follow.
                            smlModelDefine.writeManifest(context, sDirPath, 27);
                            smlModelDefine.writeFileList(sDirPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reports the changed folder to MTP through the service's appContext.
                        smlModelDefine.notifyMtpObjectChange(smlNpsService.appContext,smlModelDefine.OBJECT_PROP_CHANGED_CODE, sDirPath);
                        smlModelDefine.writeStringToFile(sZipPath + "LifeTimes.flag", "1");
                    } else {
                        // A failed reply removes the folder only.
                        smlModelDefine.deleteDirectoryRecursive(sDirPath);
                    }

                    BackupState.lifetimesDone = true;
                }
            }
        }

        else if ("com.samsung.android.intent.action.RESPONSE_BACKUP_RADIO".equals(intent.getAction())) {
            NpsLogger.log(2, "com.samsung.android.intent.action.RESPONSE_BACKUP_RADIO");
            // This radio reply writes a manifest of type 12 and a file list but no zip and no
            // Radio.flag, unlike the FM finish branch above. Both share radioDone, so only the
            // first of the two to arrive acts.
            BackupState.radioResult = intent.getIntExtra("RESULT", -1);
            BackupState.radioErrorCode = intent.getIntExtra("ERR_CODE", -1);
            BackupState.radioReqSize = intent.getIntExtra("REQ_SIZE", 0);
            BackupState.radioSource = intent.getStringExtra("SOURCE");

            NpsLogger.log(2, "radio result:" + BackupState.radioResult);
            NpsLogger.log(2, "radio error code:" + BackupState.radioErrorCode);
            NpsLogger.log(4, "radio request size:" + BackupState.radioReqSize);
            NpsLogger.log(4, "radio soruce:" + BackupState.radioSource);

            if ("Kies".equals(BackupState.radioSource)) {
                if (BackupFileChecker.backupTask != null) {
                    BackupFileChecker.backupTask.stopTimer("radio");
                }
                if (!BackupState.radioDone) {
                    String sDirPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Radio";

                    if (BackupState.radioResult == 0) {
                        try {
                            // The manifest and the file list share one try; the notify still
                            // follows.
                            smlModelDefine.writeManifest(context, sDirPath, 12);
                            smlModelDefine.writeFileList(sDirPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        smlModelDefine.notifyMtpObjectChange(smlNpsService.appContext,smlModelDefine.OBJECT_PROP_CHANGED_CODE, sDirPath);
                    } else {
                        // A failed reply removes the Radio folder only.
                        smlModelDefine.deleteDirectoryRecursive(sDirPath);
                    }

                    BackupState.radioDone = true;
                }
            }
        }

        else if ("com.samsung.android.intent.action.RESPONSE_BACKUP_MESSAGE".equals(intent.getAction())) {
            NpsLogger.log(2, "com.samsung.android.intent.action.RESPONSE_BACKUP_MESSAGE");
            // This message reply has no done-flag guard, so every matching reply runs these steps
            // again. It also records that the free-message reply has arrived.
            BackupState.messageResult = intent.getIntExtra("RESULT", -1);
            BackupState.messageErrorCode = intent.getIntExtra("ERR_CODE", -1);
            BackupState.messageReqSize = intent.getIntExtra("REQ_SIZE", 0);
            BackupState.messageSource = intent.getStringExtra("SOURCE");

            NpsLogger.log(2, "FreeMessage result:" + BackupState.messageResult);
            NpsLogger.log(2, "FreeMessage error code:" + BackupState.messageErrorCode);
            NpsLogger.log(4, "FreeMessage request size:" + BackupState.messageReqSize);
            NpsLogger.log(4, "FreeMessage soruce:" + BackupState.messageSource);

            if ("Kies".equals(BackupState.messageSource)) {
                BackupState.freeMessageInfoReceived = true;

                if (BackupFileChecker.backupTask != null) {
                    BackupFileChecker.backupTask.stopTimer("RCSMessage");
                }
                String sDirPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Message";

                if (BackupState.messageResult == 0) {
                    try {
                        // Deletes any existing Manifest.xml before writing a new one of type 32.
                        // The database reply below writes into the same folder.
                        smlModelDefine.deleteFile(sDirPath + "/Manifest.xml");
                        smlModelDefine.writeManifest(context, sDirPath, 32);

                        // Writes FreeMessageExist.chk only when free messages are enabled and
                        // present. The next check writes an RCS marker when RCS backup is on and
                        // the count is above zero.
                        if(smlModelDefine.isFreeMessageEnabled(smlNpsService.appContext) && smlModelDefine.hasFreeMessages(smlNpsService.appContext)){
                            smlModelDefine.writeStringToFile(sDirPath + "/FreeMessageExist.chk", "1");
                        }

                        if(smlModelDefine.isRcsBackupEnabled() && smlModelDefine.rcsMessageCount > 0){
                            smlModelDefine.writeStringToFile(sDirPath + "/RCSMeeessageExist.chk", "1");
                        }

                        // messageBackupDone has just been set, so the check below depends only on
                        // messageBackupReady. If that is still false, the file list, the MTP
                        // notify and bnrDone wait for another reply to find it true.
                        BackupState.messageBackupDone = true;
                        if (BackupState.messageBackupReady && BackupState.messageBackupDone) {
                            smlModelDefine.writeFileList(sDirPath);
                            smlModelDefine.notifyMtpObjectChange(smlNpsService.appContext, smlModelDefine.OBJECT_PROP_CHANGED_CODE, sDirPath);
                            BackupState.bnrDone = true;
                        }
                    } catch (Exception e) {
                        // An exception before the flag above leaves messageBackupDone unchanged
                        // for this reply.
                        e.printStackTrace();
                    }
                } else {
                    // A failed reply still counts as done, and may set bnrDone, but writes no file
                    // list.
                    BackupState.messageBackupDone = true;
                    if (BackupState.messageBackupReady && BackupState.messageBackupDone) {
                        BackupState.bnrDone = true;
                    }
                }
            }
        }

        else if ("com.samsung.android.intent.action.RESPONSE_BACKUP_MESSAGE_DB".equals(intent.getAction())) {
            NpsLogger.log(2, "com.samsung.android.intent.action.RESPONSE_BACKUP_MESSAGE_DB");
            // The database reply fills the same message fields as the reply above, and records
            // that the database reply has arrived.
            BackupState.messageResult = intent.getIntExtra("RESULT", -1);
            BackupState.messageErrorCode = intent.getIntExtra("ERR_CODE", -1);
            BackupState.messageReqSize = intent.getIntExtra("REQ_SIZE", 0);
            BackupState.messageSource = intent.getStringExtra("SOURCE");

            NpsLogger.log(2, "New Message result:" + BackupState.messageResult);
            NpsLogger.log(2, "New Message error code:" + BackupState.messageErrorCode);
            NpsLogger.log(4, "New Message request size:" + BackupState.messageReqSize);
            NpsLogger.log(4, "New Message soruce:" + BackupState.messageSource);

            if ("Kies".equals(BackupState.messageSource)) {
                BackupState.newMessageInfoReceived = true;

                if (BackupFileChecker.backupTask != null) {
                    BackupFileChecker.backupTask.stopTimer("DBMessage");
                }
                String sDirPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Message";

                if (BackupState.messageResult == 0) {
                    try {
                        // Writes a manifest of type 32 into the shared Message folder without
                        // deleting an earlier one first, unlike the free-message branch.
                        smlModelDefine.writeManifest(context, sDirPath, 32);

                        // version20.flag holds the database version returned here.
                        // TextUtils.isEmpty treats null and "" the same way, so either case writes
                        // "1" instead.
                        String version20Flag = smlModelDefine.getMmsDatabaseVersion();
                        if (!TextUtils.isEmpty(version20Flag)) {
                            smlModelDefine.writeStringToFile(sDirPath + "/version20.flag", version20Flag);
                        } else {
                            smlModelDefine.writeStringToFile(sDirPath + "/version20.flag", "1");
                        }

                        // The ready-and-done check reduces to messageBackupReady, as in the branch
                        // above.
                        BackupState.messageBackupDone = true;
                        if (BackupState.messageBackupReady && BackupState.messageBackupDone) {
                            smlModelDefine.writeFileList(sDirPath);
                            smlModelDefine.notifyMtpObjectChange(smlNpsService.appContext, smlModelDefine.OBJECT_PROP_CHANGED_CODE, sDirPath);
                            BackupState.bnrDone = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A failed database reply still marks the message backup done.
                    BackupState.messageBackupDone = true;
                    if (BackupState.messageBackupReady && BackupState.messageBackupDone) {
                        BackupState.bnrDone = true;
                    }
                }
                // When bit 0x10 is clear, the separate free/RCS message data is queued as well
                if ((BackupState.messageFlags & 0x10) == 0 && smlModelDefine.hasNewMessage(smlNpsService.appContext)) {
                    // Prepares a second message request only when flag bit 0x10 is clear and new
                    // messages exist.
                    BackupState.prepareMessageBackup();
                    if ((smlModelDefine.isFreeMessageEnabled(smlNpsService.appContext) && smlModelDefine.hasFreeMessages(smlNpsService.appContext))
                            || (smlModelDefine.isRcsBackupEnabled() && smlModelDefine.rcsMessageCount > 0)) {
                        // Clears the done flag and sends the follow-up request with the current
                        // backup type and 1. bnrDone may already have been set to true above, and
                        // nothing here clears it.
                        BackupState.messageBackupDone = false;
                        BackupState.requestMessageBackup(BackupState.messageBackupType, 1);
                    }
                }
            }
        }

        else if ("com.samsung.android.intent.action.RESPONSE_BACKUP_SAMSUNGNOTE".equals(intent.getAction())) {
            NpsLogger.log(2, "com.samsung.android.intent.action.RESPONSE_BACKUP_SAMSUNGNOTE");
            // The notes reply adds an item-count file before the manifest, and has no zip and no
            // flag file.
            BackupState.samsungNotesResult = intent.getIntExtra("RESULT", -1);
            BackupState.samsungNotesErrorCode = intent.getIntExtra("ERR_CODE", -1);
            BackupState.samsungNotesReqSize = intent.getIntExtra("REQ_SIZE", 0);
            BackupState.samsungNotesSource = intent.getStringExtra("SOURCE");

            NpsLogger.log(2, "samsungnotes result:" + BackupState.samsungNotesResult);
            NpsLogger.log(2, "samsungnotes error code:" + BackupState.samsungNotesErrorCode);
            NpsLogger.log(4, "samsungnotes request size:" + BackupState.samsungNotesReqSize);
            NpsLogger.log(4, "samsungnotes soruce:" + BackupState.samsungNotesSource);

            if ("Kies".equals(BackupState.samsungNotesSource)) {
                if (BackupFileChecker.backupTask != null) {
                    BackupFileChecker.backupTask.stopTimer("samsungnotes");
                }

                if (!BackupState.samsungNotesDone) {
                    String sDirPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/SamsungNotes";
                    // A one-element list holding BackupFileChecker's item count for category 33,
                    // as text. It is written to the MemoInfo count file.
                    ArrayList<String> packageList = new ArrayList<String>();
                    packageList.add(String.valueOf(BackupFileChecker.getItemCount(33)));

                    if (BackupState.samsungNotesResult == 0) {
                        try {
                            // The count file, the manifest of type 33 and the file list share one
                            // try, so a failure skips the steps after it. The notify still runs.
                            smlModelDefine.writePimsCountInfo(sDirPath, "MemoInfo", packageList);
                            smlModelDefine.writeManifest(context, sDirPath, 33);

                            smlModelDefine.writeFileList(sDirPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        smlModelDefine.notifyMtpObjectChange(smlNpsService.appContext, smlModelDefine.OBJECT_PROP_CHANGED_CODE, sDirPath);
                    } else {
                        // A failed reply removes the folder.
                        smlModelDefine.deleteDirectoryRecursive(sDirPath);
                    }

                    BackupState.samsungNotesDone = true;
                }
            }
        }

        else if ("android.intent.action.RESPONSE_RESTORE_CALLLOG".equals(intent.getAction())) {

            NpsLogger.log(2,"android.intent.action.RESPONSE_RESTORE_CALLLOG");
            // Restore replies fill the same fields as backups but do no packing. They delete the
            // staged folder and zip, set the category's done flag, call finishRestoreStep and then
            // notifyStateChanged(true).
            BackupState.calllogResult = intent.getIntExtra("RESULT", -1);
            BackupState.calllogErrorCode = intent.getIntExtra("ERR_CODE", -1);
            BackupState.calllogReqSize = intent.getIntExtra("REQ_SIZE", 0);
            BackupState.calllogSource = intent.getStringExtra("SOURCE");

            NpsLogger.log(2,"calllog result:" + BackupState.calllogResult);
            NpsLogger.log(2,"calllog error code:" + BackupState.calllogErrorCode);
            NpsLogger.log(4,"calllog request size:" + BackupState.calllogReqSize);
            NpsLogger.log(4, "calllog soruce:" + BackupState.calllogSource);

            if ("Kies".equals(BackupState.calllogSource)) {
                if (BackupFileChecker.backupTask != null) {
                    BackupFileChecker.backupTask.stopTimer("calllog");
                }
                String sDirPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Calllog";
                String sZipPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";

                // Deleted whatever the result was, so a failed restore also removes its staged
                // data.
                smlModelDefine.deleteDirectoryRecursive(sDirPath);
                smlModelDefine.deleteFile(sZipPath + "Calllog.bk");

                BackupState.calllogDone = true;

                // finishRestoreStep runs before the state notification, here and in the other
                // restore branches that call both.
                BackupState.finishRestoreStep();
                BackupState.notifyStateChanged(true);
            }
        }
        else if ("android.intent.action.RESPONSE_RESTORE_WALLPAPER".equals(intent.getAction())) {

            NpsLogger.log(2,"android.intent.action.RESPONSE_RESTORE_WALLPAPER");
            // Wallpaper restore uses the same cleanup, with the timer key "wallpaper".
            BackupState.wallpaperResult = intent.getIntExtra("RESULT", -1);
            BackupState.wallpaperErrorCode = intent.getIntExtra("ERR_CODE", -1);
            BackupState.wallpaperReqSize = intent.getIntExtra("REQ_SIZE", 0);
            BackupState.wallpaperSource = intent.getStringExtra("SOURCE");

            NpsLogger.log(2, "wallpaper result:" + BackupState.wallpaperResult);
            NpsLogger.log(2, "wallpaper error code:" + BackupState.wallpaperErrorCode);
            NpsLogger.log(4, "wallpaper request size:" + BackupState.wallpaperReqSize);
            NpsLogger.log(4, "wallpaper soruce:" + BackupState.wallpaperSource);

            if ("Kies".equals(BackupState.wallpaperSource)) {
                if (BackupFileChecker.backupTask != null) {
                    BackupFileChecker.backupTask.stopTimer("wallpaper");
                }
                String sDirPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Wallpaper";
                String sZipPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";

                // The staged folder and zip are removed whatever the result was.
                smlModelDefine.deleteDirectoryRecursive(sDirPath);
                smlModelDefine.deleteFile(sZipPath + "Wallpaper.bk");

                BackupState.wallpaperDone = true;

                BackupState.finishRestoreStep();
                BackupState.notifyStateChanged(true);
            }
        }
        else if ("android.intent.action.RESPONSE_RESTORE_BROWSER".equals(intent.getAction())) {

            NpsLogger.log(2,"android.intent.action.RESPONSE_RESTORE_BROWSER");
            // The bookmark restore stops no timer; it only cleans up Bookmark and Bookmark.bk and
            // advances the step.
            BackupState.bookmarkResult = intent.getIntExtra("RESULT", -1);
            BackupState.bookmarkErrorCode = intent.getIntExtra("ERR_CODE", -1);
            BackupState.bookmarkReqSize = intent.getIntExtra("REQ_SIZE", 0);
            BackupState.bookmarkSource = intent.getStringExtra("SOURCE");

            NpsLogger.log(2,"bookmark result:" + BackupState.bookmarkResult);
            NpsLogger.log(2,"bookmark error code:" + BackupState.bookmarkErrorCode);
            NpsLogger.log(4,"bookmark request size:" + BackupState.bookmarkReqSize);
            NpsLogger.log(4, "bookmark soruce:" + BackupState.bookmarkSource);

            if ("Kies".equals(BackupState.bookmarkSource)) {
                String sDirPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Bookmark";
                String sZipPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";

                smlModelDefine.deleteDirectoryRecursive(sDirPath);
                smlModelDefine.deleteFile(sZipPath + "Bookmark.bk");

                BackupState.bookmarkDone = true;

                BackupState.finishRestoreStep();
                BackupState.notifyStateChanged(true);
            }
        }
        else if ("android.intent.action.RESPONSE_RESTORE_LOCATIONSERVICEVZW".equals(intent.getAction())) {
            NpsLogger.log(2,"android.intent.action.RESPONSE_RESTORE_LOCATIONSERVICEVZW");
            // The location restore cleans up and notifies but does not call finishRestoreStep.
            BackupState.locationServiceVzwResult = intent.getIntExtra("RESULT", -1);
            BackupState.locationServiceVzwErrorCode = intent.getIntExtra("ERR_CODE", -1);
            BackupState.locationServiceVzwReqSize = intent.getIntExtra("REQ_SIZE", 0);
            BackupState.locationServiceVzwSource = intent.getStringExtra("SOURCE");

            NpsLogger.log(2,"location result:" + BackupState.locationServiceVzwResult);
            NpsLogger.log(2,"location error code:" + BackupState.locationServiceVzwErrorCode);
            NpsLogger.log(4,"location request size:" + BackupState.locationServiceVzwReqSize);
            NpsLogger.log(4, "location soruce:" + BackupState.locationServiceVzwSource);

            if ("Kies".equals(BackupState.locationServiceVzwSource)) {
                if (BackupFileChecker.backupTask != null) {
                    BackupFileChecker.backupTask.stopTimer("locationservicevzw");
                }
                String sDirPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Locationservicevzw";
                String sZipPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";

                // The staged folder and zip are removed whatever the result was.
                smlModelDefine.deleteDirectoryRecursive(sDirPath);
                smlModelDefine.deleteFile(sZipPath + "Locationservicevzw.bk");

                BackupState.locationServiceVzwDone = true;

                BackupState.notifyStateChanged(true);
            }
        }
        else if ("com.sec.android.intent.action.RESPONSE_RESTORE_WIFIWPACONF".equals(intent.getAction())) {

            NpsLogger.log(2,"com.sec.android.intent.action.RESPONSE_RESTORE_WIFIWPACONF");
            // Like location, the wifi restore notifies without calling finishRestoreStep.
            BackupState.wifiWpaConfigResult = intent.getIntExtra("RESULT", -1);
            BackupState.wifiWpaConfigErrorCode = intent.getIntExtra("ERR_CODE", -1);
            BackupState.wifiWpaConfigReqSize = intent.getIntExtra("REQ_SIZE", 0);
            BackupState.wifiWpaConfigSource = intent.getStringExtra("SOURCE");

            NpsLogger.log(2,"wifi result:" + BackupState.wifiWpaConfigResult);
            NpsLogger.log(2,"wifi error code:" + BackupState.wifiWpaConfigErrorCode);
            NpsLogger.log(4,"wifi request size:" + BackupState.wifiWpaConfigReqSize);
            NpsLogger.log(4, "wifi soruce:" + BackupState.wifiWpaConfigSource);

            if ("Kies".equals(BackupState.wifiWpaConfigSource)) {
                if (BackupFileChecker.backupTask != null) {
                    BackupFileChecker.backupTask.stopTimer("wifi");
                }
                String sDirPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Wifiwpaconf";
                String sZipPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";

                // The staged folder and zip are removed whatever the result was.
                smlModelDefine.deleteDirectoryRecursive(sDirPath);
                smlModelDefine.deleteFile(sZipPath + "Wifiwpaconf.bk");

                BackupState.wifiWpaConfigDone = true;

                BackupState.notifyStateChanged(true);
            }
        }
        else if ("android.intent.action.RESPONSE_RESTORE_LOCKSCREEN".equals(intent.getAction())) {
            NpsLogger.log(2,"android.intent.action.RESPONSE_RESTORE_LOCKSCREEN");
            // The lock screen restore deletes the folder and Lockscreen.bk, then advances the step
            // and notifies.
            BackupState.lockscreenResult = intent.getIntExtra("RESULT", -1);
            BackupState.lockscreenErrorCode = intent.getIntExtra("ERR_CODE", -1);
            BackupState.lockscreenReqSize = intent.getIntExtra("REQ_SIZE", 0);
            BackupState.lockscreenSource = intent.getStringExtra("SOURCE");

            NpsLogger.log(2,"lockscreen result:" + BackupState.lockscreenResult);
            NpsLogger.log(2,"lockscreen error code:" + BackupState.lockscreenErrorCode);
            NpsLogger.log(4,"lockscreen request size:" + BackupState.lockscreenReqSize);
            NpsLogger.log(4, "lockscreen soruce:" + BackupState.lockscreenSource);

            if ("Kies".equals(BackupState.lockscreenSource)) {
                if (BackupFileChecker.backupTask != null) {
                    BackupFileChecker.backupTask.stopTimer("lockscreen");
                }
                String sDirPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Lockscreen";
                String sZipPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";

                smlModelDefine.deleteDirectoryRecursive(sDirPath);
                smlModelDefine.deleteFile(sZipPath + "Lockscreen.bk");

                BackupState.lockscreenDone = true;

                BackupState.finishRestoreStep();
                BackupState.notifyStateChanged(true);
            }
        }
        else if ("com.sec.android.intent.action.RESPONSE_RESTORE_HOMESCREEN".equals(intent.getAction())) {
            NpsLogger.log(2, "com.sec.android.intent.action.RESPONSE_RESTORE_HOMESCREEN");
            // The home screen restore uses the same cleanup as the lock screen.
            BackupState.homescreenResult = intent.getIntExtra("RESULT", -1);
            BackupState.homescreenErrorCode = intent.getIntExtra("ERR_CODE", -1);
            BackupState.homescreenReqSize = intent.getIntExtra("REQ_SIZE", 0);
            BackupState.homescreenSource = intent.getStringExtra("SOURCE");

            NpsLogger.log(2, "homescreen result:" + BackupState.homescreenResult);
            NpsLogger.log(2, "homescreen error code:" + BackupState.homescreenErrorCode);
            NpsLogger.log(4, "homescreen request size:" + BackupState.homescreenReqSize);
            NpsLogger.log(4, "homescreen soruce:" + BackupState.homescreenSource);

            if ("Kies".equals(BackupState.homescreenSource)) {
                if (BackupFileChecker.backupTask != null) {
                    BackupFileChecker.backupTask.stopTimer("homescreen");
                }
                String sDirPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Homescreen";
                String sZipPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";

                smlModelDefine.deleteDirectoryRecursive(sDirPath);
                smlModelDefine.deleteFile(sZipPath + "Homescreen.bk");

                BackupState.homescreenDone = true;

                BackupState.finishRestoreStep();
                BackupState.notifyStateChanged(true);
            }
        }
        else if ("android.intent.action.RESPONSE_RESTORE_RINGTONE".equals(intent.getAction())) {
            NpsLogger.log(2,"android.intent.action.RESPONSE_RESTORE_RINGTONE");
            // Ringtones were never zipped, so only the folder is deleted.
            BackupState.ringtoneResult = intent.getIntExtra("RESULT", -1);
            BackupState.ringtoneErrorCode = intent.getIntExtra("ERR_CODE", -1);
            BackupState.ringtoneReqSize = intent.getIntExtra("REQ_SIZE", 0);
            BackupState.ringtoneSource = intent.getStringExtra("SOURCE");

            NpsLogger.log(2,"ringtone result:" + BackupState.ringtoneResult);
            NpsLogger.log(2,"ringtone error code:" + BackupState.ringtoneErrorCode);
            NpsLogger.log(4,"ringtone request size:" + BackupState.ringtoneReqSize);
            NpsLogger.log(4, "ringtone soruce:" + BackupState.ringtoneSource);

            if ("Kies".equals(BackupState.ringtoneSource)) {
                if (BackupFileChecker.backupTask != null) {
                    BackupFileChecker.backupTask.stopTimer("ringtone");
                }
                String sDirPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Ringtone";
                smlModelDefine.deleteDirectoryRecursive(sDirPath);

                BackupState.ringtoneDone = true;

                BackupState.finishRestoreStep();
                BackupState.notifyStateChanged(true);
            }
        }
        else if ("com.sec.android.intent.action.RESPONSE_RESTORE_LIFETIMES".equals(intent.getAction())) {
            NpsLogger.log(2, "com.sec.android.intent.action.RESPONSE_RESTORE_LIFETIMES");
            // The lifetimes restore deletes the folder and notifies, with no finishRestoreStep
            // call.
            BackupState.lifetimesResult = intent.getIntExtra("RESULT", -1);
            BackupState.lifetimesErrorCode = intent.getIntExtra("ERR_CODE", -1);
            BackupState.lifetimesReqSize = intent.getIntExtra("REQ_SIZE", 0);
            BackupState.lifetimesSource = intent.getStringExtra("SOURCE");

            NpsLogger.log(2, "lifetimes result:" + BackupState.lifetimesResult);
            NpsLogger.log(2, "lifetimes error code:" + BackupState.lifetimesErrorCode);
            NpsLogger.log(4, "lifetimes request size:" + BackupState.lifetimesReqSize);
            NpsLogger.log(4, "lifetimes soruce:" + BackupState.lifetimesSource);

            if ("Kies".equals(BackupState.lifetimesSource)) {
                if (BackupFileChecker.backupTask != null) {
                    BackupFileChecker.backupTask.stopTimer("lifetimes");
                }
                String sDirPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/LifeTimes";
                smlModelDefine.deleteDirectoryRecursive(sDirPath);

                BackupState.lifetimesDone = true;

                BackupState.notifyStateChanged(true);
            }
        }
        else if ("com.samsung.android.intent.action.RESPONSE_RESTORE_RADIO".equals(intent.getAction())) {
            NpsLogger.log(2, "com.samsung.android.intent.action.RESPONSE_RESTORE_RADIO");
            // The radio restore deletes the folder, advances the step and notifies. The FM restore
            // finish branch clears the same radioDone flag.
            BackupState.radioResult = intent.getIntExtra("RESULT", -1);
            BackupState.radioErrorCode = intent.getIntExtra("ERR_CODE", -1);
            BackupState.radioReqSize = intent.getIntExtra("REQ_SIZE", 0);
            BackupState.radioSource = intent.getStringExtra("SOURCE");

            NpsLogger.log(2, "radio result:" + BackupState.radioResult);
            NpsLogger.log(2, "radio error code:" + BackupState.radioErrorCode);
            NpsLogger.log(4, "radio request size:" + BackupState.radioReqSize);
            NpsLogger.log(4, "radio soruce:" + BackupState.radioSource);

            if ("Kies".equals(BackupState.radioSource)) {
                if (BackupFileChecker.backupTask != null) {
                    BackupFileChecker.backupTask.stopTimer("radio");
                }
                String sDirPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Radio";
                smlModelDefine.deleteDirectoryRecursive(sDirPath);

                BackupState.radioDone = true;

                BackupState.finishRestoreStep();
                BackupState.notifyStateChanged(true);
            }
        }
        else if ("com.samsung.android.intent.action.RESPONSE_RESTORE_MESSAGE_DB".equals(intent.getAction())) {
            NpsLogger.log(2, "com.samsung.android.intent.action.RESPONSE_RESTORE_MESSAGE_DB");

            // The message database restore finishes the bulk restore only once messageRestoreReady
            // is also true. It never calls notifyStateChanged.
            BackupState.messageResult = intent.getIntExtra("RESULT", -1);
            BackupState.messageErrorCode = intent.getIntExtra("ERR_CODE", -1);
            BackupState.messageReqSize = intent.getIntExtra("REQ_SIZE", 0);
            BackupState.messageSource = intent.getStringExtra("SOURCE");

            NpsLogger.log(2, "New Message result:" + BackupState.messageResult);
            NpsLogger.log(2, "New Message error code:" + BackupState.messageErrorCode);
            NpsLogger.log(4, "New Message request size:" + BackupState.messageReqSize);
            NpsLogger.log(4, "New Message soruce:" + BackupState.messageSource);

            if ("Kies".equals(BackupState.messageSource)) {
                if (BackupFileChecker.backupTask != null) {
                    BackupFileChecker.backupTask.stopTimer("DBMessage");
                }
                // Set before the check, so the condition depends only on messageRestoreReady.
                BackupState.messageRestoreDone = true;

                if (BackupState.messageRestoreReady && BackupState.messageRestoreDone) {
                    // When ready, this deletes the Message folder and sets the bulk progress to
                    // 100. It clears the bulk and app-ops flags around stopServiceIfIdle, then
                    // advances the restore step.
                    BackupState.bnrDone = true;
                    String sDirPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Message";
                    smlModelDefine.deleteDirectoryRecursive(sDirPath);
                    BackupFileChecker.updateBulkProgress(100);
                    BackupFileChecker.bulkInProgress = false;
                    BackupFileChecker.stopServiceIfIdle();
                    BackupFileChecker.appOpsHeld = false;
                    BackupFileChecker.bulkPending = false;
                    BackupState.finishRestoreStep();
                }
            }
        }
        else if ("com.samsung.android.intent.action.RESPONSE_RESTORE_SAMSUNGNOTE".equals(intent.getAction())) {
            NpsLogger.log(2, "com.samsung.android.intent.action.RESPONSE_RESTORE_SAMSUNGNOTE");
            BackupState.samsungNotesResult = intent.getIntExtra("RESULT", -1);
            BackupState.samsungNotesErrorCode = intent.getIntExtra("ERR_CODE", -1);
            BackupState.samsungNotesReqSize = intent.getIntExtra("REQ_SIZE", 0);
            BackupState.samsungNotesSource = intent.getStringExtra("SOURCE");

            NpsLogger.log(2, "samsungnotes result:" + BackupState.samsungNotesResult);
            NpsLogger.log(2, "samsungnotes error code:" + BackupState.samsungNotesErrorCode);
            NpsLogger.log(4, "samsungnotes request size:" + BackupState.samsungNotesReqSize);
            NpsLogger.log(4, "samsungnotes soruce:" + BackupState.samsungNotesSource);

            if ("Kies".equals(BackupState.samsungNotesSource)) {
                // One reply arrives per restored item. Cleanup runs only when the counter reaches
                // zero. Example: a count of 3 means the first two replies only decrement, and the
                // third deletes the folder, sets done and advances.
                BackupState.samsungNotesRestoreCount--;
                NpsLogger.log(2, "SAMSUNGNOTES_restore_item_count :" + BackupState.samsungNotesRestoreCount);

                // Uses <= 0, so any extra reply after the count is used up runs the cleanup and
                // finishRestoreStep again.
                if (BackupState.samsungNotesRestoreCount <= 0) {
                    if (BackupFileChecker.backupTask != null) {
                        BackupFileChecker.backupTask.stopTimer("samsungnotes");
                    }
                    String sDirPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/SamsungNotes";
                    smlModelDefine.deleteDirectoryRecursive(sDirPath);

                    BackupState.samsungNotesDone = true;

                    BackupState.finishRestoreStep();
                    BackupState.notifyStateChanged(true);
                }
            }
        }

        else if ("com.sec.android.intent.action.KIES_PACKAGE_RES_GET".equals(intent.getAction())) {
            // Permission replies are handled only while a permission check is in progress.
            // Otherwise the broadcast is ignored without logging.
            if(BackupState.permissionCheckFlag){
                NpsLogger.log(2, "com.sec.android.intent.action.KIES_PACKAGE_RES_GET");
                String Result = intent.getStringExtra("Path");
                String Source = intent.getStringExtra("SOURCE");
                NpsLogger.log(2, "szResult : " + Result);
                NpsLogger.log(4, "szSource : " + Source);

                if ("Kies".equals(Source)) {
                    String [] Resultlist = null;
                    if (Result != null) {
                        // Path holds results separated by colons. They are matched by position
                        // with the plugin names in permissionCheckPlugInInfo.
                        Resultlist = Result.split(":");
                    }
                    if (BackupState.permissionCheckPlugInInfo != null && Resultlist != null) {
                        String [] plugInlist = BackupState.permissionCheckPlugInInfo.split(":");

                        // Stops at the shorter of the two lists, so extra entries on either side
                        // are ignored. Example: Path "1:0" with plugins "a:b" grants a and denies
                        // b.
                        for(int i =0;i<Resultlist.length && i<plugInlist.length;i++){
                            // Only the exact text "1" grants. Any other entry, including an empty
                            // one, denies.
                            if("1".equals(Resultlist[i])){
                                NpsLogger.log(2, "Get Permission success");
                                BackupState.grantPermission(plugInlist[i]);
                            }
                            else{
                                NpsLogger.log(2, "Get Permission fail");
                                BackupState.denyPermission(plugInlist[i]);
                            }
                        }
                    }
                }

            }

        }
        else if ("com.sec.android.intent.action.KIES_PACKAGE_RES_PUT".equals(intent.getAction())) {
            NpsLogger.log(2, "com.sec.android.intent.action.KIES_PACKAGE_RES_PUT");
            String Result = intent.getStringExtra("Path");
            String Source = intent.getStringExtra("SOURCE");
            NpsLogger.log(2, "szResult : " + Result);
            NpsLogger.log(4, "szSource : " + Source);


            // The source check comes first here, and a mismatch returns before any permission
            // state changes.
            if (!"Kies".equals(Source)) {
                NpsLogger.log(1, "not equal source value !!");
                return;
            }
            // Closes the permission activity and then clears the plugin text, both check flags and
            // the plugin list, ending the check that the GET branch depends on.
            evrevoPermissionRevorkActivity.closeActivity();
            BackupState.permissionCheckPlugInInfo = null;
            BackupState.permissionCheckFlag = false;
            BackupState.permissionCheckResult = false;
            BackupState.permissionCheckPlugInList.clear();

        }

        else if ("com.samsung.android.intent.action.RESPONSE_RESTORE_MESSAGE_FILE".equals(intent.getAction())) {
            NpsLogger.log(2, "INTENT_ASYNC_BNR_RESPONSE_MESSAGE_FILE");
            String Result = intent.getStringExtra("Path");
            String Source = intent.getStringExtra("SOURCE");
            NpsLogger.log(2, "szResult : " + Result);
            NpsLogger.log(4, "szSource : " + Source);

            if (!"Kies".equals(Source)) {
                NpsLogger.log(1, "not equal source value !!");
                return;
            }
            // The JSON message restore stops its timer and sets the bulk progress to 100. It then
            // clears the app-ops and pending flags and marks the JSON restore finished before
            // deleting files.
            if (BackupFileChecker.backupTask != null) {
                BackupFileChecker.backupTask.stopTimer("JsonMessage");
            }
            BackupFileChecker.updateBulkProgress(100);
            BackupFileChecker.appOpsHeld = false;
            BackupFileChecker.bulkPending = false;
            BackupState.jsonRestoreFinished = true;

            // Remove the message backup and restore files in the ABR and MDG folders.
            String adbSmsBackupFolder = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Message";
            // The bulk SMS and MMS file names come from BackupFileChecker. The other names below
            // are fixed.
            String adbSmsBulkBackupFile = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/MDG/" + BackupFileChecker.smsBulkFile;
            String adbMmsBulkBackupFile = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/MDG/" + BackupFileChecker.mmsBulkFile;
            String adbSmsRestoreBackupFile = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/MDG/sms_restore.json";
            String adbMmsRestoreBackupFile = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/MDG/mms_restore.json";
            String smsRestoreBackupFile_before = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/MMS/sms_restore.bk";
            String mmsRestoreBackupFile_before = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/MMS/mms_restore.bk";

            // Seven targets are deleted: the ABR Message folder, four JSON files in MDG and two
            // .bk files in ABR/MMS.
            BackupFileChecker.deleteBackupFiles(adbSmsBackupFolder);
            BackupFileChecker.deleteBackupFiles(adbSmsBulkBackupFile);
            BackupFileChecker.deleteBackupFiles(adbMmsBulkBackupFile);
            BackupFileChecker.deleteBackupFiles(adbSmsRestoreBackupFile);
            BackupFileChecker.deleteBackupFiles(adbMmsRestoreBackupFile);
            BackupFileChecker.deleteBackupFiles(smsRestoreBackupFile_before);
            BackupFileChecker.deleteBackupFiles(mmsRestoreBackupFile_before);

            // Advances the restore step only after the deletions have been issued.
            BackupState.finishRestoreStep();
        }
    }

    /**
     * Returns the last stored status. It is 0 before any SET_KIES_STATUS broadcast arrives.
     */
    public static int getKiesStatus() {
        return kiesStatus;
    }

    /**
     * Checks whether path is baseDir itself or lies inside it, after both are resolved to
     * canonical form so that "." and ".." parts and links are folded. MTP case 1 uses it to check
     * the folder built from MsgStr.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            // getCanonicalPath can throw IOException. The catch below then returns false, so any
            // path that cannot be resolved is rejected.
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Appends a separator before the prefix test, so a sibling such as
            // /storage/emulated/0x does not match a base of /storage/emulated/0. The endsWith
            // check avoids a doubled separator when the base is the root "/". An empty MsgStr
            // resolves to the base itself, which the equals test accepts.
            return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // Rejects the path when either one cannot be resolved.
            return false;
        }
    }
}
