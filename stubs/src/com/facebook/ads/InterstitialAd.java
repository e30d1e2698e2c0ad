/*
 * Stand-in for the Facebook Audience Network SDK, which no registry here serves. There is no ad
 * network here, so no ad ever loads and no listener is ever called.
 */
package com.facebook.ads;

import android.content.Context;

public final class InterstitialAd {
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void loadAd() {
    }

    /**
     * Displays nothing, whereas the SDK shows a loaded interstitial full screen.
     */
    public void show() {
    }
}
