/*
 * Checks, under Robolectric, what CallHandler broadcasts when asked to answer or to end a call, by
 * reading the intents recorded on the application's shadow. Answering must send exactly two
 * media-button intents carrying a headset-hook key event, a press and then a release. Ending must
 * send none.
 */
package com.norvolin.callscreen.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallHandlerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void answeringFallsBackToTheHeadsetHook() {
        new CallHandler().ReceiveCallNow(app);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        // Entry i is the action expected of the i-th recorded intent, so the order
        // press-then-release is checked, not only that both occur.
        int[] actions = { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP };
        for (int i = 0; i < actions.length; i++) {
            KeyEvent key = sent.get(i).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            assertEquals(Intent.ACTION_MEDIA_BUTTON, sent.get(i).getAction());
            assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, key.getKeyCode());
            assertEquals(actions[i], key.getAction());
        }
    }

    @Test
    public void endingTheCallDoesNotThrow() {
        // Besides not throwing, ending a call must leave no broadcast recorded.
        new CallHandler().RejectCallNow(app);
        assertEquals(0, shadowOf(app).getBroadcastIntents().size());
    }
}
