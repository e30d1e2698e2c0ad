/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. There is no ad network
 * here, so no ad ever loads and no listener is ever called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
