/*
 * Supplies the 18 cells of the frame grid and chooses each cell's image. The first eight always
 * come straight from bundled drawables. For the last ten, getView checks whether the matching
 * download file exists and shows one of two drawables accordingly. The constructor builds the ten
 * file paths once and publishes them through the static fields, so other code sees the paths of
 * the most recently constructed adapter. Because existence is checked only in getView, a cell
 * changes its look after a download only when the grid asks for that view again.
 */
package com.misavio.waterfallphotoframes;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;

/**
 * The frame grid of FramesActivity: 18 cells, 0 to 7 the bundled frames, 8 to 17 the downloadable
 * ones, each shown as downloaded once its output file exists.
 */
public class FrameGridAdapter extends BaseAdapter {

    /**
     * The files FramesActivity's download writes for positions 8 to 17, set when the adapter is
     * made.
     */
    public static File frameFile8, frameFile9, frameFile10, frameFile11, frameFile12,
            frameFile13, frameFile14, frameFile15, frameFile16, frameFile17;
    /**
     * Indexed directly by grid positions 0 to 7.
     */
    private static final int[] BUNDLED = {R.drawable.a, R.drawable.b, R.drawable.c,
            R.drawable.d, R.drawable.e, R.drawable.f, R.drawable.g, R.drawable.h};
    /**
     * Indexed by position minus 8. DOWNLOADED, NOT_DOWNLOADED and frameFiles must all hold ten
     * entries in the same order, or getView shows the wrong image or runs past the end of an
     * array.
     */
    private static final int[] DOWNLOADED = {R.drawable.i2, R.drawable.j2, R.drawable.k2,
            R.drawable.l2, R.drawable.m2, R.drawable.n2, R.drawable.o2, R.drawable.p2,
            R.drawable.q2, R.drawable.r2};
    private static final int[] NOT_DOWNLOADED = {R.drawable.i, R.drawable.j, R.drawable.k,
            R.drawable.l, R.drawable.m, R.drawable.n, R.drawable.o, R.drawable.p,
            R.drawable.q, R.drawable.r};
    private final Context context;
    /**
     * Entry i is the download file for grid position i + 8.
     */
    private final File[] frameFiles = new File[10];

    public FrameGridAdapter(Context context) {
        this.context = context;
        // The same <external>/Android/data/<package>/Download/output<N>.png names that
        // FramesActivity.downloadFrame writes.
        for (int i = 0; i < frameFiles.length; i++) {
            // With i = 0 the name ends in output8.png, and with i = 9 it ends in output17.png, so
            // each number matches its grid position.
            frameFiles[i] = new File(Environment.getExternalStorageDirectory() + "/Android/data/"
                    + context.getPackageName() + "/Download/output" + (i + 8) + ".png");
        }
        frameFile8 = frameFiles[0];
        frameFile9 = frameFiles[1];
        frameFile10 = frameFiles[2];
        frameFile11 = frameFiles[3];
        frameFile12 = frameFiles[4];
        frameFile13 = frameFiles[5];
        frameFile14 = frameFiles[6];
        frameFile15 = frameFiles[7];
        frameFile16 = frameFiles[8];
        frameFile17 = frameFiles[9];
    }

    @Override
    public int getCount() {
        // 8 bundled cells plus 10 downloadable cells gives 18.
        return BUNDLED.length + frameFiles.length;
    }

    @Override
    public Object getItem(int position) {
        // The position itself serves as the item, because there is no separate model object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell already has its size and scale type, so only the image is set again
        // below.
        ImageView cell = (ImageView) convertView;
        if (cell == null) {
            cell = new ImageView(context);
            int size = (int) (110 * context.getResources().getDisplayMetrics().density);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        if (position < BUNDLED.length) {
            cell.setImageResource(BUNDLED[position]);
        } else {
            int i = position - BUNDLED.length;
            // For example, position 12 gives i = 4, so the cell shows DOWNLOADED[4] when
            // output12.png exists and NOT_DOWNLOADED[4] otherwise.
            cell.setImageResource(frameFiles[i].exists() ? DOWNLOADED[i] : NOT_DOWNLOADED[i]);
        }
        return cell;
    }
}
