package com.norvolin.callscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host: Robolectric launches the activity that the manifest's launcher
 * intent names, as a phone's launcher does, and this prints what the main screen shows.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(main, launcher).setup().get();
    }

    @Test
    public void start() throws Exception {
        Activity main = launch();
        System.out.println(main.getString(R.string.app_name) + " (" + main.getClass().getSimpleName() + ")");
        System.out.println("Switch: " + (((CheckBox) main.findViewById(R.id.switches)).isChecked() ? "on" : "off"));
        ListView list = main.findViewById(R.id.listView1);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView title = adapter.getView(i, null, list).findViewById(R.id.inflater_title);
            System.out.println((i + 1) + ". " + title.getText());
        }
    }
}
