package com.evrevo.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import com.evrevo.smlNpsService;
import com.evrevo.xml.MultimediaListWriter;

import org.junit.Before;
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
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupDataTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        smlNpsService.appContext = app;
    }

    @Test
    public void unfinishedRestoreIsReportedOnceAtTheNextStart() {
        SQLiteDatabase db = BackupDatabase.openDatabase(app);
        for (int type : new int[] {12, 13}) {
            BackupCounters started = new BackupCounters();
            started.first = 1;
            started.second = type;
            BackupDatabase.updateCounters(started, db);
        }
        BackupDatabase.closeDatabase(db);
        // the message restore ends and drops its record; the calendar restore is cut by a reboot
        BackupFileChecker.resetAsyncDb(app, 13);

        smlNpsService.showBulkFailureNotifications();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        assertTrue(shadowOf(nm).getNotification(-65534) != null);
        db = BackupDatabase.openDatabase(app);
        assertEquals(0, BackupDatabase.getRecordIds(db).length);
        BackupDatabase.closeDatabase(db);
    }

    @Test
    public void smsBulkFileIsInsertedIntoTheSmsProvider() throws Exception {
        Robolectric.setupContentProvider(Provider.class, "sms");
        Robolectric.setupContentProvider(Provider.class, "mms-sms");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        intTag(out, BackupFileChecker.commandSequence03, 1);
        textTag(out, BackupFileChecker.commandSequence14, "Hi \u00e9".getBytes(StandardCharsets.UTF_8), 1);
        intTag(out, BackupFileChecker.commandSequence15, 5);
        textTag(out, BackupFileChecker.commandSequence16, "5550001".getBytes(StandardCharsets.UTF_8), 0);
        intTag(out, BackupFileChecker.commandSequence18, 1700000000);
        out.write(BackupFileChecker.commandSequence21);
        File file = new File(app.getFilesDir(), BackupFileChecker.smsBulkFile);
        Files.write(file.toPath(), out.toByteArray());

        assertEquals(1, BackupFileChecker.loadBulkSmsFile(file.getPath()));
        assertEquals(1, BackupFileChecker.createSmsMessages(BackupFileChecker.bulkFileBytes));

        assertEquals(1, Provider.rows.size());
        ContentValues row = Provider.rows.get(0);
        assertEquals("Hi \u00e9", row.getAsString("body"));
        assertEquals("5550001", row.getAsString("address"));
        assertEquals(1, (int) row.getAsInteger("type"));
        assertEquals(1, (int) row.getAsInteger("read"));
        assertEquals(1, (int) row.getAsInteger("locked"));
        assertEquals("1700000000000", row.getAsString("date"));
    }

    @Test
    public void collectedPhotosAreWhatTheListWrites() {
        String root = Environment.getExternalStorageDirectory().getPath();
        Provider.media = new MatrixCursor(new String[] {"media_type", "recordingtype", "_id", "_data", "date_modified", "datetaken", "_size"});
        Provider.media.addRow(new Object[] {1, 0, 42, root + "/DCIM/Camera/a.jpg", "1700000000", "1700000000000", 1234L});
        Robolectric.setupContentProvider(Provider.class, "media");

        MediaLists lists = new MediaLists();
        MediaCollector.collectMediaFiles(lists, "Photo");
        String xml = new MultimediaListWriter("PhotoInfo.xml").createFileList(lists);

        assertTrue(xml, xml.contains("<TotalFileCount>1</TotalFileCount>"));
        assertTrue(xml, xml.contains("<TotalFileSize>1234</TotalFileSize>"));
        assertTrue(xml, xml.contains("<ObjectID>42</ObjectID>"));
        assertTrue(xml, xml.contains("Internal"));
    }

    private static void intTag(ByteArrayOutputStream out, byte[] tag, int value) {
        out.writeBytes(tag);
        out.writeBytes(ByteBuffer.allocate(4).putInt(value).array());
    }

    // size counts the 2-byte charset, the text and the trailing bytes
    private static void textTag(ByteArrayOutputStream out, byte[] tag, byte[] text, int trailing) {
        out.writeBytes(tag);
        out.writeBytes(ByteBuffer.allocate(4).putInt(text.length + 2 + trailing).array());
        out.writeBytes(new byte[] {0, 106});
        out.writeBytes(text);
        out.writeBytes(new byte[trailing]);
    }

    /** Host stand-in for the SMS, thread and media providers. */
    public static class Provider extends ContentProvider {
        static List<ContentValues> rows = new ArrayList<>();
        static MatrixCursor media;

        @Override
        public boolean onCreate() {
            rows = new ArrayList<>();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if ("media".equals(uri.getAuthority())) {
                return media;
            }
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "address", "body", "date", "type"});
            if ("mms-sms".equals(uri.getAuthority())) {
                c.addRow(new Object[] {7, null, null, 0, 0});
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return Uri.parse("content://sms/" + rows.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
