package com.weltenix.smsshare2.widgets.colorpatterndialog;

import android.graphics.Bitmap;

/**
 * Callbacks go to the parent fragment; here debounceToken is always 0.
 */
public interface ColorPatternSelectedListener {
    void onColorChanged(int color, int debounceToken);
    void onColorPreview(int color, int debounceToken);
    void onPatternImageSet(Bitmap pattern, int debounceToken);

}
