package com.weltenix.smsshare2.theming;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.weltenix.smsshare2.util.MiscUtils;

import java.io.Serializable;

/**
 * The older theme file: a Java-serialised object, images as encoded bytes. ThemeManager reads it
 * for files whose extension is not gtheme2.
 */
public class Theme implements Serializable {
    private static final long serialVersionUID = 1L;

    public String themeName;
    public byte[] preview;
    public transient long fileSize;

    public int headerColor;
    public int backgroundColor;
    public byte[] backgroundImage;
    public int backgroundImageResId;

    public int sentBackColor;
    public int sentTitleColor;
    public int sentContentColor;

    public int resBackColor;
    public int resTitleColor;
    public int resContentColor;

    public String fontPath;
    public int textSize;
    public int iconsSize;
    public boolean showIcons;
    public boolean showDatesWithMessages;

    public Theme2 toTheme2() {
        Theme2 theme = new Theme2();
        // The byte[] images do not fit the Bitmap fields and are decoded below.
        MiscUtils.FieldCopier.copyFields(this, theme);
        theme.preview = decode(preview);
        theme.backgroundImage = decode(backgroundImage);
        return theme;
    }

    private static Bitmap decode(byte[] bytes) {
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
