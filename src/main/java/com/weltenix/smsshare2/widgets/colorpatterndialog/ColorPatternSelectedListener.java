package com.weltenix.smsshare2.widgets.colorpatterndialog;

import android.graphics.Bitmap;

/**
 * Callbacks go to the parent fragment; from the dialog's own tabs requestCode is always 0, and
 * the dialog passes its listener the request code it was shown with.
 */
public interface ColorPatternSelectedListener {
    void onColorChanged(int color, int requestCode);
    void onPatternSelected(int resId, int requestCode);
    void onPatternImageSet(Bitmap pattern, int requestCode);

}
