/*
 * Wraps one content view in a frame that also holds a delete control pinned top-right and a border
 * background. Dragging moves the whole frame by translation, relative to where it stood at
 * ACTION_DOWN and measured in raw screen coordinates. A drag begins only once the finger passes
 * the system touch slop, and a gesture that never crossed it counts as a tap.
 * setControlItemsHidden toggles the border and the delete control together; it is called with
 * false on creation and after every tap. TextSticker reuses all of this with a TextView as
 * content.
 */
package com.misavio.waterfallphotoframes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * An item on the editor that one finger drags. While its controls show, a border and a delete
 * control are drawn, and the delete control removes the item from the editor. A tap that does not
 * move it shows the controls again and reaches its click listener.
 */
public class StickerView extends FrameLayout {

    /**
     * Protected so that subclasses can cast it to the view type they passed in. The public
     * constructor passes an ImageView, which setImageDrawable relies on.
     */
    protected final View content;
    private final TextView deleteControl;
    private final GradientDrawable border = new GradientDrawable();
    private final int touchSlop;
    private String ownerId;
    private float downX, downY, startX, startY;
    private boolean moved;

    public StickerView(Context context) {
        this(context, new ImageView(context));
    }

    protected StickerView(Context context, View content) {
        super(context);
        this.content = content;
        // The 12 dp margin leaves room inside the border around the content. The 24 dp delete
        // control then straddles the content's top-right corner.
        int margin = dp(12);
        LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentParams.setMargins(margin, margin, margin, margin);
        addView(content, contentParams);
        deleteControl = new TextView(context);
        deleteControl.setText("X");
        deleteControl.setTextColor(Color.WHITE);
        deleteControl.setGravity(Gravity.CENTER);
        deleteControl.setBackgroundColor(Color.RED);
        addView(deleteControl, new LayoutParams(dp(24), dp(24), Gravity.TOP | Gravity.RIGHT));
        // Removes this whole item, not just the control, from its parent view group.
        deleteControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(StickerView.this);
            }
        });
        border.setStroke(dp(2), Color.DKGRAY);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The distance in pixels a finger may travel before a gesture counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setControlItemsHidden(false);
    }

    private int dp(int value) {
        // Converts dp to pixels, truncating; for example, 12 dp at a density of 3.0 gives 36.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setImageDrawable(Drawable drawable) {
        ((ImageView) content).setImageDrawable(drawable);
    }

    /** Hides the border and delete control, so that a capture of the editor shows the item alone. */
    public void setControlItemsHidden(boolean hidden) {
        deleteControl.setVisibility(hidden ? View.GONE : View.VISIBLE);
        setBackground(hidden ? null : border);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates, because the item moves under the finger.
                downX = event.getRawX();
                downY = event.getRawY();
                // The starting translation is kept so that each move sets it plus the finger's
                // total travel, rather than adding up small steps.
                startX = getTranslationX();
                startY = getTranslationY();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Once the slop is exceeded, moved stays true, so later small moves still follow
                // the finger. For example, with a slop of 24 px, a finger 15 px right and 20 px
                // down is 25 px away and starts the drag.
                if (moved || Math.hypot(dx, dy) > touchSlop) {
                    moved = true;
                    setTranslationX(startX + dx);
                    setTranslationY(startY + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Only a gesture that never crossed the slop counts as a tap. The controls are
                // shown again before the click listener runs.
                if (!moved) {
                    setControlItemsHidden(false);
                    performClick();
                }
                return true;
            default:
                // Other actions, including cancel, fall to the default handling. Nothing here
                // resets the translation, so an interrupted drag stays where it stopped.
                return super.onTouchEvent(event);
        }
    }
}
