/*
 * Builds a colour picker entirely in code: a vertical layout holds a full-width preview strip
 * filled with the starting colour, then a four-column grid of the fixed swatches, all sized from
 * one 48 dp value so the preview and swatch rows line up. Each swatch's click listener captures
 * its own colour, reports it to the caller's listener and only then dismisses the dialog. Nothing
 * here ever changes the preview after it is built, so it keeps showing the initial colour.
 */
package com.misavio.waterfallphotoframes;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;

/**
 * A dialog of colour swatches under a preview of the colour it opens on. Tapping a swatch hands
 * its colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

    /**
     * Called once per tap, with the swatch's ARGB int exactly as it appears in COLORS.
     */
    public interface OnColorPickedListener {
        void onColorPicked(int color);
    }

    /**
     * Twelve entries fill exactly three rows of the four-column grid; a thirteenth would start a
     * fourth row holding a single cell.
     */
    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.GRAY, Color.RED,
            0xFFFF9800, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, 0xFF9C27B0,
            Color.MAGENTA, 0xFF795548};

    public ColorPickerDialog(Context context, int initialColor,
                             final OnColorPickedListener listener) {
        super(context);
        setTitle("Pick a colour");
        // 48 dp in pixels, truncated: at a density of 2.0 this is 96 px, used both for the preview
        // height and for each square swatch.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // A grey backdrop around the preview and between the swatches, so white shows too.
        layout.setBackgroundColor(Color.LTGRAY);
        layout.setPadding(8, 8, 8, 8);
        View preview = new View(context);
        preview.setBackgroundColor(initialColor);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size));
        GridLayout swatches = new GridLayout(context);
        swatches.setColumnCount(4);
        for (final int color : COLORS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(4, 4, 4, 4);
            swatches.addView(swatch, params);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onColorPicked(color);
                    dismiss();
                }
            });
        }
        layout.addView(swatches);
        setContentView(layout);
    }
}
