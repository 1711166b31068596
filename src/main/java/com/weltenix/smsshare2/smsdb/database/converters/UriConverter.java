/*
 * Maps a Uri column to and from text: Uri.toString on write, Uri.parse on read.
 */
package com.weltenix.smsshare2.smsdb.database.converters;

import android.net.Uri;

import io.objectbox.converter.PropertyConverter;

/**
 * ObjectBox converter that stores a Uri as its string form.
 */
public class UriConverter implements PropertyConverter<Uri, String> {

    @Override
    public Uri convertToEntityProperty(String databaseValue) {
        // A null column reads back as a null Uri rather than being parsed.
        return databaseValue == null ? null : Uri.parse(databaseValue);
    }

    @Override
    public String convertToDatabaseValue(Uri entityProperty) {
        return entityProperty.toString();
    }
}
