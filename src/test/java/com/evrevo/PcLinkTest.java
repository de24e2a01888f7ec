package com.evrevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;

import com.evrevo.backup.BackupFileChecker;
import com.evrevo.host.HostProvider;
import com.evrevo.host.PcClient;
import com.evrevo.host.ShadowLocalServerSocket;
import com.evrevo.host.ShadowUEventObserver;
import com.evrevo.ui.evrevoDialogActivity;
import com.evrevo.ui.evrevoUserAuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;

/** The program started by the START broadcast, driven by the PC stand-in through its socket. */
@RunWith(RobolectricTestRunner.class)
public class PcLinkTest {
    private Application app;
    private ServiceController<smlNpsService> service;
    private Path socket;

    @Before
    public void start() throws Exception {
        app = org.robolectric.RuntimeEnvironment.getApplication();
        smlNpsService.userAuthActivity = null;
        app.sendBroadcast(new Intent("com.intent.action.KIES_WSSERVICE_START"));
        shadowOf(Looper.getMainLooper()).idle();
        service = Robolectric.buildService(smlNpsService.class, shadowOf(app).getNextStartedService()).create();
        socket = ShadowLocalServerSocket.socketPath(LocalServerTask.SOCKET_NAME);
        while (!Files.exists(socket)) {
            Thread.sleep(10);
        }
    }

    @After
    public void stop() {
        if (service != null) {
            service.destroy();
        }
    }

    private FutureTask<String> request(String line) {
        FutureTask<String> reply = new FutureTask<>(() -> PcClient.request(socket, line));
        new Thread(reply).start();
        return reply;
    }

    /** Runs the main thread's queue until the reply is in. */
    private String await(FutureTask<String> reply) throws Exception {
        while (!reply.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return reply.get();
    }

    private Intent startedScreen() throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no screen started");
    }

    @Test
    public void startWritesProfileAndUnknownRequestsGetDefault() throws Exception {
        assertTrue(new File(smlModelDefine.getProfilePath(app) + "DeviceInfo.xml").exists());
        assertEquals("2\n0\n", await(request("Hello")));
        assertEquals("2\n0\n", await(request("AsyncStatus 5")));
        assertEquals("0\n0\n", await(request("AsyncStatus 0000")));
    }

    @Test
    public void scopeStatusReachesPc() throws Exception {
        app.sendBroadcast(new Intent("com.sec.intent.action.SYSSCOPESTATUS").putExtra("status", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(await(request("Status")).startsWith("0\n1\n"));
    }

    @Test
    public void leftoverChecksSeeAndClearFlaggedItems() throws Exception {
        String abr = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";
        new File(abr).mkdirs();
        assertTrue(new File(abr + "Calllog.bk").createNewFile() && new File(abr + "Calllog.flag").createNewFile());
        assertEquals("0\n1\n", await(request("IsRemain_AsyncBulkCheck")));
        assertEquals("0\n1\n", await(request("AsyncBulkFlagCheck")));
        assertEquals("0\n0\n", await(request("IsRemain_AsyncBulkCheck")));
    }

    @Test
    public void stopBroadcastEndsServiceLinkAndConnectFile() throws Exception {
        app.sendBroadcast(new Intent("com.intent.action.KIES_MTP_MESSAGE").putExtra("MsgId", 0));
        app.sendBroadcast(new Intent("com.intent.action.KIES_WSSERVICE_STOP"));
        shadowOf(Looper.getMainLooper()).idle();
        File connectFile = new File(smlModelDefine.getConnectPath(app) + "ConnectFile.xml");
        assertTrue(connectFile.exists());
        assertTrue(shadowOf(app).getNextStoppedService() != null);
        service.destroy();
        service = null;
        while (connectFile.exists()) {
            Thread.sleep(10);
        }
        assertFalse(Files.exists(socket));
    }

    @Test
    public void backupPinEnteredOnScreenReachesPc() throws Exception {
        FutureTask<String> reply = request("userInputAuthKey 1");
        evrevoUserAuthActivity screen = Robolectric.buildActivity(evrevoUserAuthActivity.class, startedScreen()).setup().get();
        for (int i = 0; i < 2; i++) {
            ((EditText) screen.findViewById(R.id.PasswordEditText)).setText("1234");
            screen.findViewById(R.id.RightBtn).performClick();
        }
        assertEquals("0\n0\n", await(reply));
        assertEquals("1234", smlNpsService.getAuthKey());
        assertEquals("0\n0\n", await(request("userInputAuthKeyEnd")));
        assertEquals("", smlNpsService.getAuthKey());
    }

    @Test
    public void usbDisconnectEndsPinWait() throws Exception {
        FutureTask<String> reply = request("userInputAuthKey 2");
        startedScreen();
        ShadowUEventObserver.sendEvent("USB_STATE=DISCONNECTED\0");
        assertEquals("1\n0\n", await(reply));
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        assertFalse(new File(smlModelDefine.getProfilePath(app) + "DeviceInfo.xml").exists());
    }

    @Test
    public void allowOnBackupPopupReachesPc() throws Exception {
        FutureTask<String> reply = request("CallUiDialogActivity 2");
        Robolectric.buildActivity(evrevoDialogActivity.class, startedScreen()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("0\n0\n", await(reply));
    }

    @Test
    public void bulkContactRestoreReachesContactsProvider() throws Exception {
        Robolectric.setupContentProvider(HostProvider.class, ContactsContract.AUTHORITY);
        File bulk = new File(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/MDG/ContactBulk.bin");
        bulk.getParentFile().mkdirs();
        Files.writeString(bulk.toPath(), "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Doe;Jane;;;\r\nTEL;CELL:0123456\r\nEND:VCARD\r\n");
        assertEquals("0\n1\n", await(request("AsyncBulkCreate ContactBulk.bin")));
        while (bulk.exists() || BackupFileChecker.bulkInProgress) {
            Thread.sleep(100);
        }
        Cursor names = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, "mimetype=?",
                new String[] {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null);
        assertTrue(DatabaseUtils.dumpCursorToString(names).contains("Jane"));
    }
}
