/*
 * Stand-in for the photo filters library and its native NativeImageProcessor, which no registry
 * here serves. Each filter is its own colour transform computed per pixel in Java.
 */
package com.zomato.photofilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;

import java.util.ArrayList;
import java.util.List;

public final class FilterPack {
    private FilterPack() {
    }

    /** The sixteen filters, always in this order. */
    public static List<Filter> getFilterPack(Context context) {
        // The context is unused here, and every filter is a fixed brightness, contrast, saturation
        // and tint; the library builds its filters from sub-filters such as tone curves.
        List<Filter> filters = new ArrayList<>();
        filters.add(new Filter("Struck", 0f, 1.3f, 1.2f, 1f, 1f, 1f));
        filters.add(new Filter("Clarendon", 10f, 1.2f, 1.35f, 0.95f, 1f, 1.1f));
        filters.add(new Filter("Mono", 0f, 1f, 0f, 1f, 1f, 1f));
        filters.add(new Filter("Mars", 0f, 1.1f, 1.1f, 1.2f, 0.9f, 0.8f));
        filters.add(new Filter("Warm", 5f, 1f, 1.1f, 1.1f, 1f, 0.85f));
        filters.add(new Filter("Cool", 0f, 1f, 1f, 0.85f, 1f, 1.15f));
        filters.add(new Filter("Amazon", 0f, 1.05f, 1.2f, 0.85f, 1.15f, 0.9f));
        filters.add(new Filter("Fade", 25f, 0.8f, 0.8f, 1f, 1f, 1f));
        filters.add(new Filter("Vivid", 0f, 1.1f, 1.6f, 1f, 1f, 1f));
        filters.add(new Filter("Lime", 5f, 1f, 1.1f, 0.95f, 1.2f, 0.8f));
        filters.add(new Filter("Dusk", -20f, 1.1f, 0.9f, 1.05f, 0.9f, 1.1f));
        filters.add(new Filter("Dawn", 15f, 0.95f, 1f, 1.1f, 1.05f, 0.95f));
        filters.add(new Filter("Sepia", 0f, 1f, 0f, 1.2f, 1f, 0.8f));
        filters.add(new Filter("Bright", 40f, 1f, 1f, 1f, 1f, 1f));
        filters.add(new Filter("Noir", -10f, 1.5f, 0f, 1f, 1f, 1f));
        filters.add(new Filter("Audrey", 0f, 1.2f, 0.5f, 1.05f, 1f, 0.95f));
        return filters;
    }
}
