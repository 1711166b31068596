// Stand-in for OnColorSelectedListener (com.flask.colorpicker, QuadFlask colorpicker, not served): told of
// the colour the picker holds when the touch ends.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
