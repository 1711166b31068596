package com.weltenix.smsshare2.imagecache;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view that attachment previews draw their CachedBitmapDrawable into.
 */
public class CachedImageView extends ImageView {

    public CachedImageView(Context context) {
        super(context);
    }

    public CachedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
