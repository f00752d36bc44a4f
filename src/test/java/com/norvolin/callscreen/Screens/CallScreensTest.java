/*
 * Opens each of the eight screen rows with the intent that CallReceiverTest.ring got from the
 * receiver. It then simulates that row's own touches or clicks. Checks cover the shown name and
 * timer, the credit in MyPrefs, media-button broadcasts, whether the screen finishes, and the
 * NotifyService start at a credit milestone. The main looper is paused under Robolectric, so
 * idleFor advances its clock to run the screens' posted and delayed work. Rows 0 to 2 share one
 * screen class and differ only in their api extra.
 */
package com.norvolin.callscreen.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvolin.callscreen.R;
import com.norvolin.callscreen.activities.MainActivity;
import com.norvolin.callscreen.receiver.CallReceiver;
import com.norvolin.callscreen.receiver.CallReceiverTest;
import com.norvolin.callscreen.service.NotifyService;
import com.norvolin.callscreen.view.MyPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import phone.contacts.PhoneContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {

    private static final String KNOWN = "+15550100", UNKNOWN = "+15550199";
    /**
     * Indexed by row: rows 0 to 3 use the incall_2 ids, rows 4 and 5 the incall_4 ids, and rows 6
     * and 7 the ios ids.
     */
    private static final int[] NAME = { R.id.incall_2_name, R.id.incall_2_name, R.id.incall_2_name,
            R.id.incall_2_name, R.id.incall_4_name, R.id.incall_4_name, R.id.incall_ios_name, R.id.incall_ios_name };
    private static final int[] TIMER = { R.id.incall_2_timer, R.id.incall_2_timer, R.id.incall_2_timer,
            R.id.incall_2_timer, R.id.incall_4_timer, R.id.incall_4_timer, R.id.incall_ios_timer, R.id.incall_ios_timer };

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void storeContact() {
        // Only the known number has a contact, so it should resolve to a name while the unknown
        // number stays unmatched.
        Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY)
                .addContact("Alice", KNOWN);
    }

    /** Opens the row's screen as CallReceiver opens it for a ringing call. */
    private Activity open(int row, String number) {
        return Robolectric.buildActivity(CallReceiverTest.SCREENS.get(row), CallReceiverTest.ring(row, number))
                .setup().get();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void touch(View view, int action, float x) {
        // Down time and event time are 0, and y is fixed at 100, so every gesture is purely
        // horizontal.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 100, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * One MOVE straight to the target and then UP there; intermediate points are never sent.
     */
    private static void drag(View view, float fromX, float toX) {
        touch(view, MotionEvent.ACTION_DOWN, fromX);
        touch(view, MotionEvent.ACTION_MOVE, toX);
        touch(view, MotionEvent.ACTION_UP, toX);
    }

    /** The handle that Screen_40 and Screen_41 add to their group after the two layout children. */
    private static View handle(Activity screen) {
        ViewGroup group = screen.findViewById(R.id.incall_4_layoutGroup);
        return group.getChildAt(group.getChildCount() - 3);
    }

    private static void answer(int row, Activity screen) {
        // Each row answers differently. Rows 0 to 2 slide across the shared slider, and row 3
        // drags its accept image. Rows 4 and 5 drag the handle leftward to x 5, row 6 drags the
        // ios slider, and row 7 clicks its accept button.
        if (row < 3) {
            View slider = screen.findViewById(R.id.call_slider);
            // Starts 5 px inside the left edge and ends 5 px short of the right edge, covering
            // almost the slider's full width.
            drag(slider, 5, slider.getWidth() - 5);
        } else if (row == 3) {
            drag(screen.findViewById(R.id.incall_236_accept_image), 100, 300);
        } else if (row < 6) {
            drag(handle(screen), 160, 5);
        } else if (row == 6) {
            drag(screen.findViewById(R.id.incall_ios_slider), 0, 300);
        } else {
            screen.findViewById(R.id.incall_ios_accept).performClick();
        }
    }

    private static void decline(int row, Activity screen) {
        if (row < 3) {
            View slider = screen.findViewById(R.id.call_slider);
            drag(slider, slider.getWidth() - 5, 5);
        } else if (row == 3) {
            drag(screen.findViewById(R.id.incall_236_decline_image), 300, 100);
        } else if (row < 6) {
            drag(handle(screen), 160, 315);
        } else if (row == 6) {
            // Row 6 declines by answering first and then clicking the outgoing slider view.
            answer(row, screen);
            screen.findViewById(R.id.incall_ios_slider_outgoing).performClick();
        } else {
            screen.findViewById(R.id.incall_ios_reject).performClick();
        }
    }

    /**
     * Broadcasts pile up over the whole test, so callers compare the count before and after an
     * action.
     */
    private int headsetHooks() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
                count++;
        return count;
    }

    @Test
    public void showsTheContactsNameOrElseTheNumber() {
        for (int row = 0; row < NAME.length; row++) {
            assertEquals("Alice", ((TextView) open(row, KNOWN).findViewById(NAME[row])).getText().toString());
            assertEquals(UNKNOWN, ((TextView) open(row, UNKNOWN).findViewById(NAME[row])).getText().toString());
        }
    }

    @Test
    public void answeringStartsTheTimerAddsACreditAndAnswers() {
        MyPrefs prefs = new MyPrefs(app);
        for (int row = 0; row < TIMER.length; row++) {
            Activity screen = open(row, KNOWN);
            // Taken before answering because the credit keeps rising row after row within this
            // loop.
            int credit = prefs.getCredit(), hooks = headsetHooks();
            assertFalse(screen.findViewById(TIMER[row]).isShown());

            answer(row, screen);
            // One second of looper time lets the screen's delayed steps run before the checks.
            idleFor(1000);
            assertTrue("row " + row, screen.findViewById(TIMER[row]).isShown());
            assertEquals(credit + 1, prefs.getCredit());
            // Each answer must send exactly two media-button broadcasts.
            assertEquals(hooks + 2, headsetHooks());
            assertFalse(screen.isFinishing());
        }
        // None of the eight answers may start a service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void decliningEndsTheCallAndCloses() {
        for (int row = 0; row < CallReceiverTest.SCREENS.size(); row++) {
            Activity screen = open(row, KNOWN);
            decline(row, screen);
            idleFor(1000);
            assertTrue("row " + row, screen.isFinishing());
        }
    }

    @Test
    public void draggingOnPastTheAcceptPointAnswersOnce() {
        // Row 3's accept image is moved past the point used in answer (x 300) and then on to x
        // 320.
        View accept = open(3, KNOWN).findViewById(R.id.incall_236_accept_image);
        touch(accept, MotionEvent.ACTION_DOWN, 100);
        touch(accept, MotionEvent.ACTION_MOVE, 300);
        touch(accept, MotionEvent.ACTION_MOVE, 320);
        touch(accept, MotionEvent.ACTION_UP, 320);
        idleFor(1000);
        // Passing the accept point and moving on must answer once. That gives 21 credits rather
        // than 22, and two hook broadcasts rather than four.
        assertEquals(21, new MyPrefs(app).getCredit());
        assertEquals(2, headsetHooks());
    }

    @Test
    public void screensOpenedWithNoCallRingingCloseAtOnce() {
        CallReceiver.RECEIVERCALL = false;
        for (Class<? extends Activity> screen : CallReceiverTest.SCREENS)
            assertTrue(Robolectric.buildActivity(screen).setup().get().isFinishing());
    }

    @Test
    public void shortSlideShowsTheHintAndAnswersNothing() {
        Activity screen = open(0, KNOWN);
        View slider = screen.findViewById(R.id.call_slider);
        TextView number = screen.findViewById(R.id.incall_2_number);
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() - 5);
        // While a side is held, its hint replaces the number text.
        assertEquals("Drag left to Decline", number.getText().toString());
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() - 5);
        touch(slider, MotionEvent.ACTION_DOWN, 5);
        assertEquals("Drag right to answer", number.getText().toString());
        // A third of the width, starting from x 5, is short of the answer distance, so letting go
        // answers nothing.
        touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth() / 3);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() / 3);
        idleFor(1000);

        // Letting go puts the number back in place of the hint.
        assertEquals(KNOWN, number.getText().toString());
        assertTrue(screen.findViewById(R.id.incall_2_layout_incomingbutton).isShown());
        // No credit was added.
        assertEquals(20, new MyPrefs(app).getCredit());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void unansweredScreensCloseThemselves() throws InterruptedException {
        Activity[] screens = { open(3, KNOWN), open(4, KNOWN), open(5, KNOWN) };
        // Polls in real time, up to 30 s in 250 ms steps, idling the main looper after each sleep.
        // It stops as soon as all three screens are finishing.
        long end = SystemClock.uptimeMillis() + 30000;
        boolean open = true;
        while (open && SystemClock.uptimeMillis() < end) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idle();
            open = !(screens[0].isFinishing() && screens[1].isFinishing() && screens[2].isFinishing());
        }
        assertFalse(open);
    }

    @Test
    public void sonyScreenShowsItsLayout() {
        Activity screen = Robolectric.buildActivity(Screen_sony.class).setup().get();
        assertEquals(1, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void fiftiethCreditPostsANotification() {
        // Set to 49 so that the one answer below brings the credit to 50.
        new MyPrefs(app).setCredit(49);
        answer(7, open(7, KNOWN));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotifyService.class.getName(), started.getComponent().getClassName());

        ServiceController<NotifyService> service = Robolectric.buildService(NotifyService.class, started).create()
                .startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The text must include the credit stored at start time, 50.
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("50"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
