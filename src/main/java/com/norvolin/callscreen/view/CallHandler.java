/*
 * Answers or ends the current call by reaching the telephony service's hidden interface through
 * reflection on the TelephonyManager. The two public methods catch every Exception and
 * LinkageError, so callers never see a failure. Answering falls back to faking a headset button
 * press when the reflective route fails; rejecting has no fallback.
 */
package com.norvolin.callscreen.view;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

public class CallHandler {

    public void RejectCallNow(final Context context) {
        try {
            declinePhone(context);
        } catch (Exception | LinkageError e) {
            e.printStackTrace();
        }

    }

    public void ReceiveCallNow(final Context context) {
        try {
            Log.d("tag", "in receive call now method..");
            answerPhoneAidl(context);

        } catch (Exception | LinkageError e) {
            Log.d("tag", "getintent call Execption..");
            e.printStackTrace();
            // The fallback runs on any failure of the reflective path, including one thrown by
            // answerRingingCall itself.
            answerPhoneHeadsethook(context);
        }
    }


    private void answerPhoneHeadsethook(final Context context) {
        Log.d("tag", "IN abnswer PhoneHeadSet..");
        // Simulate a press of the headset button to pick up the call
        Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // A down event followed by an up event, in that order, makes one complete button press.
        buttonDown.putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        // Only receivers holding the CALL_PRIVILEGED permission get this ordered broadcast.
        context.sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");

        Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
        buttonUp.putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        Log.d("tag", "IN abnswer PhoneHeadSet.00.");
        context.sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
    }

    /**
     * Answers the ringing call through the hidden ITelephony interface,
     * obtained by reflection from the TelephonyManager.
     */
    private void answerPhoneAidl(final Context context) throws Exception {
        // Set up communication with the telephony service
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        Log.d("tag", "getintent call state.11..");
        // getDeclaredMethod looks only at the runtime class itself, so it throws
        // NoSuchMethodException if the manager is a subclass that does not declare the method.
        Method m = tm.getClass().getDeclaredMethod("getITelephony");
        Log.d("tag", "getintent call state.try.22..." + tm.getClass().getName());
        // Needed before invoke when the method is not public.
        m.setAccessible(true);
        Log.d("tag", "getintent call state.try.33.");
        ITelephony telephonyService = (ITelephony) m.invoke(tm);
        telephonyService.answerRingingCall();
        Log.d("tag", "getintent call state.try.55.");

    }

    private void declinePhone(final Context context) throws Exception {
        // Set up communication with the telephony service
        final TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        Log.d("tag", "getintent .11..");
        Method m = tm.getClass().getDeclaredMethod("getITelephony");
        Log.d("tag", "getintent .22..." + tm.getClass().getName());
        m.setAccessible(true);
        Log.d("tag", "getintent.33.");
        ITelephony telephonyService;
        // Failures of invoke or endCall are caught here, so RejectCallNow only sees errors from
        // looking up or opening the method.
        try {
            telephonyService = (ITelephony) m.invoke(tm);
            telephonyService.endCall();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("tag", "getintent .55.");
    }
}
