package com.weltenix.smsshare2.imagecache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide memory cache of decoded attachment previews, keyed by the caller's string (for
 * example "uri,width,height"). It holds at most an eighth of the heap; the least recently used
 * entries are dropped first.
 */
public class ImageCache {

    private static ImageCache instance;

    private final LruCache<String, CachedBitmapDrawable> cache;

    private ImageCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, CachedBitmapDrawable>(maxKb) {
            @Override
            protected int sizeOf(String key, CachedBitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                return bitmap == null ? 1 : Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Returns null when the key is unknown or its bitmap was recycled meanwhile.
     */
    public CachedBitmapDrawable get(String key) {
        CachedBitmapDrawable drawable = cache.get(key);
        if (drawable != null && (drawable.getBitmap() == null || drawable.getBitmap().isRecycled())) {
            cache.remove(key);
            return null;
        }
        return drawable;
    }

    public void put(String key, CachedBitmapDrawable drawable) {
        cache.put(key, drawable);
    }
}
