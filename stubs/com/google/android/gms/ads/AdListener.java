package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad listener: told when an ad is closed.
 */
public class AdListener {

    public void onAdClosed() {
    }
}
