package com.evrevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.CalendarContract;
import android.provider.MediaStore;

import com.evrevo.host.HostProvider;
import com.evrevo.host.OtherApps;
import com.evrevo.host.PcClient;
import com.evrevo.host.ShadowLocalServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/** The backup, relay and data commands of the PC link, from the START broadcast through the socket. */
@RunWith(RobolectricTestRunner.class)
public class PcDataCommandsTest {
    private Application app;
    private ContentResolver resolver;
    private ServiceController<smlNpsService> service;
    private Path socket;
    private final String abr = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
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
        SocketClientTask.WAIT_LIMIT_MS = 300000L;
        service.destroy();
    }

    /** Sends one request line and runs the main thread's queue until the reply is in. */
    private String request(String line) throws Exception {
        FutureTask<String> reply = new FutureTask<>(() -> PcClient.request(socket, line));
        new Thread(reply).start();
        idleUntil(reply::isDone);
        return reply.get();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private Uri insert(String uri, Object... columns) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columns.length; i += 2) {
            Object value = columns[i + 1];
            if (value instanceof Integer) {
                values.put((String) columns[i], (Integer) value);
            } else if (value instanceof Long) {
                values.put((String) columns[i], (Long) value);
            } else {
                values.put((String) columns[i], (String) value);
            }
        }
        return resolver.insert(Uri.parse(uri), values);
    }

    private static long id(Uri row) {
        return Long.parseLong(row.getLastPathSegment());
    }

    /** A file with the text, as the PC puts one on the device. */
    private static String file(String text) throws Exception {
        File file = File.createTempFile("vcal", ".vcs", RuntimeEnvironment.getApplication().getCacheDir());
        Files.writeString(file.toPath(), text);
        return file.getPath();
    }

    @Test
    public void appItemBackupEndsInBkAndFlag() throws Exception {
        OtherApps.register(app);
        assertEquals("0\n0\n", request("ItemBackup 0"));
        idleUntil(() -> new File(abr + "Calllog.flag").exists());
        assertTrue(new File(abr + "Calllog.bk").isFile());
        assertEquals("0\n0\n", request("smlAsyncFileDelete " + abr + "Calllog.bk"));
        assertFalse(new File(abr + "Calllog.bk").exists());
        assertEquals("2\n0\n", request("ItemBackup 10"));
    }

    @Test
    public void relaysReplyWithTheAgentsAnswerOrTimeOut() throws Exception {
        SocketClientTask.WAIT_LIMIT_MS = 1000L;
        assertEquals("2\n0\n", request("AppBackupList"));
        OtherApps.register(app);
        for (String relay : new String[] {"AppBackupList", "AppBackupSpace", "AppBackupApk com.example",
                "AppRestoreApk com.example", "AppRestoreStatus", "AppRestoreFinish", "AutoConnEnable", "AutoConnDisable"}) {
            assertTrue(relay, request(relay).startsWith("0\n"));
        }
        assertEquals("0\n1\nhost\n", request("AutoConnStatus"));
    }

    @Test
    public void tasksAndTaskGroupsListedReadInsertedUpdatedDeleted() throws Exception {
        Robolectric.setupContentProvider(HostProvider.class, "com.android.calendar");
        long task = id(insert("content://com.android.calendar/syncTasks", "subject", "Call Ann", "body", "",
                "accountName", "My task", "deleted", 0, "complete", 0, "importance", 1, "start_date", 0, "due_date", 0,
                "utc_due_date", 0, "reminder_time", 0, "reminder_type", 0, "groupId", 1));
        assertEquals("0\n1\n" + task + ",\n", request("TaskIdList"));
        String vcal = file(request("TaskLoad " + task).substring(2));
        assertTrue(Files.readString(Path.of(vcal)).contains("SUMMARY:Call Ann"));
        assertEquals("0\n" + (task + 1) + "\n", request("TaskInsert " + vcal));
        assertEquals("0\n" + task + "\n", request("TaskUpdate " + task + " " + vcal));
        assertEquals("0\n0\n", request("TaskDelete " + (task + 1)));
        assertEquals("2\n0\n", request("TaskDelete " + (task + 1)));
        assertEquals("2\n0\n", request("TaskInsert /no/such/file.vcs"));

        insert("content://com.android.calendar/taskGroup", "groupName", "My task");
        long group = id(insert("content://com.android.calendar/taskGroup", "groupName", "Home", "selected", "1", "group_order", "2"));
        assertEquals("0\n1\n" + group + ",\n", request("TaskGroupIdList"));
        vcal = file(request("TaskGroupLoad " + group).substring(2));
        assertEquals("0\n" + (group + 1) + "\n", request("TaskGroupInsert " + vcal));
        assertEquals("0\n" + group + "\n", request("TaskGroupUpdate " + group + " " + vcal));
        assertEquals("0\n0\n", request("TaskGroupDelete " + (group + 1)));
    }

    @Test
    public void eventsAndCalendarsListedReadInsertedUpdatedDeletedAndBackedUp() throws Exception {
        Robolectric.setupContentProvider(HostProvider.class, "com.android.calendar");
        long calendar = id(insert(CalendarContract.Calendars.CONTENT_URI.toString(), "account_name", "My calendar",
                "account_type", "LOCAL", "name", "Home", "calendar_color", 1));
        long event = id(insert(CalendarContract.Events.CONTENT_URI.toString(), "calendar_id", (int) calendar, "title", "Dentist",
                "deleted", 0, "dtstart", 1700000000000L));
        assertEquals("0\n1\n" + event + ",\n", request("CalendarIdList 1"));
        assertEquals("0\n0\n\n", request("CalendarDeletedIdList"));
        String vcal = file(request("CalendarLoad " + event).substring(2));
        assertTrue(Files.readString(Path.of(vcal)).contains("SUMMARY:Dentist"));
        assertEquals("0\n" + (event + 1) + "\n", request("CalendarInsert " + vcal));
        assertEquals("0\n" + event + "\n", request("CalendarUpdate " + event + " " + vcal));
        assertEquals("0\n0\n", request("CalendarDelete " + (event + 1)));
        assertEquals("2\n0\n", request("CalendarDelete " + (event + 1)));

        assertEquals("0\n1\n" + calendar + ",\n", request("CalendarGroupIdList"));
        vcal = file(request("CalendarGroupLoad " + calendar).substring(2));
        assertEquals("0\n" + (calendar + 1) + "\n", request("CalendarGroupInsert " + vcal));
        assertEquals("0\n" + (calendar + 1) + "\n", request("CalendarGroupUpdate " + (calendar + 1) + " " + vcal));
        assertEquals("0\n0\n", request("CalendarGroupDelete " + (calendar + 1)));

        assertEquals("0\n0\n", request("ScheduleBackup"));
        assertTrue(Files.readString(Path.of(abr + "Schedule/ScheduleBulk.bin")).contains("Dentist"));
    }

    @Test
    public void contactBackupWritesTheFilesTheRestoreReadsBack() throws Exception {
        Robolectric.setupContentProvider(HostProvider.class, "com.android.contacts");
        String phone = "vnd.sec.contact.phone";
        long account = id(insert("content://com.android.contacts/accounts", "account_name", phone, "account_type", phone));
        long raw = id(insert("content://com.android.contacts/raw_contacts", "contact_id", 1, "deleted", 0, "account_id", (int) account));
        insert("content://com.android.contacts/data", "raw_contact_id", (int) raw, "account_name", phone,
                "account_type", phone, "mimetype", "vnd.android.cursor.item/name", "data1", "Kim Lee", "data2", "Kim", "data3", "Lee");
        assertEquals("0\n1\n", request("smlGetCurrentAccountSize"));
        assertTrue(request("smlPimAdapterGetAccountLoad 1").startsWith("0\n"));

        assertEquals("0\n0\n", request("ContactBackup 0"));
        assertTrue(Files.readString(Path.of(abr + "Contact/Contact.bin")).contains("Kim"));
        // Restored onto a phone that no longer holds the contact.
        resolver.delete(Uri.parse("content://com.android.contacts/data"), null, null);
        resolver.delete(Uri.parse("content://com.android.contacts/raw_contacts"), null, null);
        assertEquals("0\n0\n", request("BnRReady"));
        assertEquals("0\n1\n", request("AsyncBulkCreate Contacts"));
        idleUntil(() -> !new File(abr + "Contact").exists());
        request("BnREnd");
        try (Cursor names = resolver.query(Uri.parse("content://com.android.contacts/data"), null,
                "mimetype = ? AND data2 = ? AND data3 = ?", new String[] {"vnd.android.cursor.item/name", "Kim", "Lee"}, null)) {
            assertEquals(1, names.getCount());
        }
    }

    @Test
    public void messageBackupWritesTheSmsOfTheProvider() throws Exception {
        Robolectric.setupContentProvider(HostProvider.class, "sms");
        Robolectric.setupContentProvider(HostProvider.class, "mms");
        assertEquals("1\n3\n", request("MessageBackup"));
        insert("content://sms/", "address", "0101234", "body", "See you", "type", 1, "reserved", 0, "thread_id", 1,
                "date", 1700000000000L, "read", 1, "seen", 1, "locked", 0, "hidden", 0, "sim_slot", 0, "group_id", 0,
                "group_type", 0, "announcements_subtype", 0);
        assertEquals("0\n1\n", request("SmsCount 137"));
        assertEquals("0\n0\n", request("MmsCount 477"));
        assertEquals("0\n0\n", request("MessageBackup"));
        assertEquals("0\n0\n", request("smlMakeCountFile " + abr + "Message"));
        assertTrue(new File(abr + "Message/count.xml").isFile());
        String bulk = Files.readString(Path.of(abr + "Message/SMSBulk.bin"));
        assertTrue(bulk.contains(Base64.getEncoder().encodeToString("See you".getBytes())));
    }

    @Test
    public void mediaAndFileListsEbooksScansRebootAndProfile() throws Exception {
        Robolectric.setupContentProvider(HostProvider.class, "media");
        for (int i = 0; i < 2; i++) {
            insert(MediaStore.Files.getContentUri("external").toString(), "media_type", 1, "recordingtype", 0,
                    "_data", abr + "DCIM/p" + i + ".jpg", "_size", 10, "date_modified", 1700000000, "datetaken", 1700000000000L);
        }
        assertEquals("0\n2\n", request("MediaBackup 8"));

        String list = new File(app.getCacheDir(), "list.json").getPath();
        assertEquals("0\n0\n", request("FileList " + list + " Photo,Music"));
        idleUntil(() -> new File(list).exists());
        assertTrue(Files.readString(Path.of(list)).startsWith("{\"Category\""));

        Robolectric.setupContentProvider(HostProvider.class, "com.samsung.android.elibrary");
        long book = id(insert("content://com.samsung.android.elibrary", "title", "Emma", "author", "Austen", "location", "",
                "rights", "", "publisher", "", "date", "", "cover_bookshelf", "", "isbn", ""));
        assertEquals("0\n1\n" + book + ",\n", request("EbookIdList"));
        assertTrue(request("EbookLoad " + book).contains("Emma"));

        for (String command : new String[] {"Media_Scan", "smlMultiMediaMediaScan"}) {
            FutureTask<String> scan = new FutureTask<>(() -> PcClient.request(socket, command));
            new Thread(scan).start();
            idleUntil(() -> {
                // The host's media scanner reports the end of its scan.
                app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file://" + abr)));
                return scan.isDone();
            });
            assertEquals("0\n0\n", scan.get());
        }
        assertEquals("0\n0\n", request("Reboot"));
        PowerManager power = app.getSystemService(PowerManager.class);
        idleUntil(() -> shadowOf(power).getRebootReasons().contains("Setting is Changed!!!"));
        assertEquals("0\n0\n", request("Profile"));
    }
}
