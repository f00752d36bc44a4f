/*
 * Reads and writes the app's settings in one private SharedPreferences file, each setter
 * committing at once through one shared editor so the value is on disk when it returns.
 */
package com.norvolin.callscreen.view;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPrefs {

    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;


    public MyPrefs(Context ctx) {
        appSharedPrefs = ctx.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
    }

    /**
     * Twenty until a credit value is first written.
     */
    public int getCredit() {
        return appSharedPrefs.getInt("credit", 20);
    }

    public void setActive(boolean active) {
        prefsEditor.putBoolean("active", active);
        prefsEditor.commit();
    }

    public boolean isActive() {
        return appSharedPrefs.getBoolean("active", false);
    }


    public void setScreen(int screen) {
        prefsEditor.putInt("screen", screen);
        prefsEditor.commit();
    }

    public int getScreen() {
        return appSharedPrefs.getInt("screen", 0);
    }

    public void setLanguage(int language) {
        prefsEditor.putInt("language", language);
        prefsEditor.commit();
    }

    public int getLanguage() {
        return appSharedPrefs.getInt("language", 0);
    }


    public void setCredit(int credit) {
        prefsEditor.putInt("credit", credit);
        prefsEditor.commit();
    }

    /**
     * Read then write: a stored 20 becomes 21, and a never-written credit starts from the default
     * 20, so the first call stores 21.
     */
    public void addCredit() {
        prefsEditor.putInt("credit", getCredit() + 1);
        prefsEditor.commit();
    }


    /**
     * Overloaded: this version stores the flag, and the no-argument one reads it, defaulting to
     * false.
     */
    public void onReject(boolean reject) {
        prefsEditor.putBoolean("reject", reject);
        prefsEditor.commit();
    }

    public boolean onReject() {
        return appSharedPrefs.getBoolean("reject", false);
    }


}
