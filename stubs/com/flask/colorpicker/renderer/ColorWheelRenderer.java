// Stand-in for ColorWheelRenderer (com.flask.colorpicker.renderer, QuadFlask colorpicker, not served): draws
// a colour wheel and keeps the dots it drew.
package com.flask.colorpicker.renderer;

import com.flask.colorpicker.ColorCircle;

import java.util.List;

public interface ColorWheelRenderer {
    float GAP_PERCENTAGE = 0.025f;

    void draw();

    ColorWheelRenderOption getRenderOption();

    void initWith(ColorWheelRenderOption colorWheelRenderOption);

    List<ColorCircle> getColorCircleList();
}
