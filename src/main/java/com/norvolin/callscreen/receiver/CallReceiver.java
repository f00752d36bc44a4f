/*
 * Reacts to phone state broadcasts by opening a chosen full-screen incoming-call activity when a
 * call rings, and by sending that same activity a close request when the line goes idle. onReceive
 * does nothing unless the stored active flag is set. It then reads the state extra and hands the
 * ringing and idle cases to setCallingScreen. That method maps the stored screen choice to an
 * activity class and extras and starts it one second later through a Handler. The static flags
 * carry what was seen on ringing over to the later idle broadcast, and randomScreen keeps the
 * random pick for the close.
 */
package com.norvolin.callscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.norvolin.callscreen.Screens.Screen_2_2;
import com.norvolin.callscreen.Screens.Screen_2_36;
import com.norvolin.callscreen.Screens.Screen_40;
import com.norvolin.callscreen.Screens.Screen_41;
import com.norvolin.callscreen.Screens.Screen_ios5;
import com.norvolin.callscreen.Screens.Screen_ios7;
import com.norvolin.callscreen.view.MyPrefs;

public class CallReceiver extends BroadcastReceiver {

    /**
     * Last state extra received; static like the flags below so it lasts from one broadcast to the
     * next, which may reach a different receiver object.
     */
    public static String PHONESTATE;
    /**
     * These three values are compared with the state extra and match the strings of
     * TelephonyManager's EXTRA_STATE_OFFHOOK, EXTRA_STATE_IDLE and EXTRA_STATE_RINGING.
     */
    public static final String RECEIVE = "OFFHOOK";
    public static final String REJECT = "IDLE";
    public static final String INCOMING = "RINGING";
    /**
     * Set on ringing and cleared after the idle close request, so only one close is sent per
     * ringing call.
     */
    public static boolean IS_CALL_ACTIVE = false;
    public static boolean RECEIVERCALL = false;
    /** The screen the random entry drew for the ringing call, so the close request reaches it. */
    private static int randomScreen;
    /**
     * Shared by every switch branch and read by the delayed Runnable when it runs, not when it was
     * posted.
     */
    Intent intent;
    private MyPrefs prefs;

    @Override
    public void onReceive(final Context context, Intent intent) {

        prefs = new MyPrefs(context);
        // A switched-off app ignores every broadcast, including the idle one after a call that
        // rang while it was still on.
        if (!prefs.isActive()) return;

        Log.d("tag", "phone action : " +intent.getAction());
        // Any other action ends here; only the phone state broadcast carries the state extra read
        // below.
        if (!intent.getAction().equals("android.intent.action.PHONE_STATE"))
            return;


        Bundle bundleIntent = intent.getExtras();
        if (bundleIntent == null)return;

        PHONESTATE = bundleIntent.getString(TelephonyManager.EXTRA_STATE);
        Log.d("tag", "phone state : " + PHONESTATE);

        if (PHONESTATE.equals(INCOMING)) {
            // The number is handed on to the screen as its number extra.
            String phoneNr = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            Log.d("tag", "if RINGING : " + PHONESTATE + phoneNr);
            IS_CALL_ACTIVE = true;
            RECEIVERCALL = true;
            setCallingScreen(context, phoneNr, false);
        }
        // Answering only logs; the screen opened on ringing stays until the idle broadcast closes
        // it.
        if (PHONESTATE.equals(RECEIVE)) {
            String phoneNr = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            Log.d("tag", "if OFFHOOK : " + PHONESTATE + phoneNr);
        }
        if (PHONESTATE.equals(REJECT)) {
            String phoneNr = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            Log.d("tag", "if IDLE : " + PHONESTATE + phoneNr);
            // The close request is sent only if a ringing call was seen earlier; the number is
            // null because the screen only needs to close. Clearing the flag keeps a later
            // outgoing call's idle from sending one.
            RECEIVERCALL = false;
            if (IS_CALL_ACTIVE) {
                setCallingScreen(context, null, true);
                IS_CALL_ACTIVE = false;
            }
        }

    }


    public void setCallingScreen(final Context context, String phoneNr, boolean close) {
        prefs = new MyPrefs(context);
        // Any stored value outside 0 to 8 matches no case below, so no activity is started.
        int screen = prefs.getScreen();
        // the last entry picks one of the other screens at random; a close request goes to the one
        // drawn when the call rang
        if (prefs.getScreen() == 8) screen = close ? randomScreen : (randomScreen = (int) (Math.random() * 8));
        // For the random entry, Math.random() * 8 truncated lies in 0 to 7: a draw of 0.93 gives
        // 7.44, so case 7.
        switch (screen) {
            // Cases 0 to 2 open the same activity class and differ only in the api extra they
            // pass.
            case 0:
                intent = new Intent(context, Screen_2_2.class);
                intent.putExtra("number", phoneNr);
                // NEW_TASK is needed to start an activity from a receiver's context; SINGLE_TOP
                // with REORDER_TO_FRONT lets a screen already open receive the later close intent
                // instead of a second copy being started.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                );
                intent.putExtra("api", "2_2");
                // The activity gets Close false on ringing and true on idle.
                intent.putExtra("Close", close);

                // The start runs one second after this call, on the thread whose looper this
                // Handler was created on.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(intent);
                    }
                }, 1000);
                break;

            case 1:
                intent = new Intent(context, Screen_2_2.class);
                intent.putExtra("number", phoneNr);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                );
                intent.putExtra("api", "2_3");
                intent.putExtra("Close", close);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(intent);
                    }
                }, 1000);
                break;

            case 2:
                intent = new Intent(context, Screen_2_2.class);
                intent.putExtra("number", phoneNr);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                );
                intent.putExtra("api", "2_4");
                intent.putExtra("Close", close);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(intent);
                    }
                }, 1000);
                break;

            case 3:
                // From case 3 on no api extra is sent; each case picks its own activity class.
                intent = new Intent(context, Screen_2_36.class);
                intent.putExtra("number", phoneNr);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                );
                intent.putExtra("Close", close);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(intent);
                    }
                }, 1000);
                break;

            case 4:
                intent = new Intent(context, Screen_40.class);
                intent.putExtra("number", phoneNr);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                );
                intent.putExtra("Close", close);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(intent);
                    }
                }, 1000);
                break;


            case 5:
                intent = new Intent(context, Screen_41.class);
                intent.putExtra("number", phoneNr);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                );
                intent.putExtra("Close", close);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(intent);
                    }
                }, 1000);
                break;

            case 6:
                // Same extras as the other cases, only put before the flags, which makes no
                // difference to the intent.
                intent = new Intent(context, Screen_ios5.class);
                intent.putExtra("number", phoneNr);
                intent.putExtra("Close", close);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                );
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(intent);
                    }
                }, 1000);

                break;

            case 7:
                intent = new Intent(context, Screen_ios7.class);
                intent.putExtra("number", phoneNr);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                );
                intent.putExtra("Close", close);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(intent);
                    }
                }, 1000);

                break;

        }
    }
}
