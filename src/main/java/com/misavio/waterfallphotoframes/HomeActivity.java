/*
 * Shows the home layout and wires three buttons, each of which starts another screen with a plain
 * explicit intent. The static editBitmap field lets screens share a photo without passing it
 * through an intent.
 */
package com.misavio.waterfallphotoframes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

/**
 * The launcher screen. Its three buttons open the frame grid, the theme grid and the saved
 * pictures.
 */
public class HomeActivity extends Activity {

    /**
     * The photo being edited, shared with MainActivity, which reads it on create and clears it on
     * back.
     */
    public static Bitmap editBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        open(R.id.frames, FramesActivity.class);
        open(R.id.themes, ThemeActivity.class);
        open(R.id.creations, ViewActivity.class);
    }

    /**
     * Binds one button id to the activity class it starts. The class is captured in the listener,
     * so each button keeps its own target.
     */
    private void open(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, screen));
            }
        });
    }
}
