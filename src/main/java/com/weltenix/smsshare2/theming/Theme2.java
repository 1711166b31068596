package com.weltenix.smsshare2.theming;

import android.graphics.Bitmap;

/**
 * A theme as ThemeCodec stores it in a .gtheme2 file. Every field but themeName, preview and
 * fileSize has the name of a PreferencesHelper field, so MiscUtils.FieldCopier copies the theme
 * to and from the preferences.
 */
public class Theme2 {
    public String themeName;
    public Bitmap preview;
    // Size of the file it was read from; not stored.
    public transient long fileSize;

    public int headerColor;
    public int backgroundColor;
    public Bitmap backgroundImage;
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
}
