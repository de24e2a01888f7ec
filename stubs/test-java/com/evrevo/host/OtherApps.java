package com.evrevo.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.evrevo.xml.BackupAppTable;

import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/**
 * Host stand-in for the other apps on the phone that answer the program's requests: the apps of
 * appTable (call log, alarm, wallpaper, browser, health, story album, location, Wi-Fi, ringtone,
 * lock screen, home screen, radio, life times, memo, messages, notes) and the app-backup and
 * auto-connection agents whose replies the PC link relays. register() installs each app with its
 * request actions and the permission the program checks, and registers this one receiver, which
 * answers each request with the reply action the program's receivers handle: for a backup it first
 * writes the item's data file (appTable column 11) into the folder the request names (SAVE_PATH);
 * every item reply carries RESULT 0, ERR_CODE 0, REQ_SIZE (bytes written), the request's SOURCE
 * and, as Path, that folder. A restore permission request is granted for every package it names.
 * The memo app (com.sec.android.app.memo) is installed too: the phone's memos are restored into its
 * provider (HostProvider).
 */
public class OtherApps extends BroadcastReceiver {
    private static final String ACTION = "com.sec.android.intent.action.";
    private static final String ACTION2 = "com.samsung.android.intent.action.";
    /** The PC link's relay requests. */
    private static final String REQUEST = "com.evrevo.intent.action.REQUEST_";

    /** appTable index and item of the requests <prefix>REQUEST_BACKUP_<item> and REQUEST_RESTORE_<item>. */
    private static final Object[][] ITEMS = {
            {0, "CALLLOG"}, {1, "ALARM"}, {2, "WALLPAPER"}, {3, "BROWSER"}, {4, "SHEALTH"}, {5, "STORYALBUM"},
            {6, "LOCATIONSERVICEVZW"}, {7, "WIFIWPACONF"}, {8, "RINGTONE"}, {9, "LOCKSCREEN"}, {11, "HOMESCREEN"},
            {12, "RADIO"}, {27, "LIFETIMES"}, {28, "MEMO"}, {29, "SHEALTH2"}, {32, "MESSAGE_DB"}, {32, "MESSAGE"},
            {32, "MESSAGE_FILE"}, {33, "SAMSUNGNOTE"},
    };

    /** The item reply actions that smlNpsReceiver, smlNpsReceiverDefault and MessageResponseReceiver handle. */
    private static final String[] REPLIES = {
            "android.intent.action.RESPONSE_BACKUP_CALLLOG", "android.intent.action.RESPONSE_RESTORE_CALLLOG",
            "android.intent.action.RESPONSE_BACKUP_ALARM", "android.intent.action.RESPONSE_RESTORE_ALARM",
            "android.intent.action.RESPONSE_BACKUP_WALLPAPER", "android.intent.action.RESPONSE_RESTORE_WALLPAPER",
            "android.intent.action.RESPONSE_RESTORE_BROWSER",
            ACTION + "RESPONSE_BACKUP_SHEALTH", ACTION + "RESPONSE_RESTORE_SHEALTH",
            "android.intent.action.RESPONSE_BACKUP_STORYALBUM", "android.intent.action.RESPONSE_RESTORE_STORYALBUM",
            "android.intent.action.RESPONSE_BACKUP_LOCATIONSERVICEVZW", "android.intent.action.RESPONSE_RESTORE_LOCATIONSERVICEVZW",
            ACTION + "RESPONSE_BACKUP_WIFIWPACONF", ACTION + "RESPONSE_RESTORE_WIFIWPACONF",
            "android.intent.action.RESPONSE_BACKUP_RINGTONE", "android.intent.action.RESPONSE_RESTORE_RINGTONE",
            "android.intent.action.RESPONSE_BACKUP_LOCKSCREEN", "android.intent.action.RESPONSE_RESTORE_LOCKSCREEN",
            ACTION + "RESPONSE_BACKUP_HOMESCREEN", ACTION + "RESPONSE_RESTORE_HOMESCREEN",
            ACTION2 + "RESPONSE_BACKUP_RADIO", ACTION2 + "RESPONSE_RESTORE_RADIO",
            ACTION + "RESPONSE_BACKUP_LIFETIMES", ACTION + "RESPONSE_RESTORE_LIFETIMES",
            ACTION + "RESPONSE_BACKUP_MEMO", ACTION + "RESPONSE_RESTORE_MEMO",
            ACTION2 + "RESPONSE_BACKUP_SHEALTH2", ACTION2 + "RESPONSE_RESTORE_SHEALTH2",
            ACTION2 + "RESPONSE_BACKUP_MESSAGE_DB", ACTION2 + "RESPONSE_RESTORE_MESSAGE_DB",
            ACTION2 + "RESPONSE_BACKUP_MESSAGE", ACTION2 + "RESPONSE_RESTORE_MESSAGE",
            ACTION2 + "RESPONSE_RESTORE_MESSAGE_FILE",
            ACTION2 + "RESPONSE_BACKUP_SAMSUNGNOTE", ACTION2 + "RESPONSE_RESTORE_SAMSUNGNOTE",
    };

    /** The PC link's relay requests and the replies smlNpsReceiver stores for it. */
    private static final String[][] RELAYS = {
            {REQUEST + "BACKUP_LIST", ACTION + "KIES_READY_BACKUP_LIST"},
            {REQUEST + "BACKUP_SPACE", ACTION + "KIES_READY_BACKUP_SPACE"},
            {REQUEST + "BACKUP_APK", ACTION + "KIES_READY_BACKUP_APK"},
            {REQUEST + "RESTORE_APK", ACTION + "KIES_READY_RESTORE_APK"},
            {REQUEST + "RESTORE_STATUS", ACTION + "KIES_READY_RESTORE_STATUS"},
            {REQUEST + "RESTORE_FINISH", ACTION + "KIES_REPONSE_RESTORE_FINISH"},
            {REQUEST + "AUTOCONNECTION_STATUS", "com.intent.action.KIES_AUTOCONNETION_STATUS_RET"},
            {REQUEST + "AUTOCONNECTION_ENABLE", "com.intent.action.KIES_AUTOCONNETION_ENABLE_RET"},
            {REQUEST + "AUTOCONNECTION_DISABLE", "com.intent.action.KIES_AUTOCONNETION_DISABLE_RET"},
    };

    /** The auto-connection agent's setting: "1" on, "0" off. */
    private static String autoConnection = "0";

    /** Installs the apps and registers the receiver that answers for them. */
    public static void register(Context context) {
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        IntentFilter all = new IntentFilter();
        Set<String> installed = new HashSet<>();
        for (Object[] item : ITEMS) {
            IntentFilter filter = new IntentFilter();
            for (String kind : new String[] {"REQUEST_BACKUP_", "REQUEST_RESTORE_"}) {
                filter.addAction(ACTION + kind + item[1]);
                filter.addAction(ACTION2 + kind + item[1]);
            }
            String pkg = BackupAppTable.appTable[(Integer) item[0]][1];
            if (!pkg.matches("[a-z][a-z0-9_]*(\\.[a-z][a-z0-9_]*)+")) {
                pkg = "host." + ((String) item[1]).toLowerCase();
            }
            ComponentName app = new ComponentName(pkg, OtherApps.class.getName());
            if (installed.add(pkg)) {
                PackageInfo info = new PackageInfo();
                info.packageName = pkg;
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = pkg;
                info.requestedPermissions = new String[] {"com.evrevo.permission.COM_EVREVO"};
                info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
                ActivityInfo receiver = new ActivityInfo();
                receiver.name = app.getClassName();
                receiver.packageName = pkg;
                receiver.applicationInfo = info.applicationInfo;
                packages.installPackage(info);
                packages.addOrUpdateReceiver(receiver);
            }
            packages.addIntentFilterForReceiver(app, filter);
            filter.actionsIterator().forEachRemaining(all::addAction);
        }
        PackageInfo memo = new PackageInfo(); // the memo app whose memos the memo provider stores
        memo.packageName = "com.sec.android.app.memo";
        packages.installPackage(memo);
        for (String[] relay : RELAYS) {
            all.addAction(relay[0]);
        }
        all.addAction(REQUEST + "PACKAGE_PERMISSION");
        context.registerReceiver(new OtherApps(), all);
    }

    @Override
    public void onReceive(Context context, Intent request) {
        String action = request.getAction();
        for (String[] relay : RELAYS) {
            if (relay[0].equals(action)) {
                Intent reply = new Intent(relay[1]);
                reply.putExtra("head", "0\n".getBytes(StandardCharsets.UTF_8));
                reply.putExtra("body", "0\n".getBytes(StandardCharsets.UTF_8));
                if (action.endsWith("AUTOCONNECTION_ENABLE") || action.endsWith("AUTOCONNECTION_DISABLE")) {
                    autoConnection = action.endsWith("ENABLE") ? "1" : "0";
                }
                reply.putExtra("ret", "0");
                reply.putExtra("status", autoConnection);
                reply.putExtra("uuid", "host");
                context.sendBroadcast(reply);
                return;
            }
        }
        if ((REQUEST + "PACKAGE_PERMISSION").equals(action)) {
            // every app asked for grants the restore: one "1" per requested package
            Intent reply = new Intent(ACTION + "KIES_PACKAGE_RES_GET");
            reply.putExtra("Path", request.getStringExtra("Path").replaceAll("[^:]+", "1"));
            reply.putExtra("SOURCE", request.getStringExtra("SOURCE"));
            context.sendBroadcast(reply);
            return;
        }
        String item = action.substring(action.indexOf(".REQUEST_") + 9);
        String folder = request.getStringExtra("SAVE_PATH");
        int size = 0;
        if (item.startsWith("BACKUP_") && folder != null) {
            String file = dataFile(item.substring(7));
            byte[] data = ("<" + item.substring(7).toLowerCase() + "/>\n").getBytes(StandardCharsets.UTF_8);
            try {
                new File(folder).mkdirs();
                Files.write(new File(folder, file).toPath(), data);
                size = data.length;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        for (String replyAction : REPLIES) {
            if (replyAction.endsWith(".RESPONSE_" + item)) {
                Intent reply = new Intent(replyAction);
                reply.putExtra("RESULT", 0);
                reply.putExtra("ERR_CODE", 0);
                reply.putExtra("REQ_SIZE", size);
                reply.putExtra("SOURCE", request.getStringExtra("SOURCE"));
                reply.putExtra("Path", folder);
                context.sendBroadcast(reply);
            }
        }
    }

    /** The item's data file as appTable names it, or <item>.xml. */
    private static String dataFile(String item) {
        for (Object[] row : ITEMS) {
            if (row[1].equals(item)) {
                String file = BackupAppTable.appTable[(Integer) row[0]][11];
                if (!file.isEmpty()) {
                    return file;
                }
            }
        }
        return item.toLowerCase() + ".xml";
    }
}
