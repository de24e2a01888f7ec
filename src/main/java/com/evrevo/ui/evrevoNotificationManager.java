/*
 * Posts the ongoing status notifications for backup, restore and their access prompts.
 * showNotification uses the service's application context. It builds a notification the user
 * cannot dismiss and that is hidden on the secure lock screen, chooses the icon and title by sales
 * code, and sets the text and tap target by id. Ids 1 and 2 open evrevoUserAuthActivity, while ids
 * 3 and 4 open evrevoDialogActivity with mode 2 or 3 as the intent action. The manager and the
 * last id are kept in static fields.
 */
package com.evrevo.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evrevo.R;
import com.evrevo.NpsLogger;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;

import java.util.Locale;

public class evrevoNotificationManager implements PermissionPopupHost{

    /**
     * Refreshed on every call that finds a context and null until the first such call.
     */
    public static NotificationManager notificationManager;
    /**
     * Id of the last notification posted, or 0 before any. It is set before the switch, so an
     * unrecognized id is still recorded.
     */
    public static int notificationId = 0;

    public static void showNotification(int id) {

        NpsLogger.log(1, "smlSetNotification NotiId : " + id);

        // Without the service's context, nothing is built or posted and both static fields keep
        // their previous values.
        if (smlNpsService.appContext != null) {

            Context context = smlNpsService.appContext;

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification.Builder builder = new Notification.Builder(context);

            // Ongoing and not auto-cancelled, so tapping it leaves it in place and the user cannot
            // swipe it away; it stays until cancelled by its id.
            builder.setAutoCancel(false);
            builder.setOngoing(true);
            builder.setVisibility(Notification.VISIBILITY_SECRET);
            builder.setPriority(Notification.PRIORITY_MAX);
            // The one sales code compared here switches the icon and, below, the title; all other
            // codes share one title.
            if(!"VZW".equals((smlModelDefine.getSalesCode()))){
            builder.setSmallIcon(R.drawable.smart_switch_indicator_quickpanel);
            } else {
                builder.setSmallIcon(R.drawable.vzw_indicator_quickpanel);
            }
            notificationId = id;

            // Ids other than 1 to 4 still post a notification, but with only the icon and flags:
            // no title, text or tap action.
            switch (id) {
                case 1: // backup
                    if("VZW".equals((smlModelDefine.getSalesCode()))) {
                        builder.setContentTitle(context.getString(R.string.noti_title_backup_vzw));
                    } else {
                        builder.setContentTitle(context.getString(R.string.noti_title));
                    }
                    builder.setContentText(String.format(Locale.getDefault(),context.getString(R.string.noti_text_backup), context.getString(R.string.ss_pin)));
                    // Ids 1 and 2 use request code 0 with equal intents, so they resolve to one
                    // PendingIntent. FLAG_UPDATE_CURRENT reuses it instead of creating another.
                    builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, evrevoUserAuthActivity.class),
                            PendingIntent.FLAG_UPDATE_CURRENT));
                    break;
                case 2: // restore
                    if("VZW".equals((smlModelDefine.getSalesCode()))) {
                        builder.setContentTitle(context.getString(R.string.noti_title_restore_vzw));
                    } else {
                        builder.setContentTitle(context.getString(R.string.noti_title));
                    }
                    builder.setContentText(String.format(Locale.getDefault(),context.getString(R.string.noti_text_restore), context.getString(R.string.ss_pin)));
                    builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, evrevoUserAuthActivity.class),
                            PendingIntent.FLAG_UPDATE_CURRENT));
                    break;
                case 3: // backup access
                    if("VZW".equals((smlModelDefine.getSalesCode()))) {
                        builder.setContentTitle(context.getString(R.string.noti_title_backup_vzw));
                    } else {
                        builder.setContentTitle(context.getString(R.string.noti_title));
                    }
                    builder.setContentText(context.getString(R.string.Access_noti_text_backup));
                    // The action carries the popup's mode, as smlNpsService.startUiDialog sends it.
                    builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent("2", null, context, evrevoDialogActivity.class),
                            PendingIntent.FLAG_UPDATE_CURRENT));
                    break;
                case 4: // restore access
                    if("VZW".equals((smlModelDefine.getSalesCode()))) {
                        builder.setContentTitle(context.getString(R.string.noti_title_restore_vzw));
                    } else {
                        builder.setContentTitle(context.getString(R.string.noti_title));
                    }
                    builder.setContentText(context.getString(R.string.Access_noti_text_restore));
                    // Action "3" makes evrevoDialogActivity parse mode 3 and take its restore
                    // branch in onResume. Because the actions differ, ids 3 and 4 get distinct
                    // PendingIntents despite both using request code 0.
                    builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent("3", null, context, evrevoDialogActivity.class),
                            PendingIntent.FLAG_UPDATE_CURRENT));
                    break;
            }

            // The notification id equals the given id, so a later call with the same id replaces
            // the shown notification instead of adding another.
            notificationManager.notify(id, builder.build());

        } else {
            NpsLogger.log(1, "smlNpsService.m_context is null");
        }

    }
}
