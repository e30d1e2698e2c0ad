/*
 * Robolectric shadow of Activity whose navigateUpTo turns an up request into a started intent plus
 * finish, so tests can read where up leads from the started intents.
 */
package com.misavio.waterfallphotoframes;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's setup, not the app's: Robolectric has no activity stack, so Activity.navigateUpTo
 * does nothing there. Registered in robolectric.properties (shadows=), this answers it as the
 * system does for a parent lower in the task: the parent comes to the front and this screen ends.
 */
@Implements(Activity.class)
public class HostActivity extends ShadowActivity {
    /**
     * Robolectric fills this with the activity being shadowed.
     */
    @RealObject
    private Activity activity;

    @Implementation
    protected boolean navigateUpTo(Intent upIntent) {
        // A copy of upIntent is started, so the caller's intent keeps its own flags. CLEAR_TOP
        // drops the screens above the parent, and returning true reports that the navigation
        // happened.
        activity.startActivity(new Intent(upIntent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        activity.finish();
        return true;
    }
}
