/*
 * Keeps one static list of FilterItem entries shared by every caller. The expected order is to
 * clear it, add items that each hold a source bitmap, then call processItems once. That call
 * overwrites each image with its filtered thumbnail and returns the same list object. A second
 * call would filter the already filtered thumbnails again.
 */
package com.misavio.waterfallphotoframes.filters;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the filter list's entries and turns each thumbnail into its filtered preview.
 */
public final class FilterRepository {

    private static final int THUMB_DP = 80;
    private static final List<FilterItem> items = new ArrayList<FilterItem>();

    private FilterRepository() {
    }

    public static void clearItems() {
        items.clear();
    }

    public static void addItem(FilterItem item) {
        items.add(item);
    }

    /** Replaces each item's image by its filter applied to a thumbnail-sized copy of it. */
    public static List<FilterItem> processItems(Context context) {
        int size = (int) (THUMB_DP * context.getResources().getDisplayMetrics().density);
        for (FilterItem item : items) {
            // Each source is scaled to an 80 dp square, ignoring its aspect ratio, then copied as
            // a mutable ARGB_8888 bitmap for the filter to work on.
            Bitmap thumb = Bitmap.createScaledBitmap(item.image, size, size, false)
                    .copy(Bitmap.Config.ARGB_8888, true);
            item.image = item.filter.processFilter(thumb);
        }
        return items;
    }
}
