package com.android.internal.telephony;

/**
 * Stand-in, for compiling only, for the platform's hidden telephony interface. On a phone and
 * under Robolectric the platform's own class is the one loaded.
 */
public interface ITelephony {

    void answerRingingCall();

    boolean endCall();
}
