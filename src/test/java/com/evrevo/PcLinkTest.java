/*
 * Runs the service the way the phone starts it and talks to it over its socket as the PC would.
 * Each reply is read line by line, and the tests check its first one or two lines, such as
 * "0\n0\n" or "2\n0\n". Requests that wait on the user go out through send, so they run on a
 * thread of their own. Meanwhile the test builds and operates the screen the program started, then
 * collects the reply with await. Static state in smlNpsService and BackupState lasts from one test
 * to the next, so a test that fills BackupState.permissionList empties it again before it ends.
 */
package com.evrevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrevo.backup.BackupState;
import com.evrevo.host.ShadowUEventObserver;
import com.evrevo.ui.evrevoDialogActivity;
import com.evrevo.ui.evrevoPermissionRevorkActivity;
import com.evrevo.ui.evrevoUserAuthActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

/** The session, its screens and notifications, driven by the PC stand-in through the program's socket. */
@RunWith(RobolectricTestRunner.class)
public class PcLinkTest {
    /**
     * The rule's before runs ahead of each test, so every test starts with the service created and
     * the socket file in place; its after destroys the service unless the test has already done so
     * and set the field to null.
     */
    @Rule
    public final PcLink link = new PcLink();

    /**
     * The shadow of this manager keeps every posted notification by id; the tests look up id 1 for
     * the PIN wait and id 3 for the access popup.
     */
    private NotificationManager notifications() {
        return link.app.getSystemService(NotificationManager.class);
    }

    /**
     * Runs only the main-thread work queued so far, such as the receivers of a broadcast just
     * sent; work on other threads has to be waited for with PcLink.idleUntil instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startWritesProfileAndSessionCommandsAnswer() throws Exception {
        // Nothing has been sent yet, so the profile file must come from the start broadcast and
        // service creation alone.
        assertTrue(new File(smlModelDefine.getProfilePath(link.app) + "DeviceInfo.xml").exists());
        assertEquals("2\n0\n", link.request("Hello"));
        assertEquals("2\n0\n", link.request("AsyncStatus 5"));
        assertEquals("0\n0\n", link.request("AsyncStatus 0000"));
        assertEquals("0\n0\n", link.request("BnRReady"));
        // The status extra is what the Status reply reports on its second line; idle delivers the
        // broadcast before the request goes out, and further lines of that reply are not checked.
        link.app.sendBroadcast(new Intent("com.sec.intent.action.SYSSCOPESTATUS").putExtra("status", 1));
        idle();
        assertTrue(link.request("Status").startsWith("0\n1\n"));
        assertEquals("0\n0\n", link.request("BnREnd"));
    }

    @Test
    public void leftoverChecksSeeAndClearFlaggedItems() throws Exception {
        // A .bk file with a .flag file of the same name marks a call log item as left over.
        String abr = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";
        new File(abr).mkdirs();
        assertTrue(new File(abr + "Calllog.bk").createNewFile() && new File(abr + "Calllog.flag").createNewFile());
        // The order matters: the flag check reports the item and clears it, so the same remain
        // check then reports 0.
        assertEquals("0\n1\n", link.request("IsRemain_AsyncBulkCheck"));
        assertEquals("0\n1\n", link.request("AsyncBulkFlagCheck"));
        assertEquals("0\n0\n", link.request("IsRemain_AsyncBulkCheck"));
    }

    @Test
    public void stopBroadcastEndsServiceLinkAndConnectFile() throws Exception {
        // The MTP message with MsgId 0 comes before the stop, and the connect file is expected
        // once both are handled.
        link.app.sendBroadcast(new Intent("com.intent.action.KIES_MTP_MESSAGE").putExtra("MsgId", 0));
        link.app.sendBroadcast(new Intent("com.intent.action.KIES_WSSERVICE_STOP"));
        idle();
        File connectFile = new File(smlModelDefine.getConnectPath(link.app) + "ConnectFile.xml");
        assertTrue(connectFile.exists());
        // Robolectric only records the stop, so the test destroys the service itself and nulls the
        // field so that the rule does not destroy it a second time.
        assertNotNull(shadowOf(link.app).getNextStoppedService());
        link.service.destroy();
        link.service = null;
        // The connect file and the socket file go away only after destroy, and not at once, so the
        // test waits for the file before checking the socket.
        PcLink.idleUntil("the connect file to go", () -> !connectFile.exists());
        assertFalse(Files.exists(link.socket));
    }

    @Test
    public void backupPinEnteredTwiceOnScreenReachesPc() throws Exception {
        // The reply stays pending until the screen supplies a PIN, so the request must not block
        // the test thread.
        FutureTask<String> reply = link.send("userInputAuthKey 1");
        // Robolectric does not launch activities by itself; the test builds the screen from the
        // intent the service started.
        evrevoUserAuthActivity screen = Robolectric.buildActivity(evrevoUserAuthActivity.class, link.startedScreen()).setup().get();
        Notification waiting = shadowOf(notifications()).getNotification(1);
        assertEquals(evrevoUserAuthActivity.class.getName(),
                shadowOf(waiting.contentIntent).getSavedIntent().getComponent().getClassName());
        EditText pin = screen.findViewById(R.id.PasswordEditText);
        // Two different entries make a mismatch: the screen shows the not-match text and the PC
        // gets no answer.
        for (String entry : new String[] {"1234", "5678"}) {
            pin.setText(entry);
            screen.findViewById(R.id.RightBtn).performClick();
        }
        assertEquals(screen.getString(R.string.backup_password_not_match),
                ((TextView) screen.findViewById(R.id.SecondTextView)).getText().toString());
        assertFalse(reply.isDone());
        // A single further entry equal to the first completes the wait with 0, and the service
        // then holds "1234" as the key.
        pin.setText("1234");
        screen.findViewById(R.id.RightBtn).performClick();
        assertEquals("0\n0\n", link.await(reply));
        assertEquals("1234", smlNpsService.getAuthKey());
        // Ending the PIN session from the PC empties the stored key.
        assertEquals("0\n0\n", link.request("userInputAuthKeyEnd"));
        assertEquals("", smlNpsService.getAuthKey());
    }

    @Test
    public void restorePinDeclinedOnScreenReachesPc() throws Exception {
        // Mode 2 asks for the restore PIN, whose left button offers to skip the restore.
        FutureTask<String> reply = link.send("userInputAuthKey 2");
        evrevoUserAuthActivity screen = Robolectric.buildActivity(evrevoUserAuthActivity.class, link.startedScreen()).setup().get();
        assertEquals(screen.getString(R.string.btn_do_not_restore), ((TextView) screen.findViewById(R.id.LeftBtn)).getText().toString());
        screen.findViewById(R.id.LeftBtn).performClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.restore_cancel_dialog), shadowOf(confirm).getMessage().toString());
        // Confirming the skip answers the PC with 1 and finishes the screen.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("1\n0\n", link.await(reply));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void usbDisconnectEndsPinWait() throws Exception {
        FutureTask<String> reply = link.send("userInputAuthKey 2");
        // The screen has to be started, so that the wait is really underway before the event; its
        // intent is not used.
        link.startedScreen();
        // A disconnected USB state ends the pending wait with 1, shows a toast and removes the
        // profile file.
        ShadowUEventObserver.sendEvent("USB_STATE=DISCONNECTED\0");
        assertEquals("1\n0\n", link.await(reply));
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        assertFalse(new File(smlModelDefine.getProfilePath(link.app) + "DeviceInfo.xml").exists());
    }

    @Test
    public void permissionPopupsReplyAllowAndDeny() throws Exception {
        // The backup popup is not shown directly; notification 3 appears once the screen has
        // started, and it may appear later, so the test waits for it.
        FutureTask<String> reply = link.send("CallUiDialogActivity 2");
        link.startedScreen();
        PcLink.idleUntil("the access notification", () -> shadowOf(notifications()).getNotification(3) != null);
        Notification access = shadowOf(notifications()).getNotification(3);
        // The user opens the popup from the notification.
        Robolectric.buildActivity(evrevoDialogActivity.class, shadowOf(access.contentIntent).getSavedIntent()).setup();
        idle();
        assertEquals(link.app.getString(R.string.Access_noti_text_backup), access.extras.getString(Notification.EXTRA_TEXT));
        // A device shows a notification without a channel only to a target below 26.
        assertTrue(access.getChannelId() != null || link.app.getApplicationInfo().targetSdkVersion < 26);
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        // The backup asks for no listed access, and its text promises no list.
        assertFalse(((TextView) popup.findViewById(R.id.permission_second_message)).getText().toString().contains("below"));
        // Allowing answers 0 and removes every notification, the access one included.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("0\n0\n", link.await(reply));
        assertEquals(0, shadowOf(notifications()).size());

        // A restore with nothing to ask answers at once; one whose apps must be installed asks to install them.
        assertEquals("0\n0\n", link.request("CallUiDialogActivity 3 0"));
        // Mode 3 with 0 answers 0 without any screen, and with 2 answers 2; only 1 waits for the
        // app install popup.
        assertEquals("2\n0\n", link.request("CallUiDialogActivity 3 2"));
        reply = link.send("CallUiDialogActivity 3 1");
        Robolectric.buildActivity(evrevoDialogActivity.class, link.startedScreen()).setup();
        idle();
        popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(link.app.getString(R.string.Poup_Title_AppInstall),
                ((TextView) popup.findViewById(R.id.permission_main_message)).getText().toString());
        // Declining the install answers 1 but does not set transferCancelled.
        popup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("1\n0\n", link.await(reply));
        assertFalse(smlNpsService.transferCancelled);

        // A restore that lists access to allow keeps the list when the screen turns.
        BackupState.permissionList.add(Manifest.permission.READ_CONTACTS);
        reply = link.send("CallUiDialogActivity 3 0");
        // recreate stands for a screen turn; the popup built afterwards must still show the access
        // list.
        Robolectric.buildActivity(evrevoDialogActivity.class, link.startedScreen()).setup().recreate();
        idle();
        popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.permission_listview).getVisibility());
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("0\n0\n", link.await(reply));
        // The list is static, so clearing it here keeps it out of later tests.
        BackupState.permissionList.clear();
    }

    @Test
    public void revokePopupClosesOnTheRevokeReply() throws Exception {
        // A restore session, then a backup session (the PIN screen left): the popup tells the last kind.
        assertEquals("0\n0\n", link.request("CallUiDialogActivity 3 0"));
        // This PIN wait only marks a backup session; userInputAuthKeyEnd from the PC ends it with
        // 1 and no entry.
        FutureTask<String> pin = link.send("userInputAuthKey 1");
        link.startedScreen();
        assertEquals("0\n0\n", link.request("userInputAuthKeyEnd"));
        assertEquals("1\n0\n", link.await(pin));
        // The revoke request answers at once, and the popup it starts shows the backup header
        // because backup was the last session kind.
        assertEquals("0\n0\n", link.request("CallUiDialogActivity 1"));
        evrevoPermissionRevorkActivity popup =
                Robolectric.buildActivity(evrevoPermissionRevorkActivity.class, link.startedScreen()).setup().get();
        idle();
        TextView header = ShadowDialog.getLatestDialog().findViewById(R.id.permission_main_message);
        assertEquals(popup.getString(R.string.Backup_Complete_Header), header.getText().toString());
        assertEquals("0\n0\n", link.request("CallUiDialogActivity 3 0"));
        // createRevokeView builds a fresh view, so its header follows the session kind at the time
        // of the call: restore, after the request just above.
        header = popup.createRevokeView(13).findViewById(R.id.permission_main_message);
        assertEquals(popup.getString(R.string.Restore_Complete_Header), header.getText().toString());

        // The reply broadcast carries BackupState's SOURCE value, read by reflection, and handling
        // it finishes the revoke popup.
        link.app.sendBroadcast(new Intent("com.sec.android.intent.action.KIES_PACKAGE_RES_PUT")
                .putExtra("SOURCE", (String) ReflectionHelpers.getStaticField(BackupState.class, "SOURCE")));
        idle();
        assertTrue(popup.isFinishing());
    }
}
