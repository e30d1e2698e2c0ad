/*
 * Offers two choices. The rating choice records the flag first, then tries to open the store
 * listing for this package, and finishes whether or not that works. The other choice finishes
 * without writing anything.
 */
package com.misavio.waterfallphotoframes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Asks for a rating. "Rate" stores isRated in myPrefs, which MainActivity and ViewActivity read on
 * back, and opens the store page; "Later" only closes.
 */
public class RateMe extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_me);
        findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written before the launch attempt, so the flag is set even when no app handles
                // the store link. apply() saves in the background.
                getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit()
                        .putBoolean("isRated", true).apply();
                try {
                    // Any exception from startActivity, such as there being no activity for the
                    // market URI, is printed, and the screen still finishes.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getPackageName())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
        findViewById(R.id.later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
