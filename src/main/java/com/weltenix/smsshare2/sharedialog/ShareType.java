package com.weltenix.smsshare2.sharedialog;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.weltenix.smsshare2.sharer.ShareTypeName;

/**
 * One entry of the format list. typeName is what the user picked; format decides the sharer in
 * ShareExporter (formats without a sharer of their own, TEXT and ZIP, are written as text).
 */
public class ShareType {
    public final ShareTypeName typeName;
    public final ShareTypeName format;
    @StringRes
    public final int title;
    @DrawableRes
    public final int icon;

    public ShareType(ShareTypeName typeName, ShareTypeName format, @StringRes int title, @DrawableRes int icon) {
        this.typeName = typeName;
        this.format = format;
        this.title = title;
        this.icon = icon;
    }
}
