package com.evrevo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrevo.R;
import com.evrevo.smlNpsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class evrevoUserAuthActivityTest {

    private final List<Message> received = new ArrayList<>();

    /** Opens the PIN screen from the intent the service builds for a backup. */
    private evrevoUserAuthActivity openBackupScreen() {
        smlNpsService.appContext = RuntimeEnvironment.getApplication();
        smlNpsService.userAuthActivity = null;
        smlNpsService.eventHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(Message.obtain(msg));
            }
        };
        Robolectric.buildService(smlNpsService.class).get().startUserAuthActivity(1);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(evrevoUserAuthActivity.class, intent).setup().get();
    }

    private void enter(evrevoUserAuthActivity screen, String pin) {
        screen.m_PasswordEdit.setText(pin);
        screen.m_RightButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backupPinEnteredTwiceReachesServiceWithItsKey() {
        evrevoUserAuthActivity screen = openBackupScreen();
        enter(screen, "1234");
        enter(screen, "1234");

        Message last = received.get(received.size() - 1);
        assertEquals(3, last.what);
        assertEquals("1234", ((AuthState) last.obj).getPassword());
        assertEquals(1, ((AuthState) last.obj).getAttempts());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backupPinMismatchShowsErrorAndStaysOpen() {
        evrevoUserAuthActivity screen = openBackupScreen();
        enter(screen, "1234");
        enter(screen, "5678");

        assertEquals(screen.getString(R.string.backup_password_not_match), screen.m_SecondTextView.getText().toString());
        assertFalse(screen.m_RightButton.isEnabled());
        assertEquals(0, received.get(received.size() - 1).what);
        assertFalse(screen.isFinishing());
    }
}
