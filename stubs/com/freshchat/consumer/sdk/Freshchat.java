// Stand-in for Freshchat (com.freshchat.consumer.sdk, not served): the support chat is not started.
package com.freshchat.consumer.sdk;

import android.content.Context;

public class Freshchat {
    private static final Freshchat instance = new Freshchat();

    public static Freshchat getInstance(Context context) {
        return instance;
    }

    public static void setImageLoader(FreshchatImageLoader imageLoader) {
    }

    public void init(FreshchatConfig config) {
    }

    public void setNotificationConfig(FreshchatNotificationConfig config) {
    }
}
