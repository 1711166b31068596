/*
 * Chained setters all write into one Bundle, and build() returns that same Bundle, so puts made
 * after build() still change it and a repeated key overwrites the earlier value.
 */
package com.weltenix.smsshare2.util;

import android.os.Bundle;

/**
 * Builds the parameter Bundle of an analytics event.
 */
public class EventParams {
    private final Bundle bundle = new Bundle();

    public EventParams putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public EventParams putInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public EventParams putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    public Bundle build() {
        return bundle;
    }
}
