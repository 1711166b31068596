/*
 * Stores a Bitmap as a byte array in the database and turns it back on load; both directions
 * delegate entirely to BitmapUtils, so its encoding decides the stored format.
 */
package com.weltenix.smsshare2.smsdb.database.converters;

import android.graphics.Bitmap;

import com.weltenix.smsshare2.util.BitmapUtils;

import io.objectbox.converter.PropertyConverter;

public class BitmapConverter implements PropertyConverter<Bitmap, byte[]> {

    @Override
    public Bitmap convertToEntityProperty(byte[] databaseValue) {
        return BitmapUtils.toBitmap(databaseValue);
    }

    @Override
    public byte[] convertToDatabaseValue(Bitmap entityProperty) {
        return BitmapUtils.toByteArray(entityProperty);
    }
}
