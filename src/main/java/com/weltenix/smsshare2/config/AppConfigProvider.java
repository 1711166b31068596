/*
 * Hooks an application reads from its configuration: a step to extend the Picasso builder, the
 * external storage folder name, setup and teardown calls taking a Context, and identifiers for the
 * in-app support services.
 */
package com.weltenix.smsshare2.config;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * The set-up that App takes from AppComponent.getConfig().
 */
public interface AppConfigProvider {
    void configurePicasso(Picasso.Builder builder, Context context);

    String getStorageFolderName();

    void initialize(Context context);

    void release(Context context);

    String getZendeskUrl();

    String getZendeskAppId();

    String getZendeskClientId();

    String getFreshchatAppId();

    String getFreshchatAppKey();
}
