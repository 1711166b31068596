/*
 * Stores a Bundle as a JSON string through one Gson instance built per converter, and parses that
 * JSON back into a Bundle when an entity is loaded.
 */
package com.weltenix.smsshare2.smsdb.database.converters;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.objectbox.converter.PropertyConverter;

public class BundleConverter implements PropertyConverter<Bundle, String> {

    private final Gson mGson;

    public BundleConverter() {
        GsonBuilder builder = new GsonBuilder();
        // The factory must be registered before create(), because a built Gson instance cannot
        // take new adapters afterwards.
        builder.registerTypeAdapterFactory(new BundleTypeAdapterFactory());
        mGson = builder.create();
    }

    @Override
    public Bundle convertToEntityProperty(String databaseValue) {
        return mGson.fromJson(databaseValue, Bundle.class);
    }

    @Override
    public String convertToDatabaseValue(Bundle entityProperty) {
        return mGson.toJson(entityProperty);
    }
}
