/*
 * Draws a square flower colour wheel into a bitmap that is rebuilt whenever the size, lightness or
 * alpha changes, and keeps the selected dot as a ColorCircle. The picked colour is the dot's
 * colour at the stored lightness and alpha. setColor, a touch and the two sliders all change that
 * state. Each change first records the previous colour, then updates the linked sliders, and
 * notifies the change listeners only when the resulting colour differs. Listeners for a finished
 * selection hear only on ACTION_UP.
 */
package com.weltenix.smsshare2.widgets.colorpatterndialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.flask.colorpicker.ColorCircle;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.Utils;
import com.flask.colorpicker.builder.PaintBuilder;
import com.flask.colorpicker.renderer.ColorWheelRenderOption;
import com.flask.colorpicker.renderer.ColorWheelRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Colour wheel of the colour tab, drawn over a checker so translucent colours show. A touch picks
 * the nearest dot (hue and saturation); the lightness and alpha sliders set the rest. Unlike the
 * library's ColorPickerView it works with this package's own sliders.
 */
public class MyColorPickerView extends View {
    /**
     * Used for the renderer density, the dot size and the selector size.
     */
    private static final int DENSITY = 10;
    private static final float STROKE_RATIO = 2f;

    private final ColorWheelRenderer renderer = ColorWheelRendererFactory.createWheelRenderer(ColorPickerView.WHEEL_TYPE.FLOWER);
    private final List<OnColorChangedListener> colorChangedListeners = new ArrayList<>();
    private final List<OnColorSelectedListener> colorSelectedListeners = new ArrayList<>();
    private final Paint selectorStroke = PaintBuilder.newPaint().color(Color.WHITE).antiAlias(true).build();
    private final Paint selectorFill = PaintBuilder.newPaint().antiAlias(true).build();
    private final Paint alphaPattern = PaintBuilder.newPaint().antiAlias(true).build();

    /**
     * Null until onSizeChanged gives a positive size, and every drawing and touch method returns
     * early while it is null.
     */
    private Bitmap wheel;
    /**
     * Null until the wheel is drawn and a dot is found; getSelectedColor then falls back to
     * initialColor.
     */
    private ColorCircle current;
    // The colour to select once the wheel is drawn, and the last one picked.
    private int initialColor = Color.WHITE;
    /**
     * Both range from 0 to 1 and are used by the renderer and by getSelectedColor.
     */
    private float lightness = 1;
    private float alpha = 1;
    private MyLightnessSlider lightnessSlider;
    private MyAlphaSlider alphaSlider;

    public MyColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        alphaPattern.setShader(PaintBuilder.createAlphaPatternShader(26));
    }

    public void addOnColorChangedListener(OnColorChangedListener listener) {
        colorChangedListeners.add(listener);
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        colorSelectedListeners.add(listener);
    }

    public void setLightnessSlider(MyLightnessSlider slider) {
        lightnessSlider = slider;
        slider.setColorPicker(this);
        slider.setColor(getSelectedColor());
    }

    /**
     * Null leaves alpha where it is.
     */
    public void setAlphaSlider(MyAlphaSlider slider) {
        alphaSlider = slider;
        if (slider != null) {
            slider.setColorPicker(this);
            slider.setColor(getSelectedColor());
        }
    }

    /**
     * Selects the dot nearest to the colour and takes its lightness and alpha; with notify the
     * change listeners hear of it.
     */
    public void setColor(int color, boolean notify) {
        // Captured before any state changes, so notifyChanged can tell whether the colour really
        // moved.
        int last = getSelectedColor();
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        lightness = hsv[2];
        alpha = Utils.getAlphaPercent(color);
        initialColor = color;
        // The wheel is redrawn before findNearest, because the renderer's list of dots comes from
        // drawing.
        drawWheel();
        current = findNearest(color);
        setColorToSliders(color);
        if (notify) notifyChanged(last);
        invalidate();
    }

    /**
     * The colour of the selected dot at the chosen lightness and alpha; before the wheel is drawn,
     * the colour that was set.
     */
    public int getSelectedColor() {
        // A red dot at lightness 0.5 and alpha 0.5 gives a dark red with half opacity.
        int color = current != null ? Utils.colorAtLightness(current.getColor(), lightness) : initialColor;
        return Utils.adjustAlpha(alpha, color);
    }

    public void setLightness(float lightness) {
        int last = getSelectedColor();
        this.lightness = lightness;
        // Only the alpha slider is updated, because its bar shows the colour at the new lightness.
        if (alphaSlider != null) alphaSlider.setColor(getSelectedColor());
        drawWheel();
        notifyChanged(last);
        invalidate();
    }

    /**
     * Called by MyAlphaSlider.onValueChanged when the user drags it.
     */
    void setAlphaValue(float alpha) {
        int last = getSelectedColor();
        this.alpha = alpha;
        if (lightnessSlider != null) lightnessSlider.setColor(getSelectedColor());
        drawWheel();
        notifyChanged(last);
        invalidate();
    }

    private void notifyChanged(int last) {
        int color = getSelectedColor();
        // An unchanged colour, such as a drag that lands on the same dot, sends no event.
        if (color == last) return;
        for (OnColorChangedListener listener : colorChangedListeners) listener.onColorChanged(color);
    }

    private void setColorToSliders(int color) {
        if (lightnessSlider != null) lightnessSlider.setColor(color);
        if (alphaSlider != null) alphaSlider.setColor(color);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The wheel is square, with a side equal to the smaller dimension; dots are then searched
        // again for initialColor because their positions depend on the size.
        int size = Math.min(w, h);
        wheel = size > 0 ? Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888) : null;
        drawWheel();
        current = findNearest(initialColor);
    }

    private void drawWheel() {
        if (wheel == null) return;
        wheel.eraseColor(Color.TRANSPARENT);
        float half = wheel.getWidth() / 2f;
        float strokeWidth = STROKE_RATIO * (1f + ColorWheelRenderer.GAP_PERCENTAGE);
        // A 500 px wheel has half = 250 and half / DENSITY = 25, so maxRadius = 225 minus the
        // stroke width.
        float maxRadius = half - strokeWidth - half / DENSITY;
        ColorWheelRenderOption option = renderer.getRenderOption();
        option.density = DENSITY;
        option.maxRadius = maxRadius;
        option.cSize = maxRadius / (DENSITY - 1) / 2;
        option.strokeWidth = strokeWidth;
        option.alpha = alpha;
        option.lightness = lightness;
        // A fresh Canvas is created on each draw, drawing over the bitmap that was just erased.
        option.targetCanvas = new Canvas(wheel);
        renderer.initWith(option);
        renderer.draw();
    }

    // The wheel is square and centred horizontally.
    private float wheelLeft() {
        // Needs wheel to be non-null; onDraw and onTouchEvent check this first.
        return (getWidth() - wheel.getWidth()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (wheel == null) return;
        float left = wheelLeft();
        canvas.drawBitmap(wheel, left, 0, null);
        if (current != null) {
            // For a 500 px wheel, size is 12.5, giving a white ring of radius 25 and a fill of
            // radius 18.75.
            float size = wheel.getWidth() / 2f / DENSITY / 2;
            float x = left + current.getX();
            selectorFill.setColor(getSelectedColor());
            canvas.drawCircle(x, current.getY(), size * STROKE_RATIO, selectorStroke);
            canvas.drawCircle(x, current.getY(), size * 1.5f, alphaPattern);
            canvas.drawCircle(x, current.getY(), size * 1.5f, selectorFill);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (wheel == null) return true;
        // Stops parents such as scroll views from taking over the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int last = getSelectedColor();
                // Only x needs shifting, because the wheel is drawn at the top edge.
                current = findNearest(event.getX() - wheelLeft(), event.getY());
                // Stored so that a later resize selects the same colour again.
                initialColor = getSelectedColor();
                setColorToSliders(initialColor);
                notifyChanged(last);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                int selected = getSelectedColor();
                // Only ACTION_UP reports a final selection; ACTION_CANCEL reports nothing.
                for (OnColorSelectedListener listener : colorSelectedListeners) listener.onColorSelected(selected);
                break;
        }
        return true;
    }

    private ColorCircle findNearest(float x, float y) {
        ColorCircle nearest = null;
        double min = Double.MAX_VALUE;
        for (ColorCircle circle : renderer.getColorCircleList()) {
            // The squared distance keeps the same order as the real distance; with a strict
            // comparison, the first of two equal dots wins.
            double dist = circle.sqDist(x, y);
            if (dist < min) {
                min = dist;
                nearest = circle;
            }
        }
        return nearest;
    }

    /**
     * The dot nearest in hue and saturation, both taken as a point on the unit disc.
     */
    private ColorCircle findNearest(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Hue is the angle and saturation the radius: pure red maps to (1, 0), and any grey maps
        // to the centre. Lightness plays no part in the choice.
        double x = hsv[1] * Math.cos(Math.toRadians(hsv[0]));
        double y = hsv[1] * Math.sin(Math.toRadians(hsv[0]));
        ColorCircle nearest = null;
        double min = Double.MAX_VALUE;
        for (ColorCircle circle : renderer.getColorCircleList()) {
            float[] c = circle.getHsv();
            double dx = x - c[1] * Math.cos(Math.toRadians(c[0]));
            double dy = y - c[1] * Math.sin(Math.toRadians(c[0]));
            if (dx * dx + dy * dy < min) {
                min = dx * dx + dy * dy;
                nearest = circle;
            }
        }
        return nearest;
    }
}
