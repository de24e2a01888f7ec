/*
 * Records two restores as started, for types 12 and 13, in the backup database, then ends type 13
 * through resetAsyncDb. showBulkFailureNotifications must then post exactly one notification, with
 * id -65534, for the restore that never ended, and leave no records behind, so the next start has
 * nothing left to report.
 */
package com.evrevo.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.database.sqlite.SQLiteDatabase;

import com.evrevo.smlNpsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackupDatabaseTest {

    @Test
    public void unfinishedRestoreIsReportedOnceAtTheNextStart() {
        Application app = RuntimeEnvironment.getApplication();
        // The static calls below run with no service created, so the test application is set as
        // smlNpsService.appContext.
        smlNpsService.appContext = app;
        SQLiteDatabase db = BackupDatabase.openDatabase(app);
        for (int type : new int[] {12, 13}) {
            RestoreRecord started = new RestoreRecord();
            started.state = 1;
            started.type = type;
            BackupDatabase.insertRecord(started, db);
        }
        BackupDatabase.closeDatabase(db);
        // the message restore ends and drops its record; the calendar restore is cut by a reboot
        BackupFileChecker.resetAsyncDb(app, 13);

        smlNpsService.showBulkFailureNotifications();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(nm).size());
        assertNotNull(shadowOf(nm).getNotification(-65534));
        db = BackupDatabase.openDatabase(app);
        assertEquals(0, BackupDatabase.getRecordIds(db).length);
        BackupDatabase.closeDatabase(db);
    }
}
