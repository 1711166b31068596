// Stand-in for ColorWheelRenderOption (com.flask.colorpicker.renderer, QuadFlask colorpicker, not served):
// what a wheel renderer draws with: layers, radii, alpha, lightness and the target canvas.
package com.flask.colorpicker.renderer;

import android.graphics.Canvas;

public class ColorWheelRenderOption {
    public int density;
    public float maxRadius;
    public float cSize;
    public float strokeWidth;
    public float alpha;
    public float lightness;
    public Canvas targetCanvas;
}
