/*
 * Gives StickerView a TextView as content, starting at text size 32. It forwards text, colour and
 * typeface calls to that view by casting the protected content field.
 */
package com.misavio.waterfallphotoframes;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * A text item on the editor, dragged and controlled like a StickerView.
 */
public class TextSticker extends StickerView {

    public TextSticker(Context context) {
        super(context, new TextView(context));
        ((TextView) content).setTextSize(32);
    }

    public void setText(String text) {
        ((TextView) content).setText(text);
    }

    public void setTextColor(int color) {
        ((TextView) content).setTextColor(color);
    }

    /** null keeps the default typeface. */
    public void setTypeface(Typeface typeface) {
        if (typeface != null) {
            ((TextView) content).setTypeface(typeface);
        }
    }
}
