/*
 * Maps a wheel type to its renderer: CIRCLE gets the library's simple renderer, FLOWER gets
 * PatternColorWheelRenderer, and any other value throws IllegalArgumentException.
 */
package com.weltenix.smsshare2.widgets.colorpatterndialog;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.renderer.ColorWheelRenderer;
import com.flask.colorpicker.renderer.SimpleColorWheelRenderer;

public class ColorWheelRendererFactory {

    public static ColorWheelRenderer createWheelRenderer(ColorPickerView.WHEEL_TYPE type) {
        // A null type throws NullPointerException here, because switching on a null enum does.
        switch (type) {
            case CIRCLE: return new SimpleColorWheelRenderer();
            case FLOWER: return new PatternColorWheelRenderer();
            default:
                throw new IllegalArgumentException("wrong WHEEL_TYPE");
        }
    }

}
