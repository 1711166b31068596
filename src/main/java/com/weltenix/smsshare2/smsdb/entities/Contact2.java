/*
 * Holds one conversation participant's name, address, lookup key and photo, and can be passed
 * between components as a Parcelable. loadPhoto fetches the photo from photoUri and can keep it in
 * the photo field. Once a photo is kept, loadPhoto hands out copies of it, so callers may recycle
 * what they receive, while recyclePhoto frees the kept one. getTitle and getLabel pick display
 * text from name and address, and getTitle is steered by the titlesMode preference. writeToParcel
 * and the Parcel constructor must read and write fields in the same order.
 */
package com.weltenix.smsshare2.smsdb.entities;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.squareup.picasso.Picasso;

public class Contact2 implements Parcelable {


    public String name;
    public String address;
    public String photoUri;

    public Bitmap photo;
    public String lookupKey;

    public void recyclePhoto() {
        if (photo != null && !photo.isRecycled()) {
            photo.recycle();
        }
    }

    /**
     * Returns null when photoUri is empty or loading fails. A freshly loaded bitmap is returned as
     * is. With doCaching it is also the object stored in photo, so recycling the returned bitmap
     * makes the next call load it again.
     */
    public Bitmap loadPhoto(boolean doCaching) {
        if (photo == null || photo.isRecycled()) {
            Bitmap newBitmap = null;

            if (!TextUtils.isEmpty(photoUri)) {
                try {
                    // Picasso's get() loads synchronously and blocks the calling thread until the
                    // image arrives or fails.
                    newBitmap = Picasso.get()
                            .load(photoUri)
                            .get();

                    if (doCaching) {
                        photo = newBitmap;
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    return null;
                }
            } else {
                return null;
            }

            return newBitmap;
        } else  {
            // A copy is returned so the caller can recycle its bitmap without destroying the kept
            // photo.
            return photo.copy(photo.getConfig(), photo.isMutable());
        }
    }


    public String getTitle() {
        // Mode 3 combines both fields, for example name "Ann" and address "555" give "Ann (555)".
        // With no address, name is returned; with no name, address is returned.
        switch (PreferencesHelper.getInstance().titlesMode) {
            case 3:
                if (!TextUtils.isEmpty(address)) {
                    if (!TextUtils.isEmpty(name)) {
                        return name + " (" + address + ")";
                    }
                    return address;
                }
                return name;
            case 2:
                return address;
            case 1:
                return name;
            case 0:
                // Mode 0 breaks out to the fallback below: name if it is non-empty, otherwise
                // address.
                break;
            // Any mode outside 0 to 3 yields an empty title.
            default:
                return "";
        }
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return address;
    }


    public String getShortLabel() {
        return getLabel(false);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getLabel(boolean maxSpace) {
        if (maxSpace) return getTitle();

        if (TextUtils.isEmpty(name)) {
            return address;
        }
        return name;
    }

    @Override
    public int hashCode() {
        // lookupKey must be set before hashing, or this throws NullPointerException; the
        // no-argument constructor leaves it null.
        return lookupKey.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeString(this.lookupKey);
        dest.writeString(this.photoUri);
        // A recycled bitmap cannot be parceled, so it is dropped here and the receiver gets a null
        // photo.
        if (this.photo != null && this.photo.isRecycled()) {
            this.photo = null;
        }

        dest.writeParcelable(this.photo, flags);
    }

    public Contact2(String lookupKey, String name) {
        this.name = name;
        this.lookupKey = lookupKey;
    }

    public Contact2(Parcel in) {
        this.name = in.readString();
        this.address = in.readString();
        this.lookupKey = in.readString();
        this.photoUri = in.readString();
        this.photo = in.readParcelable(Bitmap.class.getClassLoader());
    }

    public static final Creator<Contact2> CREATOR = new Creator<Contact2>() {
        @Override
        public Contact2 createFromParcel(Parcel source) {
            return new Contact2(source);
        }

        @Override
        public Contact2[] newArray(int size) {
            return new Contact2[size];
        }
    };

    public Contact2() {

    }
}
