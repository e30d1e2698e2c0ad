/*
 * Decodes the file named by the "ss" extra at full resolution, with no sampling, and shows it in
 * the picture layout's image view.
 */
package com.misavio.waterfallphotoframes;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the picture just saved; its path comes as the extra "ss".
 */
public class SaveActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture);
        ((ImageView) findViewById(R.id.picture)).setImageBitmap(
                BitmapFactory.decodeFile(getIntent().getStringExtra("ss")));
    }
}
