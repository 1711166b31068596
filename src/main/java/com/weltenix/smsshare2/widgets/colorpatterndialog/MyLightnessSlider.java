/*
 * Draws a pill-shaped bar that runs from black to the full-brightness form of the current color,
 * with a ringed handle cut into it. setColor sets the hue and the handle position, and dragging
 * the handle passes the new lightness to the attached picker.
 */
package com.weltenix.smsshare2.widgets.colorpatterndialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import com.flask.colorpicker.Utils;
import com.flask.colorpicker.builder.PaintBuilder;
import com.flask.colorpicker.slider.AbsCustomSlider;
import com.weltenix.smsshare2.util.BitmapUtils;

/**
 * Lightness slider with a rounded bar and a circular handle drawn over a cleared (transparent) background.
 */
public class MyLightnessSlider extends AbsCustomSlider {

    private Paint barPaint;
    private Paint handleBackgroundPaint;
    private Paint handleStrokePaint;
    private Paint handleFillPaint;

    private int color;

    public MyLightnessSlider(Context context, AttributeSet attrs) {
        super(context, attrs);

        barPaint = PaintBuilder.newPaint().build();
        handleFillPaint = PaintBuilder.newPaint().build();

        initPaints();
    }

    private void initPaints() {
        // CLEAR mode makes this circle erase instead of paint, leaving a transparent hole in the
        // bar under the handle.
        handleBackgroundPaint = PaintBuilder.newPaint()
                .color(Color.WHITE)
                .xPerMode(PorterDuff.Mode.CLEAR)
                .build();

        handleStrokePaint = PaintBuilder.newPaint()
                .color(Color.LTGRAY)
                .antiAlias(true)
                .build();
        handleStrokePaint.setStrokeWidth(1f);
        handleStrokePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void drawBar(Canvas c) {

        int width = c.getWidth();
        int height = c.getHeight();

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        // Strips are at least 2 pixels wide and get wider to keep about 256 of them: a 600-pixel
        // bar uses strips of 2, and a 1024-pixel bar uses strips of 4.
        int step = Math.max(2, width / 256);

        // A radius of half the height turns both ends into full semicircles.
        float rx = height / 2f;
        c.save();
        c.clipPath(BitmapUtils.roundedRectPath(0, 0, width, height, rx, rx, true, true, true, true));
        for (int i = 0; i <= width; i += step) {
            // Hue and saturation come from the color, while the HSV value rises from 0 at the left
            // edge toward 1 at the right.
            hsv[2] = (float) i / (width - 1);
            barPaint.setColor(Color.HSVToColor(hsv));
            c.drawRect(i, 0, i + step, height, barPaint);
        }
        c.restore();
    }

    @Override
    protected void drawHandle(Canvas c, float x, float y) {
        handleFillPaint.setColor(Utils.colorAtLightness(color, value));
        // Drawn from the outside in: the cleared ring, a fill at 75% of the radius in the color at
        // the current lightness, then a 1-pixel light gray outline.
        c.drawCircle(x, y, handleRadius, handleBackgroundPaint);
        c.drawCircle(x, y, handleRadius * 0.75f, handleFillPaint);
        c.drawCircle(x, y, handleRadius * 0.75f, handleStrokePaint);
    }

    @Override
    protected void onValueChanged(float value) {
        if (colorPicker != null) {
            colorPicker.setLightness(value);
        }
    }

    public void setColor(int color) {

        this.color = color;
        value = Utils.lightnessOfColor(color);

        // The bar may not exist yet; when it does, it is rebuilt with the new hue.
        if (bar != null) {
            updateBar();
        }

        invalidate();
    }

    private MyColorPickerView colorPicker;

    public void setColorPicker(MyColorPickerView colorPicker) {
        this.colorPicker = colorPicker;
    }
}
