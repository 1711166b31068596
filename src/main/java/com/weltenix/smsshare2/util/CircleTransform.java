package com.weltenix.smsshare2.util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the image to the largest circle in its middle.
 */
public class CircleTransform implements Transformation {
    @Override
    public Bitmap transform(Bitmap source) {
        return BitmapUtils.getCircularBitmap(source, true);
    }

    @Override
    public String key() {
        return "circle";
    }
}
