package com.weltenix.smsshare2.imagecache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawable kept in ImageCache. The same instance may be shown by several views at once,
 * so nobody recycles its bitmap; it is freed once no cache entry or view refers to it.
 */
public class CachedBitmapDrawable extends BitmapDrawable {

    public CachedBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
