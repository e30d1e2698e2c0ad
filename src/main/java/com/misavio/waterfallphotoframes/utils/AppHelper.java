/*
 * Asks the connectivity service for every network and returns true at the first one in the
 * CONNECTED state. A missing service or a null network list yields false.
 */
package com.misavio.waterfallphotoframes.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Decides whether the gallery picker dialog requests its native ad.
 */
public final class AppHelper {

    private AppHelper() {
    }

    /** True when any network reports CONNECTED, as the activities' own network checks do. */
    public static boolean shouldLoadAds(Context context) {
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = connectivity == null ? null : connectivity.getAllNetworkInfo();
        if (info != null) {
            for (NetworkInfo network : info) {
                if (network.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }
}
