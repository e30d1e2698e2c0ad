/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. There is no ad network
 * here, so no ad ever loads and no listener is ever called.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fetches nothing, unlike the SDK, which loads a banner into this view.
     */
    public void loadAd(AdRequest request) {
    }
}
