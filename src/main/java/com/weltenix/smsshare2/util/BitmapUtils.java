package com.weltenix.smsshare2.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    public static Bitmap toBitmap(byte[] bytes) {
        if (bytes == null) return null;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * PNG, so transparency survives.
     */
    public static byte[] toByteArray(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static String toBase64(Bitmap bitmap) {
        return Base64.encodeToString(toByteArray(bitmap), Base64.NO_WRAP);
    }

    /**
     * "#RRGGBB"; the alpha is dropped.
     */
    public static String toHexColor(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }

    /**
     * A 1x1 bitmap of the color, e.g. to be stretched as a page background.
     */
    public static Bitmap solidBitmap(int color) {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * The largest circle in the middle of the bitmap, on a transparent square. Null gives null.
     */
    public static Bitmap getCircularBitmap(Bitmap bitmap, boolean recycleSource) {
        if (bitmap == null) return null;
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        if (recycleSource) bitmap.recycle();
        return output;
    }

    /**
     * Draws the view at the given width and its own height (at least minHeight), on
     * backgroundColor (transparent when its alpha is 0).
     */
    public static Bitmap viewToBitmap(View view, int width, int minHeight, int backgroundColor) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = Math.max(view.getMeasuredHeight(), minHeight);
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        view.draw(canvas);
        return bitmap;
    }

    public static Bitmap viewToBitmap(View view, int width, int backgroundColor) {
        return viewToBitmap(view, width, 0, backgroundColor);
    }

    /**
     * The view is already laid out in pixels, so density does not change the result.
     */
    public static Bitmap renderViewToBitmap(View view, int width, int density) {
        return viewToBitmap(view, width, 0, Color.TRANSPARENT);
    }

    public static Bitmap createBitmapFromView(View view, int width, int minHeight) {
        return viewToBitmap(view, width, minHeight, Color.TRANSPARENT);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean recycleSource) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (recycleSource && scaled != bitmap) bitmap.recycle();
        return scaled;
    }

    public static Bitmap scaleToWidth(Bitmap bitmap, int width, boolean recycleSource) {
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        return scaleBitmap(bitmap, width, height, recycleSource);
    }

    /**
     * The largest rectangle with the proportions of width x height that fits in maxWidth x
     * maxHeight. For example 400x200 in 100x100 gives 100x50.
     */
    public static RectF fitRect(int width, int height, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        return new RectF(0, 0, width * scale, height * scale);
    }

    /**
     * Shrinks a bitmap larger than the screen to fit in it, keeping its proportions; the source is
     * then recycled. A bitmap that fits is returned as it is.
     */
    public static Bitmap prepareBitmap(Context context, Bitmap bitmap) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (bitmap.getWidth() <= metrics.widthPixels && bitmap.getHeight() <= metrics.heightPixels)
            return bitmap;
        RectF rect = fitRect(bitmap.getWidth(), bitmap.getHeight(), metrics.widthPixels, metrics.heightPixels);
        return scaleBitmap(bitmap, Math.max(1, (int) rect.width()), Math.max(1, (int) rect.height()), true);
    }

    /**
     * A rectangle whose chosen corners (top left, top right, bottom right, bottom left) are rounded
     * with radii rx, ry.
     */
    public static Path roundedRectPath(float left, float top, float right, float bottom, float rx, float ry,
                                       boolean tl, boolean tr, boolean br, boolean bl) {
        float[] radii = {
                tl ? rx : 0, tl ? ry : 0,
                tr ? rx : 0, tr ? ry : 0,
                br ? rx : 0, br ? ry : 0,
                bl ? rx : 0, bl ? ry : 0};
        Path path = new Path();
        path.addRoundRect(new RectF(left, top, right, bottom), radii, Path.Direction.CW);
        return path;
    }
}
