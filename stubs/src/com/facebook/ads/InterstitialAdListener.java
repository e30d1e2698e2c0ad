/*
 * Stand-in for the Facebook Audience Network SDK, which no registry here serves. There is no ad
 * network here, so no ad ever loads and no listener is ever called.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
