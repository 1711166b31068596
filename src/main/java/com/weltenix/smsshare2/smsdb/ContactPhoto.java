/*
 * Parcelable base for contact photos, whose subclasses supply a Bitmap thumbnail.
 */
package com.weltenix.smsshare2.smsdb;

import android.graphics.Bitmap;
import android.os.Parcelable;

public abstract class ContactPhoto implements Parcelable {
    public abstract Bitmap getThumbnail();
}
