/*
 * Reads the path array and an index from its intent, with the index defaulting to 0. It then
 * decodes the chosen file at full resolution into the picture layout's image view.
 */
package com.misavio.waterfallphotoframes;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows one saved picture: the extra "filepath" holds every path of the grid, "position" the
 * tapped one.
 */
public class ViewImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture);
        String[] paths = getIntent().getStringArrayExtra("filepath");
        int position = getIntent().getIntExtra("position", 0);
        ((ImageView) findViewById(R.id.picture)).setImageBitmap(
                BitmapFactory.decodeFile(paths[position]));
    }
}
