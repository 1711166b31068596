// Stand-in for ColorCircle (com.flask.colorpicker, QuadFlask colorpicker, not served): one dot of the colour
// wheel, its centre and its hue, saturation and value.
package com.flask.colorpicker;

import android.graphics.Color;

public class ColorCircle {
    private float x, y;
    private final float[] hsv = new float[3];
    private int color;

    public ColorCircle(float x, float y, float[] hsv) {
        set(x, y, hsv);
    }

    public void set(float x, float y, float[] hsv) {
        this.x = x;
        this.y = y;
        System.arraycopy(hsv, 0, this.hsv, 0, 3);
        color = Color.HSVToColor(this.hsv);
    }

    public double sqDist(float x, float y) {
        double dx = this.x - x;
        double dy = this.y - y;
        return dx * dx + dy * dy;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float[] getHsv() {
        return hsv;
    }

    public int getColor() {
        return color;
    }
}
