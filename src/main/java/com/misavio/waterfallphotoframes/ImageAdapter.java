/*
 * Backs a grid of saved pictures from an array of file paths, one cell per path. Each getView call
 * decodes its file afresh. A first pass reads only the dimensions, a power-of-two sample size is
 * then chosen from them against the cell size, and a second pass decodes the reduced bitmap into a
 * center-cropped cell.
 */
package com.misavio.waterfallphotoframes;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The grid of My Creations: one cell per saved picture, decoded at thumbnail size.
 */
public class ImageAdapter extends BaseAdapter {

    private static final int THUMB_DP = 110;
    private final Context context;
    private final String[] paths;

    public ImageAdapter(Context context, String[] paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.length;
    }

    @Override
    public Object getItem(int position) {
        return paths[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 110 dp in pixels. The sample-size loop below compares against this same value.
        int size = (int) (THUMB_DP * context.getResources().getDisplayMetrics().density);
        ImageView cell = (ImageView) convertView;
        if (cell == null) {
            cell = new ImageView(context);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Reads the picture's size first and decodes it at the largest power-of-two reduction that
        // still covers the cell, so large photos do not exhaust memory.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(paths[position], options);
        options.inSampleSize = 1;
        // For a 4000x3000 photo and a size of 330, the halvings go 1500, 750 and 375 on the short
        // side, and the next, 187, fails. So inSampleSize ends at 8 and the bitmap decodes at
        // 500x375.
        while (options.outWidth / (options.inSampleSize * 2) >= size
                && options.outHeight / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        cell.setImageBitmap(BitmapFactory.decodeFile(paths[position], options));
        return cell;
    }
}
