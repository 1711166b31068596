// Stand-in for ColorPickerView (com.flask.colorpicker, QuadFlask colorpicker, not served): only its wheel
// types are used here; the picker view itself is the app's MyColorPickerView.
package com.flask.colorpicker;

public class ColorPickerView {
    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }
}
