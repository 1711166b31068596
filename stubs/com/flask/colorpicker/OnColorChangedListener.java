// Stand-in for OnColorChangedListener (com.flask.colorpicker, QuadFlask colorpicker, not served): told of
// every colour the picker passes through while it is touched.
package com.flask.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int selectedColor);
}
