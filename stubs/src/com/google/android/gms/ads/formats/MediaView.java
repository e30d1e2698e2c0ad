/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. There is no ad network
 * here, so no ad ever loads and no listener is ever called.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class MediaView extends View {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
