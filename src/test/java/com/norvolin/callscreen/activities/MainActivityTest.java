/*
 * Launches MainActivity through StartApp.launch, the way the launcher would. It then drives the
 * style list, the active switch, the dialog each row opens, the back press and the Facebook share
 * button. Checks cover MyPrefs, started intents, shown dialogs and what reaches the shared
 * SessionManager feed. Each helper idles the paused main looper after acting, so posted dialog and
 * list work runs before any assertion.
 */
package com.norvolin.callscreen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.model.GraphObject;
import com.fb.SessionManager;
import com.fb.SimpleFacebook;
import com.norvolin.callscreen.R;
import com.norvolin.callscreen.Screens.Screen_2_2;
import com.norvolin.callscreen.Screens.Screen_2_36;
import com.norvolin.callscreen.Screens.Screen_40;
import com.norvolin.callscreen.Screens.Screen_41;
import com.norvolin.callscreen.Screens.Screen_ios5;
import com.norvolin.callscreen.Screens.Screen_ios7;
import com.norvolin.callscreen.StartApp;
import com.norvolin.callscreen.view.MyPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Activity main;
    private ListView list;
    private CheckBox active;

    @Before
    public void launch() throws Exception {
        main = StartApp.launch();
        list = main.findViewById(R.id.listView1);
        active = main.findViewById(R.id.switches);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog tapRow(int row) {
        // Cleared first, so the latest dialog is surely the one this tap opened.
        ShadowAlertDialog.reset();
        // A fresh row view is built for the click, with the row used as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private boolean highlighted(int row) {
        // A freshly built row view counts as highlighted when it has a background.
        return list.getAdapter().getView(row, null, list).getBackground() != null;
    }

    @Test
    public void launcherIntentShowsTheNineStylesInOrder() {
        assertTrue(main instanceof MainActivity);
        // Online by default, so the ad container holds one child. The offline test expects zero.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.adLlView)).getChildCount());
        String[] names = { "Android 2.2", "Android 2.3", "Samsung new", "GS4", "Android 4.0",
                "Android 4.1", "iOS 5", "iOS 7", "Random" };
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.inflater_title);
            assertEquals(names[i], title.getText().toString());
        }
        // The list lays out its children only after the looper runs; the first child then shows
        // row 0.
        idle();
        assertTrue(list.getChildCount() > 0);
        assertEquals(names[0], ((TextView) list.getChildAt(0).findViewById(R.id.inflater_title)).getText().toString());
    }

    @Test
    public void switchStoresActiveAndHighlightsTheSavedRow() {
        MyPrefs prefs = new MyPrefs(main);
        // Row 4 is saved before switching on, so it is the row that gets highlighted.
        prefs.setScreen(4);
        active.setChecked(true);
        assertTrue(prefs.isActive());
        assertTrue(highlighted(4));
        assertFalse(highlighted(0));

        active.setChecked(false);
        assertFalse(prefs.isActive());
        assertFalse(highlighted(4));
        // Switching off removes the highlight but keeps the saved row.
        assertEquals(4, prefs.getScreen());
    }

    @Test
    public void setButtonSavesTheRowAndSwitchesOn() {
        AlertDialog dialog = tapRow(6);
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.alert_title_set_screen),
                shadowOf(dialog).getTitle().toString());

        // The positive button sets the row as the screen; the negative button, used below,
        // previews it.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(6, new MyPrefs(main).getScreen());
        assertTrue(new MyPrefs(main).isActive());
        assertTrue(active.isChecked());
        assertTrue(highlighted(6));
    }

    @Test
    public void previewStartsEachRowsScreen() {
        // Rows 0 to 7. Rows 0 to 2 all open Screen_2_2 and differ only in the api extra checked
        // below.
        Class<?>[] screens = { Screen_2_2.class, Screen_2_2.class, Screen_2_2.class, Screen_2_36.class,
                Screen_40.class, Screen_41.class, Screen_ios5.class, Screen_ios7.class };
        String[] apis = { "2_2", "2_3", "2_4" };
        for (int row = 0; row < screens.length; row++) {
            press(tapRow(row), AlertDialog.BUTTON_NEGATIVE);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[row].getName(), started.getComponent().getClassName());
            // Previews always carry this fixed number, whatever the row.
            assertEquals("+911234567890", started.getStringExtra("number"));
            if (row < apis.length)
                assertEquals(apis[row], started.getStringExtra("api"));
        }
        // Row 8, Random, previews nothing.
        press(tapRow(8), AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backOffersToShareTheStoreLink() {
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to share?", shadowOf(dialog).getMessage().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=com.norvolin.callscreen"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void offlineShowsNoAdsAndOpensTheDialogAtOnce() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clears the active network, then relaunches so a new MainActivity is created while
        // offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // launch reassigns main, list and active, so the assertions below see the offline
        // instance.
        launch();
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.adLlView)).getChildCount());
        // Offline, tapping a row still opens its dialog straight away.
        assertTrue(tapRow(2).isShowing());

        ShadowAlertDialog.reset();
        main.findViewById(R.id.facebook_iv_invite).performClick();
        // Offline, the share button opens no confirm dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backThenNoFinishes() {
        main.onBackPressed();
        press((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    private List<GraphObject> shareOnFacebook(int button) {
        // This is the same singleton session the activity uses, so posts made here are visible to
        // the share flow.
        SessionManager session = SimpleFacebook.getInstance().getSessionManager();
        // One friend is stored so that the activity logs a friend count of 1.
        session.post("me/friends", new GraphObject());
        main.findViewById(R.id.facebook_iv_invite).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.confirm_share_facebook), shadowOf(dialog).getMessage().toString());
        press(dialog, button);
        // Returns everything posted to me/feed, which is empty when the share is declined.
        return session.request("me/feed").getGraphObjectList();
    }

    @Test
    public void facebookShareLogsInAndPublishesTheFeed() {
        List<GraphObject> feed = shareOnFacebook(AlertDialog.BUTTON_POSITIVE);
        assertTrue(SimpleFacebook.getInstance().isLogin());
        assertEquals(1, feed.size());
        assertEquals("Call Screen for Android", feed.get(0).getProperty("name"));
        assertNotNull(feed.get(0).getProperty("id"));
        boolean friendsAsked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAG"))
            friendsAsked |= item.msg.equals("Number of friends = 1");
        assertTrue(friendsAsked);
    }

    @Test
    public void facebookNoPublishesNothing() {
        assertTrue(shareOnFacebook(AlertDialog.BUTTON_NEGATIVE).isEmpty());
    }
}
