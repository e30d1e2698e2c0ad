/*
 * Shows a full-screen layout with a close control; the close handler finishes the activity, which
 * returns the user to the screen below it.
 */
package com.misavio.waterfallphotoframes;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * The app's own full-screen ad, opened whenever no interstitial is ready. Close finishes it.
 */
public class FullScreenAd extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_ad);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
