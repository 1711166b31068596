/*
 * Exposes the styleable attribute arrays of R together with the index constants that point into
 * them, for reading custom view attributes from a TypedArray.
 */
package app.resources;

import com.weltenix.smsshare2.R;

/**
 * Styleable attribute arrays and their indices, aliases of the generated R.
 */
public final class Styleable {
    /**
     * Array fields refer to the same array object as R, not a copy; each Name_attribute int is the
     * position of that attribute inside its array and is valid only on a TypedArray obtained with
     * that same array.
     */
    public static final int[] AnimDialogBack = R.styleable.AnimDialogBack;
    public static final int AnimDialogBack_margin_top_percent = R.styleable.AnimDialogBack_margin_top_percent;
    public static final int AnimDialogBack_padding_top_percent = R.styleable.AnimDialogBack_padding_top_percent;
    public static final int[] AudioWaveView = R.styleable.AudioWaveView;
    public static final int AudioWaveView_line_color = R.styleable.AudioWaveView_line_color;
    public static final int[] CustomFontTextView = R.styleable.CustomFontTextView;
    public static final int CustomFontTextView_allowHTML = R.styleable.CustomFontTextView_allowHTML;
    public static final int CustomFontTextView_fontPath = R.styleable.CustomFontTextView_fontPath;
    public static final int CustomFontTextView_underLine = R.styleable.CustomFontTextView_underLine;
}
