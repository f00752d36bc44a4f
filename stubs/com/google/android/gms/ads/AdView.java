package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for Google Mobile Ads' banner: an empty View. No ad is fetched or shown.
 */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    // Shows nothing, so it takes no height: a plain View wrapping its content would take all the
    // height left, and the list that shares the screen with it would get none.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }
}
