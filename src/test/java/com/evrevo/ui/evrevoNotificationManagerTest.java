package com.evrevo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.evrevo.R;
import com.evrevo.smlNpsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class evrevoNotificationManagerTest {

    @Test
    public void authNotificationsPostedWithTheirTextsAndClearedByService() {
        Application app = RuntimeEnvironment.getApplication();
        smlNpsService.appContext = app;
        evrevoNotificationManager.showNotification(1);
        evrevoNotificationManager.showNotification(4);

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification backup = shadowOf(nm).getNotification(1);
        assertEquals(app.getString(R.string.noti_title), backup.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(String.format(app.getString(R.string.noti_text_backup), app.getString(R.string.ss_pin)),
                backup.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(evrevoUserAuthActivity.class.getName(),
                shadowOf(backup.contentIntent).getSavedIntent().getComponent().getClassName());
        Notification access = shadowOf(nm).getNotification(4);
        assertEquals(app.getString(R.string.Access_noti_text_restore), access.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(evrevoDialogActivity.class.getName(),
                shadowOf(access.contentIntent).getSavedIntent().getComponent().getClassName());

        smlNpsService.initActivity();
        assertEquals(0, shadowOf(nm).size());
        assertEquals(0, evrevoNotificationManager.notificationId);
    }
}
