/*
 * Checks BackupState's static per-item state with no service running. One test checks what a
 * calllog timeout does to the item's fields. The other checks the restore-permission request and
 * the reply broadcasts that follow it. Each test sets the static values it later reads, since they
 * last between tests.
 */
package com.evrevo.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.os.Looper;

import com.evrevo.NpsTimeoutTask;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;
import com.evrevo.xml.BackupAppTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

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
        // Values that differ from the expected ones make the reset visible; the task is run
        // directly rather than through a timer.
        BackupState.calllogResult = 0;
        BackupState.calllogReqSize = 7;
        // With "calllog" and false, the task marks the item failed with error -1, clears the
        // requested size, stamps the source and raises both timeout flags.
        new NpsTimeoutTask("calllog", false).run();
        assertEquals(1, BackupState.calllogResult);
        assertEquals(-1, BackupState.calllogErrorCode);
        assertEquals(0, BackupState.calllogReqSize);
        assertEquals(BackupState.SOURCE, BackupState.calllogSource);
        assertTrue(BackupState.calllogTimedOut && BackupState.timeoutResult);
    }

    @Test
    public void permissionReplyGrantsAndDenies() {
        // The first table entry, which is not installed here, ends up as the target of the calllog
        // request.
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
        // A flag of 0 leaves the granted bit unset, so the dangerous permission counts as not
        // granted and has to land in permissionList.
        info.requestedPermissionsFlags = new int[]{0};
        shadowOf(app.getPackageManager()).installPackage(info);
        // Both item directories must exist for the deletion checked at the end to show anything.
        new File(BackupState.itemPath(0)).mkdirs();
        new File(BackupState.itemPath(32)).mkdirs();
        smlModelDefine.setDefaultPackageName(32, "com.example.message"); // as hasIntentReceiver finds the message app

        BackupState.requestPackages.clear(); // as a restore left by an earlier test may have filled it
        BackupState.addRestorePackage(granted);
        BackupState.addRestorePackage(denied);
        BackupState.addRestorePackage(BackupAppTable.appTable[32][1]);
        BackupState.requestRestorePermission();
        // The reply must carry BackupState.SOURCE; idle then delivers it before the message app's
        // reply is sent.
        app.sendBroadcast(new Intent("com.sec.android.intent.action.KIES_PACKAGE_RES_GET")
                .putExtra("Path", "1:0:1").putExtra("SOURCE", BackupState.SOURCE));
        shadowOf(Looper.getMainLooper()).idle();
        // The message app's restore reply ends the message item, whose restore was requested.
        app.sendBroadcast(new Intent("com.samsung.android.intent.action.RESPONSE_RESTORE_MESSAGE_DB")
                .putExtra("SOURCE", BackupState.SOURCE));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(BackupState.itemPath(32)).exists());

        // Only the action's ending is matched; the first such broadcast is the calllog restore
        // request, sent to the granted package with the item 0 path as SAVE_PATH.
        Intent request = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getAction().endsWith("REQUEST_RESTORE_CALLLOG")).findFirst().get();
        assertEquals(granted, request.getPackage());
        assertEquals(BackupState.itemPath(0), request.getStringExtra("SAVE_PATH"));
        assertTrue(BackupState.permissionList.contains(perm.name));
    }
}
