/*
 * Stand-in for the photo filters library and its native NativeImageProcessor, which no registry
 * here serves. Each filter is its own colour transform computed per pixel in Java.
 */
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Filter {
    private final String name;
    private final float brightness, contrast, saturation, red, green, blue;

    /**
     * brightness is added to each channel, contrast stretches the channels about mid-grey,
     * saturation mixes each pixel with its grey (0 is grey, 1 unchanged), and red, green and blue
     * scale the channels as a tint.
     */
    public Filter(String name, float brightness, float contrast, float saturation,
                  float red, float green, float blue) {
        this.name = name;
        this.brightness = brightness;
        this.contrast = contrast;
        this.saturation = saturation;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public String getName() {
        return name;
    }

    /** Filters the given mutable bitmap in place and returns it. */
    public Bitmap processFilter(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            float grey = 0.299f * Color.red(p) + 0.587f * Color.green(p) + 0.114f * Color.blue(p);
            pixels[i] = Color.argb(Color.alpha(p), channel(Color.red(p), grey, red),
                    channel(Color.green(p), grey, green), channel(Color.blue(p), grey, blue));
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private int channel(int value, float grey, float tint) {
        // For Mono (saturation 0, all else neutral), pixel (200, 100, 50) has grey 124.2, so every
        // channel becomes 124; Bright's +40 on a channel of 230 gives 270, clamped to 255.
        float v = grey + (value - grey) * saturation;
        v = ((v - 128f) * contrast + 128f + brightness) * tint;
        return Math.max(0, Math.min(255, Math.round(v)));
    }
}
