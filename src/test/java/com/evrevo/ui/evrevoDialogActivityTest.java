package com.evrevo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.evrevo.smlNpsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class evrevoDialogActivityTest {

    /** Opens the popup host from the intent the service builds for this request type. */
    private AlertDialog openPopup(int requestType) {
        smlNpsService.appContext = RuntimeEnvironment.getApplication();
        Robolectric.buildService(smlNpsService.class).get().startUiDialog(requestType);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(evrevoDialogActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void click(AlertDialog popup, int which) {
        popup.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void allowOnBackupPopupReachesService() {
        smlNpsService.setResultValue("");
        click(openPopup(2), AlertDialog.BUTTON_POSITIVE);

        assertEquals("Allow", smlNpsService.getResultValue());
        assertTrue(evrevoDialogActivity.activity.isFinishing());
    }

    @Test
    public void denyOnRestoreInstallPopupReachesService() {
        smlNpsService.setResultValue("");
        smlNpsService.transferCancelled = true;
        click(openPopup(3), AlertDialog.BUTTON_NEGATIVE);

        assertEquals("Deny", smlNpsService.getResultValue());
        assertTrue(evrevoDialogActivity.activity.isFinishing());
    }
}
