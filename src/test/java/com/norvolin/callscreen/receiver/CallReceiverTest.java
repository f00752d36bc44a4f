/*
 * Sends PHONE_STATE broadcasts through the app and checks which screen CallReceiver starts for
 * ringing and idle states, and with which extras and flags. It also supplies the row-to-screen
 * table and the ring helper that CallScreensTest reuses. The MyPrefs active flag and saved row
 * decide whether a screen starts and which one.
 */
package com.norvolin.callscreen.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.norvolin.callscreen.Screens.Screen_2_2;
import com.norvolin.callscreen.Screens.Screen_2_36;
import com.norvolin.callscreen.Screens.Screen_40;
import com.norvolin.callscreen.Screens.Screen_41;
import com.norvolin.callscreen.Screens.Screen_ios5;
import com.norvolin.callscreen.Screens.Screen_ios7;
import com.norvolin.callscreen.view.MyPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {

    /**
     * Indexed by row, rows 0 to 7. Rows 0 to 2 share Screen_2_2 and are told apart by the api
     * extra. Row 8, Random, picks one of these.
     */
    public static final List<Class<? extends Activity>> SCREENS = Arrays.asList(Screen_2_2.class, Screen_2_2.class,
            Screen_2_2.class, Screen_2_36.class, Screen_40.class, Screen_41.class, Screen_ios5.class,
            Screen_ios7.class);

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends the phone's PHONE_STATE broadcast and lets the second that CallReceiver waits pass;
     * returns the screen intent it started, if any.
     */
    public static Intent phoneState(String state, String number) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // The first idle runs the receiver without moving the clock. Nothing may have started yet,
        // and only the one-second advance releases the start.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Switches the app on with the given row saved, and rings with the number.
     */
    public static Intent ring(int row, String number) {
        MyPrefs prefs = new MyPrefs(RuntimeEnvironment.getApplication());
        // Active is switched on and the row saved before the broadcast, because the receiver reads
        // both when the phone rings.
        prefs.setActive(true);
        prefs.setScreen(row);
        return phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
    }

    @Test
    public void ringingStartsTheSavedRowsScreenWithTheNumber() {
        String[] apis = { "2_2", "2_3", "2_4" };
        for (int row = 0; row < SCREENS.size(); row++) {
            Intent started = ring(row, "+15550100");
            assertEquals(SCREENS.get(row).getName(), started.getComponent().getClassName());
            assertEquals("+15550100", started.getStringExtra("number"));
            // Only rows 0 to 2 carry an api extra, "2_2" to "2_4". Every other row has none.
            assertEquals(row < 3 ? apis[row] : null, started.getStringExtra("api"));
            // NEW_TASK is needed because the start comes from a receiver rather than an activity.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }

    @Test
    public void randomRowStartsOneOfTheEightStylesAndIdleClosesThatOne() throws Exception {
        // Ten rings give the random pick several chances to choose an invalid class.
        for (int call = 0; call < 10; call++) {
            Intent started = ring(8, "+15550100");
            assertTrue(SCREENS.contains(Class.forName(started.getComponent().getClassName())));
            Intent close = phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
            // The idle close must target the same screen and api that the random pick started.
            assertEquals(started.getComponent(), close.getComponent());
            assertEquals(started.getStringExtra("api"), close.getStringExtra("api"));
        }
    }

    @Test
    public void switchedOffStartsNothing() {
        // The row is saved, but active is never set, so ringing must start nothing.
        new MyPrefs(app).setScreen(3);
        assertNull(phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550100"));
    }

    @Test
    public void idleClosesTheOpenScreen() {
        ActivityController<Screen_ios7> screen = Robolectric
                .buildActivity(Screen_ios7.class, ring(7, "+15550100")).setup();
        assertFalse(screen.get().isFinishing());
        Intent close = phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Opening a fresh screen with the close intent makes it finish immediately.
        assertTrue(close.getBooleanExtra("Close", false));
        assertEquals(Screen_ios7.class.getName(), close.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(Screen_ios7.class, close).setup().get().isFinishing());

        // Delivered to the open screen as a new intent, it finishes after one second of looper
        // time and clears IS_CALL_ACTIVE.
        screen.newIntent(close);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.get().isFinishing());
        assertFalse(CallReceiver.IS_CALL_ACTIVE);
    }

    @Test
    public void idleAfterACallPlacedFromThePhoneOpensNothing() {
        ring(7, "+15550100");
        assertTrue(phoneState(TelephonyManager.EXTRA_STATE_IDLE, null).getBooleanExtra("Close", false));
        // After the ringing call has ended, OFFHOOK and then IDLE, as for a call placed from the
        // phone, start no screen and send no close.
        assertNull(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null));
        assertNull(phoneState(TelephonyManager.EXTRA_STATE_IDLE, null));
    }
}
