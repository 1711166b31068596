// Stand-in for FreshchatImageLoader (com.freshchat.consumer.sdk, not served): the app's image loader interface.
package com.freshchat.consumer.sdk;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface FreshchatImageLoader {
    void fetch(FreshchatImageLoaderRequest request);

    Bitmap get(FreshchatImageLoaderRequest request);

    void load(FreshchatImageLoaderRequest request, ImageView imageView);
}
