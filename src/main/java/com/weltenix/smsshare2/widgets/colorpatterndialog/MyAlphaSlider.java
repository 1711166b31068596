/*
 * Draws a checkered, rounded bar and a handle that shows the current colour at the slider's alpha.
 * setColor stores the colour, moves the handle to that colour's alpha and redraws the bar, and
 * each drag reports the new value to the linked MyColorPickerView through setAlphaValue.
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
 * Opacity slider in the style of MyLightnessSlider: a rounded bar from transparent to the colour
 * over a checker, and a circular handle.
 */
public class MyAlphaSlider extends AbsCustomSlider {

    /**
     * Gets a new checker shader sized to the bar height on every drawBar, and drawHandle reuses it
     * for the checker inside the handle.
     */
    private final Paint patternPaint = PaintBuilder.newPaint().build();
    private final Paint barPaint = PaintBuilder.newPaint().build();
    /**
     * CLEAR erases the pixels under the handle disc rather than painting white on them.
     */
    private final Paint handleBackgroundPaint = PaintBuilder.newPaint()
            .color(Color.WHITE)
            .xPerMode(PorterDuff.Mode.CLEAR)
            .build();
    private final Paint handleFillPaint = PaintBuilder.newPaint().antiAlias(true).build();

    private int color;
    private MyColorPickerView colorPicker;

    public MyAlphaSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawBar(Canvas c) {
        int width = c.getWidth();
        int height = c.getHeight();
        patternPaint.setShader(PaintBuilder.createAlphaPatternShader(height));

        float rx = height / 2f;
        c.save();
        c.clipPath(BitmapUtils.roundedRectPath(0, 0, width, height, rx, rx, true, true, true, true));
        c.drawRect(0, 0, width, height, patternPaint);
        // Alpha rises from 0 at the left edge to 255 at the right, in bands of at least 2 px.
        int step = Math.max(2, width / 256);
        for (int i = 0; i <= width; i += step) {
            // i / (width - 1) reaches 1 at the last pixel, and Math.min caps the extra band drawn
            // at i = width.
            barPaint.setColor(Utils.adjustAlpha(Math.min(1f, (float) i / (width - 1)), color));
            c.drawRect(i, 0, i + step, height, barPaint);
        }
        c.restore();
    }

    @Override
    protected void drawHandle(Canvas c, float x, float y) {
        // value is the slider position from 0 to 1, taken as the alpha.
        handleFillPaint.setColor(Utils.adjustAlpha(value, color));
        c.drawCircle(x, y, handleRadius, handleBackgroundPaint);
        c.drawCircle(x, y, handleRadius * 0.75f, patternPaint);
        c.drawCircle(x, y, handleRadius * 0.75f, handleFillPaint);
    }

    @Override
    protected void onValueChanged(float value) {
        // Nothing is reported until setColorPicker has linked a picker.
        if (colorPicker != null) {
            colorPicker.setAlphaValue(value);
        }
    }

    /**
     * The handle moves to the colour's alpha.
     */
    public void setColor(int color) {
        this.color = color;
        value = Utils.getAlphaPercent(color);
        // bar is created by AbsCustomSlider; before it exists, only invalidate runs.
        if (bar != null) {
            updateBar();
        }
        invalidate();
    }

    public void setColorPicker(MyColorPickerView colorPicker) {
        this.colorPicker = colorPicker;
    }
}
