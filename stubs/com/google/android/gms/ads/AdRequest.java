package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad request. Nothing is sent anywhere.
 */
public class AdRequest {

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
