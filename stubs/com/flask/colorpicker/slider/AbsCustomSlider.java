// Stand-in for AbsCustomSlider (com.flask.colorpicker.slider, QuadFlask colorpicker, not served): a horizontal
// slider from 0 to 1. The subclass draws the bar and the handle; the whole is drawn off screen first, so a
// handle may clear pixels to transparent.
package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public abstract class AbsCustomSlider extends View {
    protected Bitmap bar;
    private Canvas barCanvas;
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    protected int handleRadius;
    private final int barHeight;
    protected float value = 1;

    public AbsCustomSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = Math.round(12 * density);
        barHeight = Math.round(10 * density);
    }

    protected abstract void drawBar(Canvas barCanvas);

    protected abstract void drawHandle(Canvas canvas, float x, float y);

    protected abstract void onValueChanged(float value);

    /**
     * Draws the bar again; it spans the width less a handle radius at each end.
     */
    protected void updateBar() {
        int width = getWidth() - handleRadius * 2;
        if (width <= 0 || getHeight() <= 0) return;
        if (bar == null || bar.getWidth() != width || bitmap.getHeight() != getHeight()) {
            bar = Bitmap.createBitmap(width, barHeight, Bitmap.Config.ARGB_8888);
            barCanvas = new Canvas(bar);
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
        }
        bar.eraseColor(Color.TRANSPARENT);
        drawBar(barCanvas);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBar();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bar == null) return;
        bitmap.eraseColor(Color.TRANSPARENT);
        bitmapCanvas.drawBitmap(bar, handleRadius, (getHeight() - bar.getHeight()) / 2f, null);
        drawHandle(bitmapCanvas, handleRadius + value * bar.getWidth(), getHeight() / 2f);
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bar != null) {
            // keeps a horizontal drag from being taken by a scrolling parent
            getParent().requestDisallowInterceptTouchEvent(true);
            value = Math.max(0, Math.min(1, (event.getX() - handleRadius) / bar.getWidth()));
            onValueChanged(value);
            invalidate();
        }
        return true;
    }
}
