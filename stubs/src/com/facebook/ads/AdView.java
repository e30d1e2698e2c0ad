/*
 * Stand-in for the Facebook Audience Network SDK, which no registry here serves. There is no ad
 * network here, so no ad ever loads and no listener is ever called.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public final class AdView extends View {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * Requests nothing, whereas the SDK fetches a banner for the placement.
     */
    public void loadAd() {
    }
}
