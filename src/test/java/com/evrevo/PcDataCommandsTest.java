/*
 * Drives the PC link's data commands end to end under Robolectric: each test seeds a host provider
 * or files on the emulated external storage, sends text commands through the PcLink rule's
 * request, and checks the two-line replies (a status, then a value) along with the files, flags
 * and rows the commands leave behind. Helpers insert rows from name/value pairs, count matching
 * rows, turn loaded replies into temporary vCalendar files for reimport, and build binary SMS and
 * MMS bulk files from the tag constants of BackupFileChecker. Asynchronous work is awaited with
 * idleUntil before checking. Every test shares the backup folder abr, set once per test in setUp.
 */
package com.evrevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.CalendarContract;
import android.provider.MediaStore;

import com.evrevo.backup.BackupFileChecker;
import com.evrevo.backup.BackupState;
import com.evrevo.backup.MessageBackup;
import com.evrevo.host.HostProvider;
import com.evrevo.host.MediaScanner;
import com.evrevo.host.OtherApps;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.function.BooleanSupplier;

/** The backup, restore, relay and data commands of the PC link, from the START broadcast through the socket. */
@RunWith(RobolectricTestRunner.class)
public class PcDataCommandsTest {
    /**
     * As a rule it wraps each test, so link.app already exists when setUp copies it.
     */
    @Rule
    public final PcLink link = new PcLink();
    private Application app;
    private ContentResolver resolver;
    /**
     * The backup folder that the backup commands fill and the restores read; it ends in a slash so
     * file names are appended directly, as in abr + "Calllog.bk".
     */
    private String abr;

    @Before
    public void setUp() {
        app = link.app;
        resolver = app.getContentResolver();
        abr = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/";
    }

    /**
     * Passes a fixed description to PcLink.idleUntil together with the condition, so callers only
     * state what finished work looks like.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        PcLink.idleUntil("the command's work", done);
    }

    /**
     * Columns alternate name and value, so an odd count fails on columns[i + 1]. Integer and Long
     * keep their type; anything else is cast to String, which lets a null value through as a null
     * String, as the second photo's datetaken shows.
     */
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

    /**
     * Takes the row id from the inserted URI's last segment, e.g. .../syncTasks/5 gives 5; a
     * non-numeric segment throws NumberFormatException.
     */
    private static long id(Uri row) {
        return Long.parseLong(row.getLastPathSegment());
    }

    /** A file with the text, as the PC puts one on the device. */
    private static String file(String text) throws Exception {
        // Each call makes a new uniquely named file in the cache folder, so a second load never
        // overwrites the first file.
        File file = File.createTempFile("vcal", ".vcs", RuntimeEnvironment.getApplication().getCacheDir());
        Files.writeString(file.toPath(), text);
        return file.getPath();
    }

    /**
     * A null cursor counts as 0; try-with-resources skips close for null and closes any real
     * cursor.
     */
    private int count(String uri, String selection, String... args) {
        try (Cursor rows = resolver.query(Uri.parse(uri), null, selection, args, null)) {
            return rows == null ? 0 : rows.getCount();
        }
    }

    @Test
    public void appItemBackupEndsInBkAndFlagAndRestoresOnce() throws Exception {
        // Without the registered apps no reply arrives; the relay test shows AppBackupList then
        // answering status 2.
        OtherApps.register(app);
        // smlNpsReceiver takes the call log's reply, smlNpsReceiverDefault the alarm's.
        for (String item : new String[] {"0 Calllog", "1 Alarm"}) {
            // Splits "0 Calllog" into the item number sent and the base name of its .bk and .flag
            // files.
            String[] row = item.split(" ");
            assertEquals("0\n0\n", link.request("ItemBackup " + row[0]));
            // The .bk file is checked only after the flag appears, so the flag marks a finished
            // item.
            idleUntil(() -> new File(abr + row[1] + ".flag").exists());
            assertTrue(new File(abr + row[1] + ".bk").isFile());
        }
        // The message app's reply completes the message item.
        assertEquals("0\n0\n", link.request("ItemBackup 32"));
        idleUntil(() -> new File(abr + "Message/filelist.xml").exists());
        // A granted restore is answered and sent once, although two receivers take the permission reply.
        assertEquals("0\n0\n", link.request("BnRReady"));
        // A restore is accepted only after BnRReady; here the value line is 1.
        assertEquals("0\n1\n", link.request("AsyncBulkCreate Calllog.bk"));
        // Runs the queued main-thread work so the restore broadcast is recorded before it is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Matching by action suffix counts exactly the restore requests, proving that two
        // receivers of the permission reply still send one.
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getAction().endsWith("REQUEST_RESTORE_CALLLOG")).count());
        assertEquals("0\n0\n", link.request("smlAsyncFileDelete " + abr + "Calllog.bk"));
        assertFalse(new File(abr + "Calllog.bk").exists());
        // Item 10 gets status 2 with this setup.
        assertEquals("2\n0\n", link.request("ItemBackup 10"));
    }

    @Test
    public void relaysReplyWithTheAgentsAnswerOrTimeOut() throws Exception {
        // Shortens the static wait for an agent's answer to one second, so the unanswered relay
        // below times out quickly.
        SocketClientTask.WAIT_LIMIT_MS = 1000L;
        // No app is registered yet, so this relay waits out the limit and replies status 2.
        assertEquals("2\n0\n", link.request("AppBackupList"));
        OtherApps.register(app);
        for (String relay : new String[] {"AppBackupList", "AppBackupSpace", "AppBackupApk com.example",
                "AppRestoreApk com.example", "AppRestoreStatus", "AppRestoreFinish", "AutoConnEnable", "AutoConnDisable"}) {
            // The relay name is the assertion message, so a failure names the command.
            assertTrue(relay, link.request(relay).startsWith("0\n"));
        }
        // AutoConnStatus adds a third line; the value is 0 because the loop sent AutoConnDisable
        // last, and 1 after AutoConnEnable.
        assertEquals("0\n0\nhost\n", link.request("AutoConnStatus"));
        link.request("AutoConnEnable");
        assertEquals("0\n1\nhost\n", link.request("AutoConnStatus"));
    }

    @Test
    public void tasksAndTaskGroupsListedReadInsertedUpdatedDeleted() throws Exception {
        // Serves the calendar authority from HostProvider for both tasks and task groups.
        Robolectric.setupContentProvider(HostProvider.class, "com.android.calendar");
        long task = id(insert("content://com.android.calendar/syncTasks", "subject", "Call Ann", "body", "",
                "accountName", "My task", "deleted", 0, "complete", 0, "importance", 1, "start_date", 0, "due_date", 0,
                "utc_due_date", 0, "reminder_time", 0, "reminder_type", 0, "groupId", 1));
        assertEquals("0\n1\n", link.request("TaskCount"));
        // The id list gives the count, then each id followed by a comma.
        assertEquals("0\n1\n" + task + ",\n", link.request("TaskIdList"));
        // An attached picture on a phone without a memory card goes out and comes back with the task.
        String image = smlModelDefine.getExternalStoragePath() + "/DCIM/a.jpg";
        new File(image).getParentFile().mkdirs();
        Files.writeString(Path.of(image), "jpg");
        // The image row links to the task through event_id with event_type 2.
        insert("content://com.android.calendar/images", "event_id", task, "event_type", 2, "filepath", image);
        // substring(2) drops the "0\n" status line, leaving the vCalendar text that the PC would
        // write into a file.
        String vcal = file(link.request("TaskLoad " + task).substring(2));
        assertTrue(Files.readString(Path.of(vcal)).contains("SUMMARY:Call Ann"));
        // The reinserted task gets the next id, task + 1.
        assertEquals("0\n" + (task + 1) + "\n", link.request("TaskInsert " + vcal));
        // Two rows share the path: the original attachment and the one copied with the new task.
        assertEquals(2, count("content://com.android.calendar/images", "filepath = ?", image));
        assertEquals("0\n" + task + "\n", link.request("TaskUpdate " + task + " " + vcal));
        assertEquals("0\n0\n", link.request("TaskDelete " + (task + 1)));
        // Deleting the same id again finds no row and answers status 2.
        assertEquals("2\n0\n", link.request("TaskDelete " + (task + 1)));
        assertEquals("2\n0\n", link.request("TaskInsert /no/such/file.vcs"));

        // This group carries the task's accountName; TaskGroupIdList lists only the Home group
        // inserted next.
        insert("content://com.android.calendar/taskGroup", "groupName", "My task");
        long group = id(insert("content://com.android.calendar/taskGroup", "groupName", "Home", "selected", "1", "group_order", "2"));
        assertEquals("0\n1\n" + group + ",\n", link.request("TaskGroupIdList"));
        vcal = file(link.request("TaskGroupLoad " + group).substring(2));
        assertEquals("0\n" + (group + 1) + "\n", link.request("TaskGroupInsert " + vcal));
        // An update answers the id it updated, not a new one.
        assertEquals("0\n" + group + "\n", link.request("TaskGroupUpdate " + group + " " + vcal));
        assertEquals("0\n0\n", link.request("TaskGroupDelete " + (group + 1)));
    }

    @Test
    public void eventsAndCalendarsListedReadInsertedUpdatedDeletedAndBackedUp() throws Exception {
        Robolectric.setupContentProvider(HostProvider.class, "com.android.calendar");
        long calendar = id(insert(CalendarContract.Calendars.CONTENT_URI.toString(), "account_name", "My calendar",
                "account_type", "LOCAL", "name", "Home", "calendar_color", 1));
        // Cast to int so insert stores an Integer column.
        long event = id(insert(CalendarContract.Events.CONTENT_URI.toString(), "calendar_id", (int) calendar, "title", "Dentist",
                "deleted", 0, "dtstart", 1700000000000L));
        assertEquals("0\n1\n" + event + ",\n", link.request("CalendarIdList 1"));
        // An empty deleted list still sends its third, empty line.
        assertEquals("0\n0\n\n", link.request("CalendarDeletedIdList"));
        String vcal = file(link.request("CalendarLoad " + event).substring(2));
        assertTrue(Files.readString(Path.of(vcal)).contains("SUMMARY:Dentist"));
        assertEquals("0\n" + (event + 1) + "\n", link.request("CalendarInsert " + vcal));
        assertEquals("0\n" + event + "\n", link.request("CalendarUpdate " + event + " " + vcal));
        // An unknown id answers status 6 on update but status 2 on load.
        assertEquals("6\n0\n", link.request("CalendarUpdate 99 " + vcal));
        assertEquals("2\n0\n", link.request("CalendarLoad 99"));
        assertEquals("0\n0\n", link.request("CalendarDelete " + (event + 1)));
        assertEquals("2\n0\n", link.request("CalendarDelete " + (event + 1)));

        assertEquals("0\n1\n" + calendar + ",\n", link.request("CalendarGroupIdList"));
        vcal = file(link.request("CalendarGroupLoad " + calendar).substring(2));
        assertEquals("2\n0\n", link.request("CalendarGroupLoad 99"));
        assertEquals("0\n" + (calendar + 1) + "\n", link.request("CalendarGroupInsert " + vcal));
        // Updates the copy made just above, which is then deleted, leaving Home as the only group
        // from this part.
        assertEquals("0\n" + (calendar + 1) + "\n", link.request("CalendarGroupUpdate " + (calendar + 1) + " " + vcal));
        assertEquals("0\n0\n", link.request("CalendarGroupDelete " + (calendar + 1)));

        // A second calendar exists before the backup, so the restore must recreate both Home and
        // Work.
        insert(CalendarContract.Calendars.CONTENT_URI.toString(), "account_name", "My calendar", "account_type", "LOCAL",
                "name", "Work", "calendar_color", 2);
        assertEquals("0\n0\n", link.request("ScheduleBackup"));
        assertTrue(Files.readString(Path.of(abr + "Schedule/ScheduleBulk.bin")).contains("Dentist"));
        assertTrue(new File(abr + "Schedule.flag").isFile());
        // Restored onto a phone without the calendars: the event joins the new Home calendar.
        resolver.delete(CalendarContract.Calendars.CONTENT_URI, null, null);
        resolver.delete(CalendarContract.Events.CONTENT_URI, null, null);
        assertEquals("0\n0\n", link.request("BnRReady"));
        assertEquals("0\n1\n", link.request("AsyncBulkCreate SPlanner"));
        // Waits both for the bulk file's removal and for BackupState.calendarRestoreIdle, since
        // the file can go before the rows are written.
        idleUntil(() -> !new File(abr + "Schedule/ScheduleBulk.bin").exists() && BackupState.calendarRestoreIdle);
        // Two calendars: Home and Work, recreated with new ids.
        assertEquals(2, count(CalendarContract.Calendars.CONTENT_URI.toString(), null));
        try (Cursor home = resolver.query(CalendarContract.Calendars.CONTENT_URI, null, "name = ?", new String[] {"Home"}, null)) {
            home.moveToFirst();
            // The event must point at the new Home id, so the restore maps the old calendar id to
            // the recreated calendar.
            assertEquals(1, count(CalendarContract.Events.CONTENT_URI.toString(), "title = ? AND calendar_id = ?",
                    "Dentist", home.getString(home.getColumnIndex("_id"))));
        }
    }

    @Test
    public void contactBackupWritesTheFilesTheRestoreReadsBack() throws Exception {
        Robolectric.setupContentProvider(HostProvider.class, "com.android.contacts");
        // The phone account uses this string as both name and type.
        String phone = "vnd.sec.contact.phone";
        long account = id(insert("content://com.android.contacts/accounts", "account_name", phone, "account_type", phone));
        long raw = id(insert("content://com.android.contacts/raw_contacts", "contact_id", 1, "deleted", 0, "account_id", (int) account));
        insert("content://com.android.contacts/data", "raw_contact_id", (int) raw, "account_name", phone,
                "account_type", phone, "mimetype", "vnd.android.cursor.item/name", "data1", "Kim Lee", "data2", "Kim", "data3", "Lee");
        String groups = "content://com.android.contacts/groups";
        insert(groups, "title", "Work", "account_name", phone, "account_type", phone, "deleted", 0);
        // The Family group's id becomes data1 of the membership row below.
        long family = id(insert(groups, "title", "Family", "account_name", phone, "account_type", phone, "deleted", 0));
        insert("content://com.android.contacts/data", "raw_contact_id", (int) raw, "account_name", phone,
                "account_type", phone, "mimetype", "vnd.android.cursor.item/group_membership", "data1", String.valueOf(family));
        // One account is present, so the value is 1.
        assertEquals("0\n1\n", link.request("smlGetCurrentAccountSize"));
        assertTrue(link.request("smlPimAdapterGetAccountLoad 1").startsWith("0\n"));

        assertEquals("0\n0\n", link.request("ContactBackup 0"));
        assertTrue(Files.readString(Path.of(abr + "Contact/Contact.bin")).contains("Kim"));
        assertTrue(new File(abr + "Contact.flag").isFile());
        // Restored onto a phone that no longer holds the contact or its groups.
        for (String table : new String[] {"data", "raw_contacts", "groups"}) {
            resolver.delete(Uri.parse("content://com.android.contacts/" + table), null, null);
        }
        assertEquals("0\n0\n", link.request("BnRReady"));
        assertEquals("0\n1\n", link.request("AsyncBulkCreate Contacts"));
        // The restore removes the Contact folder when done.
        idleUntil(() -> !new File(abr + "Contact").exists());
        // Its reply is not checked; the rows below are checked after it.
        link.request("BnREnd");
        assertEquals(1, count("content://com.android.contacts/data", "mimetype = ? AND data2 = ? AND data3 = ?",
                "vnd.android.cursor.item/name", "Kim", "Lee"));
        // Both Work and Family come back.
        assertEquals(2, count(groups, null));
        try (Cursor group = resolver.query(Uri.parse(groups), null, "title = ?", new String[] {"Family"}, null)) {
            group.moveToFirst();
            // The membership row names the new Family id, so the restore remaps group ids.
            assertEquals(1, count("content://com.android.contacts/data", "mimetype = ? AND data1 = ?",
                    "vnd.android.cursor.item/group_membership", group.getString(group.getColumnIndex("_id"))));
        }
        // Backed up again: the restored data rows name no account, their raw contact does.
        assertEquals("0\n0\n", link.request("ContactBackup 0"));
        // The restored raw contact names the account, so the backup writes X-ACCOUNT-N from it
        // even though its data rows name none.
        assertTrue(Files.readString(Path.of(abr + "Contact/Contact.bin")).contains("X-ACCOUNT-N:" + phone));
    }

    @Test
    public void messageBackupWritesTheSmsOfTheProvider() throws Exception {
        // Both message authorities are served so the counts and backup can query them.
        Robolectric.setupContentProvider(HostProvider.class, "sms");
        Robolectric.setupContentProvider(HostProvider.class, "mms");
        // With no messages stored the backup answers status 1, value 3.
        assertEquals("1\n3\n", link.request("MessageBackup"));
        insert("content://sms/", "address", "0101234", "body", "See you", "type", 1, "reserved", 0, "thread_id", 1,
                "date", 1700000000000L, "read", 1, "seen", 1, "locked", 0, "hidden", 0, "sim_slot", 0, "group_id", 0,
                "group_type", 0, "announcements_subtype", 0);
        // One SMS row matches, so the value is 1.
        assertEquals("0\n1\n", link.request("SmsCount 137"));
        assertEquals("0\n0\n", link.request("MmsCount 477"));
        assertEquals("0\n0\n", link.request("MessageBackup"));
        assertEquals("0\n0\n", link.request("smlMakeCountFile " + abr + "Message"));
        assertTrue(new File(abr + "Message/count.xml").isFile());
        String bulk = Files.readString(Path.of(abr + "Message/SMSBulk.bin"));
        // The body is stored Base64-encoded in the bulk file.
        assertTrue(bulk.contains(Base64.getEncoder().encodeToString("See you".getBytes())));

        // A restore file whose last message is in the outbox still stores the messages before it.
        insert("content://sms/", "address", "0101234", "body", "Later", "type", 2, "reserved", 0, "thread_id", 1,
                "date", 1700000001000L, "read", 1, "seen", 1, "locked", 0, "hidden", 0, "sim_slot", 0, "group_id", 0,
                "group_type", 0, "announcements_subtype", 0);
        assertEquals("0\n0\n", link.request("MessageBackup"));
        // Rewriting the folder of the sent message makes the last parsed message an outbox one.
        ArrayList backedUp = MessageBackup.parseSmsXml(Files.readString(Path.of(abr + "Message/SMSBulk.bin"))
                .replace("<Folder>SENT</Folder>", "<Folder>OUTBOX</Folder>"));
        resolver.delete(Uri.parse("content://sms/"), null, null);
        Robolectric.setupContentProvider(HostProvider.class, "mms-sms");
        // A thread row for the address lets the restore resolve a thread for the number.
        insert("content://mms-sms/threadID", "recipient", "0101234");
        MessageBackup.createSmsMessages(backedUp, backedUp.size());
        // The earlier message is stored even though the list ends with an outbox message.
        assertEquals(1, count("content://sms/", "body = ?", "See you"));
    }

    @Test
    public void mediaAndFileListsEbooksScansRebootAndProfile() throws Exception {
        Robolectric.setupContentProvider(HostProvider.class, "media");
        // The second photo has no date taken, as a picture without that metadata has none.
        for (int i = 0; i < 2; i++) {
            // The second row gets a null datetaken through insert's String branch.
            insert(MediaStore.Files.getContentUri("external").toString(), "media_type", 1, "recordingtype", 0,
                    "_data", abr + "DCIM/p" + i + ".jpg", "_size", 10, "date_modified", 1700000000, "datetaken", i == 0 ? 1700000000000L : null);
        }
        // Two photo rows, so the value is 2.
        assertEquals("0\n2\n", link.request("MediaBackup 8"));
        idleUntil(() -> new File(abr + "PhotoInfo.xml").exists());
        assertTrue(Files.readString(Path.of(abr + "PhotoInfo.xml")).contains("<TotalFileCount>2</TotalFileCount>"));

        String list = new File(app.getCacheDir(), "list.json").getPath();
        assertEquals("0\n0\n", link.request("FileList " + list + " Photo,Music"));
        assertTrue(Files.readString(Path.of(list)).startsWith("{\"Category\""));
        // A path below a regular file cannot be written, so status 2.
        assertEquals("2\n0\n", link.request("FileList " + list + "/list.json Photo"));

        Robolectric.setupContentProvider(HostProvider.class, "com.samsung.android.elibrary");
        // Empty strings fill the columns the ebook commands read.
        long book = id(insert("content://com.samsung.android.elibrary", "title", "Emma", "author", "Austen", "location", "",
                "rights", "", "publisher", "", "date", "", "cover_bookshelf", "", "isbn", ""));
        assertEquals("0\n1\n" + book + ",\n", link.request("EbookIdList"));
        assertTrue(link.request("EbookLoad " + book).contains("Emma"));
        assertEquals("2\n0\n", link.request("EbookLoad 99"));

        MediaScanner.register(app);
        assertEquals("0\n0\n", link.request("Media_Scan"));
        assertEquals("0\n0\n", link.request("smlMultiMediaMediaScan"));
        assertEquals("0\n0\n", link.request("Reboot"));
        PowerManager power = app.getSystemService(PowerManager.class);
        // The reboot runs later, so the wait polls the reason recorded by the power manager
        // shadow.
        idleUntil(() -> shadowOf(power).getRebootReasons().contains("Setting is Changed!!!"));
        assertEquals("0\n0\n", link.request("Profile"));
    }

    @Test
    public void mediaListsLeftOnThePhoneGiveBackEveryDate() throws Exception {
        Robolectric.setupContentProvider(HostProvider.class, "media");
        String files = MediaStore.Files.getContentUri("external").toString();
        // The folder must exist before the lists are written into it.
        new File(abr).mkdirs();
        String[] lists = {"DocumentInfo.xml", "VoiceMemoInfo.xml", "MusicInfo.xml", "PhotoInfo.xml", "VideoInfo.xml"};
        for (int n = 0; n < lists.length; n++) {
            StringBuilder list = new StringBuilder("<Multimedia>");
            // Each list covers its own 60 paths: n = 0 takes m0 to m59, n = 4 takes m240 to m299.
            for (int i = n * 60; i < n * 60 + 60; i++) {
                // Rows start with datetaken 0 so a changed value proves the list was applied.
                insert(files, "_data", smlModelDefine.getExternalStoragePath() + "/DCIM/m" + i, "datetaken", 0L);
                list.append("<File><DateTaken>1700000000000</DateTaken><StorageType>Internal</StorageType><Path>/DCIM/m")
                        .append(i).append("</Path></File>");
            }
            Files.writeString(Path.of(abr, lists[n]), list.append("</Multimedia>"));
        }
        // The next start finds the lists the PC left and builds them all at once.
        app.sendBroadcast(new Intent("com.intent.action.KIES_MTP_MESSAGE").putExtra("MsgId", 2));
        idleUntil(() -> Arrays.stream(lists).noneMatch(list -> new File(abr + list).exists()));
        // 5 lists of 60 paths make 300 rows, each set from its list's DateTaken.
        assertEquals(300, count(files, "datetaken = 1700000000000"));
    }

    @Test
    public void bulkFilesOfEachKindReachTheirProviders() throws Exception {
        // Serves every authority the bulk restores write to.
        HostProvider.register();
        OtherApps.register(app);
        // Every restored message joins this thread for 5550001.
        insert("content://mms-sms/threadID", "recipient", "5550001"); // the thread every message joins
        // The MMS restore stores only the columns the provider shows, and keeps the first it saw.
        resolver.delete(insert("content://mms/", "sub", "", "msg_box", 0, "thread_id", 0), null, null);
        MessageBackup.columnIndexes.textStats = null;
        // Bulk files for restore are read from this MDG folder.
        String mdg = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/MDG/";
        new File(mdg).mkdirs();
        String[][] bulks = {
                // SMS before contacts: a running contact restore holds back a new SMS restore.
                {"SMSBulk.bin", null},
                {"MMSBulk.bin", null},
                {"ContactBulk.bin", "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Doe;Jane;;;\r\nTEL;CELL:0123456\r\nEND:VCARD\r\n"},
                {"CalendarBulk.bin", "BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VEVENT\r\nSUMMARY:Dentist\r\n"
                        + "DTSTART:20240210T090000Z\r\nDTEND:20240210T100000Z\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n"},
                {"TaskBulk.bin", task("Pay bills") + task("Water plants")},
                {"MemoBulk.bin", memo("Milk") + memo("Eggs")},
        };
        // The binary message files are written here; their null entries below skip the text write.
        Files.write(Path.of(mdg, "SMSBulk.bin"), sms("See you", "5550001"));
        Files.write(Path.of(mdg, "MMSBulk.bin"), mms("Lunch"));
        for (String[] bulk : bulks) {
            if (bulk[1] != null) {
                Files.writeString(Path.of(mdg, bulk[0]), bulk[1]);
            }
            // Memo and task files hold two entries, so their value is 2; the others hold one. The
            // file name labels a failure.
            assertEquals(bulk[0], bulk[0].matches("(Memo|Task).*") ? "0\n2\n" : "0\n1\n", link.request("AsyncBulkCreate " + bulk[0]));
        }
        // Each restore deletes its file after a fixed pause, then ends.
        idleUntil(() -> new File(mdg).list().length == 0 && !BackupFileChecker.isAsyncing());
        assertEquals(1, count("content://com.android.contacts/data", "data2 = ? AND data3 = ?", "Jane", "Doe"));
        assertEquals(1, count(CalendarContract.Events.CONTENT_URI.toString(), "title = ?", "Dentist"));
        assertEquals(2, count("content://com.android.calendar/syncTasks", "subject IN (?, ?)", "Pay bills", "Water plants"));
        // Exactly two tasks exist, so neither entry was stored twice.
        assertEquals(2, count("content://com.android.calendar/syncTasks", null));
        // As the PC reads a restored task back; it has no start date.
        assertTrue(link.request("TaskLoad 1").matches("(?s)0\n.*SUMMARY:Pay bills\\R.*DUE:20240305T000000Z.*"));
        assertEquals(1, count("content://sms/", "body = ? AND address = ?", "See you", "5550001"));
        assertEquals(1, count("content://mms/", "sub = ?", "Lunch"));
        // The message restore ends by telling the threads they changed.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> "android.provider.Telephony.Threads.action.READ_CHANGED".equals(intent.getAction())));
        assertEquals(2, count("content://com.samsung.sec.android/memo/all", null));
        // Both memo texts arrive as separate rows.
        assertEquals(2, count("content://com.samsung.sec.android/memo/all", "content IN (?, ?)", "Milk", "Eggs"));
    }

    @Test
    public void messageDatabaseRestoreIsRequestedAndEnds() throws Exception {
        // A phone whose message app restores by replacing its database, as its feature table says.
        ShadowFloatingFeature.entries.put("SEC_FLOATING_FEATURE_MESSAGE_CONFIG_BNR_METHOD", "db_replace");
        HostProvider.register();
        OtherApps.register(app);
        // The telephony package carries the metaData flag the link reads to choose replacing the
        // database.
        PackageInfo telephony = new PackageInfo();
        telephony.packageName = "com.android.providers.telephony";
        telephony.applicationInfo = new ApplicationInfo();
        telephony.applicationInfo.packageName = telephony.packageName;
        telephony.applicationInfo.metaData = new Bundle();
        telephony.applicationInfo.metaData.putBoolean("evrevo_bnr_byreplacingdb", true);
        shadowOf(app.getPackageManager()).installPackage(telephony);
        // A database_version row with _id 20 is why the flag below is named version20.
        insert("content://mms-sms/database_version", "_id", 20); // the phone answers its version first
        assertEquals("0\n0\n", link.request("ItemBackup 32"));
        // The message app's reply writes the version flag; the SMS part may list the folder before it.
        idleUntil(() -> new File(abr + "Message/version20.flag").exists());

        assertEquals("0\n0\n", link.request("BnRReady"));
        // Only the status is checked; the value may vary.
        assertTrue(link.request("AsyncBulkCreate Message").startsWith("0\n"));
        idleUntil(() -> !new File(abr + "Message").exists());
        // Keeps just the two actions of interest, in the order sent.
        String[] sent = shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction)
                .filter(action -> action.endsWith("REQUEST_PACKAGE_PERMISSION") || action.endsWith("REQUEST_RESTORE_MESSAGE_DB"))
                .toArray(String[]::new);
        // The permission request must come before the database restore request.
        assertEquals(Arrays.asList("com.evrevo.intent.action.REQUEST_PACKAGE_PERMISSION",
                "com.samsung.android.intent.action.REQUEST_RESTORE_MESSAGE_DB"), Arrays.asList(sent));
        // After the restore ends no async work remains, so the value is 0.
        assertEquals("0\n0\n", link.request("IsRemain_Asyncing"));
    }

    /**
     * A VTODO with a due date and no start, matching the DUE line read back after restore.
     */
    private static String task(String subject) {
        return "BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VTODO\r\nSUMMARY:" + subject + "\r\n"
                + "DUE:20240305T000000Z\r\nEND:VTODO\r\nEND:VCALENDAR\r\n";
    }

    /**
     * One VNOTE per memo, its text in DESCRIPTION.
     */
    private static String memo(String text) {
        return "BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VNOTE\r\nDESCRIPTION:" + text + "\r\nEND:VNOTE\r\nEND:VCALENDAR\r\n";
    }

    /** An SMS bulk file of one received message, in the tagged binary form of the PC. */
    private static byte[] sms(String body, String address) {
        // Tags are written in this order; the body gets a trailing NUL and the address does not,
        // and the file ends with the bytes of commandSequence21.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        intTag(out, BackupFileChecker.commandSequence03, 1);
        textTag(out, BackupFileChecker.commandSequence14, body + "\0");
        intTag(out, BackupFileChecker.commandSequence15, 5);
        textTag(out, BackupFileChecker.commandSequence16, address);
        intTag(out, BackupFileChecker.commandSequence18, 1700000000);
        out.writeBytes(BackupFileChecker.commandSequence21);
        return out.toByteArray();
    }

    /** An MMS bulk file of one received message with a subject. */
    private static byte[] mms(String subject) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // One int tag, the subject as a text tag, then the bytes of commandSequence63.
        intTag(out, BackupFileChecker.PREFIX_INT_TAG, 1);
        textTag(out, BackupFileChecker.TEXT_TAG_9, subject);
        out.writeBytes(BackupFileChecker.commandSequence63);
        return out.toByteArray();
    }

    private static void intTag(ByteArrayOutputStream out, byte[] tag, int value) {
        out.writeBytes(tag);
        // ByteBuffer writes big-endian, so 1 becomes the bytes 0, 0, 0, 1.
        out.writeBytes(ByteBuffer.allocate(4).putInt(value).array());
    }

    /** The size counts the 2-byte charset id and the text. */
    private static void textTag(ByteArrayOutputStream out, byte[] tag, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.writeBytes(tag);
        // E.g. "Lunch" is 5 UTF-8 bytes, so the size is 7; "See you\0" is 8, giving 10.
        out.writeBytes(ByteBuffer.allocate(4).putInt(bytes.length + 2).array());
        // The two charset id bytes come before the text and are counted in the size above.
        out.writeBytes(new byte[] {0, 106});
        out.writeBytes(bytes);
    }
}
