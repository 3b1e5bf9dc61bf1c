/*
 * Stand-in for Google Mobile Ads' banner view (play-services-ads is not served here, and ads are
 * not rebuilt). It is an empty view that keeps the last request it was given; it fetches and
 * shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }
}
