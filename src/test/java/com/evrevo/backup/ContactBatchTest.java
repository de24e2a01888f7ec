/*
 * Feeds vCard files to BackupFileChecker's group and contact imports and checks the exact rows
 * they insert, in order. The rows are recorded by a provider registered for the contacts
 * authority, whose ids begin at 100. So the group gets 100 and the raw contact 101, and the
 * contact's data rows and group membership must point to those ids. A provider that throws on
 * every insert shows that a refused batch makes the import count 0.
 */
package com.evrevo.backup;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.evrevo.smlNpsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ContactBatchTest {
    /** The contacts provider of the host: it keeps every insert and gives ids from 100 on. */
    public static class Contacts extends ContentProvider {
        /**
         * Static so the test can read what the provider instance saw; setUp empties it and clears
         * refuse before each test.
         */
        static final ArrayList<String> rows = new ArrayList<String>();
        static boolean refuse;
        /**
         * Held per instance, and setupContentProvider makes a new instance for each test, so
         * numbering starts again at 100.
         */
        long nextId = 100;

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        public Uri insert(Uri uri, ContentValues values) {
            if (refuse)
                throw new IllegalStateException("refused");
            // Each row is the path followed by the ContentValues text, the form the assertions
            // compare against.
            rows.add(uri.getPath() + " " + values);
            // The first insert, into /groups, returns that URI with 100 appended; the next returns
            // 101.
            return ContentUris.withAppendedId(uri, nextId++);
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        smlNpsService.appContext = app;
        // Registering under ContactsContract.AUTHORITY sends the importer's resolver calls to this
        // provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Contacts.rows.clear();
        Contacts.refuse = false;
    }

    /**
     * Writes the vCards as UTF-8 to a cache file and returns the count that importContacts
     * reports.
     */
    private int importContacts(String vcards) throws Exception {
        File file = new File(app.getCacheDir(), "ContactBulk.bin");
        Files.write(file.toPath(), vcards.getBytes("UTF-8"));
        return BackupFileChecker.importContacts(file.getPath(),
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE),
                new Notification.Builder(app), new int[1]);
    }

    @Test
    public void groupAndContactAreRestoredWithTheNewGroupId() throws Exception {
        File groups = new File(app.getCacheDir(), "GroupBulk.bin");
        Files.write(groups.toPath(), "BEGIN:VCARD\r\nVERSION:2.1\r\nGN:Friends\r\nX-GROUPID:7\r\nEND:VCARD\r\n".getBytes("UTF-8"));
        // The id map is set up before the groups, so the X-GROUPID of 7 maps to the new group id
        // 100, which the contact's X-GROUP:7 later resolves to; it is cleared after both imports.
        BackupFileChecker.initContactIdMap();
        assertEquals(1, BackupFileChecker.importGroups(groups.getPath(), new ArrayList<AccountInfo>()));

        assertEquals(1, importContacts("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Doe;John;;;\r\nTEL;WORK;CELL:555 0101\r\n"
                + "X-GROUP:7\r\nX-FAVORITE:1\r\nX-ACCOUNT:john@example.com;com.example\r\nEND:VCARD\r\n"));
        BackupFileChecker.clearContactIdMap();

        // Both the group and the raw contact go to this phone account, even though the contact
        // carries an X-ACCOUNT line.
        String phoneAccount = "account_name=vnd.sec.contact.phone account_type=vnd.sec.contact.phone";
        assertEquals("/groups title=Friends " + phoneAccount, Contacts.rows.get(0));
        assertEquals("/raw_contacts starred=1 " + phoneAccount, Contacts.rows.get(1));
        // "N:Doe;John" splits into given name John in data2 and family name Doe in data3, and the
        // empty fields are stored as empty strings.
        assertEquals("/data mimetype=vnd.android.cursor.item/name raw_contact_id=101 data1=null data2=John data3=Doe"
                + " data4= data5= data6=", Contacts.rows.get(2));
        // WORK;CELL becomes type 17, the work mobile type, and the number is stored as written.
        assertEquals("/data mimetype=vnd.android.cursor.item/phone_v2 raw_contact_id=101 data1=555 0101 data2=17"
                + " data3=null is_primary=0", Contacts.rows.get(3));
        assertEquals("/data mimetype=vnd.android.cursor.item/group_membership raw_contact_id=101 data1=100",
                Contacts.rows.get(4));
        // X-FAVORITE adds no row of its own; it only sets starred=1 on the raw contact, so five
        // inserts in all.
        assertEquals(5, Contacts.rows.size());
    }

    @Test
    public void refusedBatchFailsTheImport() throws Exception {
        // With every insert throwing, the contact batch fails and the import reports 0 contacts.
        Contacts.refuse = true;
        assertEquals(0, importContacts("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Doe;John;;;\r\nEND:VCARD\r\n"));
    }
}
