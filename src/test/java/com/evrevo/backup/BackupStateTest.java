package com.evrevo.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.evrevo.NpsTimeoutTask;
import com.evrevo.smlNpsService;
import com.evrevo.util.VCardCodec;
import com.evrevo.xml.BackupAppTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BackupStateTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        smlNpsService.appContext = app;
    }

    @Test
    public void timeoutResetsTheItemReply() {
        BackupState.calllogResult = 0;
        BackupState.calllogReqSize = 7;
        new NpsTimeoutTask("calllog", false).run();
        assertEquals(1, BackupState.calllogResult);
        assertEquals(-1, BackupState.calllogErrorCode);
        assertEquals(0, BackupState.calllogReqSize);
        assertEquals(BackupState.SOURCE, BackupState.calllogSource);
        assertTrue(BackupState.calllogTimedOut && BackupState.timeoutResult);
    }

    @Test
    public void permissionReplyGrantsAndDenies() {
        String granted = BackupAppTable.appTable[0][1];
        String denied = "com.example.denied";
        PermissionInfo perm = new PermissionInfo();
        perm.name = "com.example.permission.SECRET";
        perm.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        shadowOf(app.getPackageManager()).addPermissionInfo(perm);
        PackageInfo info = new PackageInfo();
        info.packageName = denied;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = denied;
        info.requestedPermissions = new String[]{perm.name};
        info.requestedPermissionsFlags = new int[]{0};
        shadowOf(app.getPackageManager()).installPackage(info);
        new File(BackupState.itemPath(0)).mkdirs();

        BackupState.addRestorePackage(granted);
        BackupState.addRestorePackage(denied);
        BackupState.requestRestorePermission();
        app.sendBroadcast(new Intent("com.sec.android.intent.action.KIES_PACKAGE_RES_GET")
                .putExtra("Path", "1:0").putExtra("SOURCE", BackupState.SOURCE));
        shadowOf(Looper.getMainLooper()).idle();

        Intent request = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getAction().endsWith("REQUEST_RESTORE_CALLLOG")).findFirst().get();
        assertEquals(granted, request.getPackage());
        assertEquals(BackupState.itemPath(0), request.getStringExtra("SAVE_PATH"));
        assertTrue(BackupState.permissionList.contains(perm.name));
    }

    @Test
    public void contactBackupWritesTheFileTheRestoreReads() throws Exception {
        Robolectric.setupContentProvider(FakeContacts.class, "com.android.contacts");
        ContactBackupTask task = new ContactBackupTask(0);
        BackupState.contactThread = new Thread(task);
        task.run();

        String text = new String(Files.readAllBytes(new File(BackupState.itemPath(30), "Contact.bin").toPath()));
        assertEquals(1, VCardCodec.parseAll(text).size());
        assertTrue(text.contains("Kim"));
    }

    /** One phone-account contact named Kim with one number. */
    public static class FakeContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String path = uri.getPath();
            if (path.startsWith("/accounts")) {
                MatrixCursor c = new MatrixCursor(new String[]{"account_name", "account_type", "_id"});
                c.addRow(new Object[]{"vnd.sec.contact.phone", "vnd.sec.contact.phone", 1});
                return c;
            } else if (path.startsWith("/raw_contacts")) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id"});
                c.addRow(new Object[]{5});
                return c;
            } else if (path.startsWith("/data")) {
                MatrixCursor c = new MatrixCursor(projection);
                c.addRow(row(projection, "vnd.android.cursor.item/name", "Kim"));
                c.addRow(row(projection, "vnd.android.cursor.item/phone_v2", "0101234"));
                return c;
            }
            return null;
        }

        private static Object[] row(String[] projection, String mimetype, String data1) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case "account_name":
                    case "account_type":
                        row[i] = "vnd.sec.contact.phone";
                        break;
                    case "mimetype":
                        row[i] = mimetype;
                        break;
                    case "data1":
                    case "data3":
                        row[i] = data1;
                        break;
                    case "raw_contact_id":
                        row[i] = 5;
                        break;
                    default:
                        break;
                }
            }
            return row;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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
