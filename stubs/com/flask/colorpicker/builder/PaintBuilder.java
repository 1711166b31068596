// Stand-in for PaintBuilder (com.flask.colorpicker.builder, QuadFlask colorpicker, not served): builds Paints
// and the grey and white checker shader drawn under translucent colours.
package com.flask.colorpicker.builder;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

public class PaintBuilder {
    public static PaintHolder newPaint() {
        return new PaintHolder();
    }

    public static class PaintHolder {
        private final Paint paint = new Paint();

        public PaintHolder color(int color) {
            paint.setColor(color);
            return this;
        }

        public PaintHolder antiAlias(boolean flag) {
            paint.setAntiAlias(flag);
            return this;
        }

        public PaintHolder xPerMode(PorterDuff.Mode mode) {
            paint.setXfermode(new PorterDuffXfermode(mode));
            return this;
        }

        public Paint build() {
            return paint;
        }
    }

    /**
     * A repeating 2 x 2 checker of white and light grey squares, each half the given size (at least
     * 4 px).
     */
    public static Shader createAlphaPatternShader(int size) {
        size = Math.max(8, size / 2 * 2);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int s = size / 2;
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                paint.setColor((i + j) % 2 == 0 ? 0xffffffff : 0xffd0d0d0);
                canvas.drawRect(i * s, j * s, (i + 1) * s, (j + 1) * s, paint);
            }
        }
        return new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }
}
