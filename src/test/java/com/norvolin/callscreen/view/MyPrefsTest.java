/*
 * Checks that settings written through one MyPrefs instance are read back by new instances made
 * later on the same application, with the app's target SDK set to Nougat (API 24).
 */
package com.norvolin.callscreen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyPrefsTest {

    @Test
    public void settingsOpenAndKeepValuesWhenTheAppTargetsNougatOrLater() {
        Application app = RuntimeEnvironment.getApplication();
        // The target SDK is set before any MyPrefs is made, so every instance below is built under
        // it.
        app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
        // Each call uses a new instance, so the values must outlive the instance that wrote them.
        new MyPrefs(app).setActive(true);
        new MyPrefs(app).setScreen(5);
        assertTrue(new MyPrefs(app).isActive());
        assertEquals(5, new MyPrefs(app).getScreen());
    }
}
