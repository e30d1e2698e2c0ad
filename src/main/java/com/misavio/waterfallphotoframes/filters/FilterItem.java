/*
 * A mutable holder pairing a bitmap with its Filter. FilterRepository.processItems replaces image
 * in place.
 */
package com.misavio.waterfallphotoframes.filters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * One entry of the filter list: a thumbnail and the filter it shows.
 */
public class FilterItem {
    public Bitmap image;
    public Filter filter;
}
