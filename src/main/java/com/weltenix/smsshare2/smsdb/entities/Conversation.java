/*
 * Models one message thread: count, snippet and body text, date, title, address and the
 * participating contacts, plus an avatar bitmap. Display text comes from title when set, otherwise
 * from the contacts' labels. Equality and hashing use only address. Avatars come from two paths.
 * createCollage composes a circular image from up to three contact photos. loadAvatar fetches the
 * avatarSource thumbnail on a background task, stores it in avatar and then runs every queued
 * callback. Parceling carries the text fields, date and contacts, but not avatar, avatarSource or
 * the pending callbacks.
 */
package com.weltenix.smsshare2.smsdb.entities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import app.resources.StringIds;

import com.weltenix.smsshare2.smsdb.ContactPhoto;
import com.weltenix.smsshare2.util.BitmapUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Conversation implements Parcelable {

    public int count;
    public String snippet;
    public String body;
    public Date date;
    public String title;
    public String address;
    public List<Contact2> contacts;

    public Bitmap avatar;
    public ContactPhoto avatarSource;

    public void releaseAvatars() {
        for (Contact2 contact : contacts) {
            if (contact != null) {
                contact.recyclePhoto();
            }
        }
    }

    /**
     * Calls loadPhoto(true) for each non-null contact, so each photo is kept on its contact; every
     * load blocks the calling thread.
     */
    public void loadAvatars() {
        if (contacts != null) {
            for (Contact2 contact : contacts) {
                if (contact != null) {
                    contact.loadPhoto(true);
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds a circular avatar. With one or two contacts, or when the second or third photo is
     * missing, it uses only the first photo. With three or more, the first photo fills the left
     * half, the second the top right quarter and the third the bottom right quarter. Returns null
     * when there are no contacts or the first photo is missing. The output has the size of the
     * first photo.
     */
    public Bitmap createCollage() {
        if (contacts != null && contacts.size() > 0) {
            // loadPhoto(false) returns either a copy of a kept photo or a fresh uncached bitmap,
            // so recycling these below leaves each contact's kept photo intact.
            Bitmap bmp1 = contacts.get(0).loadPhoto(false);

            if (contacts.size() < 3) {
                // bmp1 may be null here; it is passed on unchanged.
                return BitmapUtils.getCircularBitmap(bmp1, true);
            }

            Bitmap bmp2 = contacts.get(1).loadPhoto(false);
            Bitmap bmp3 = contacts.get(2).loadPhoto(false);
            if (bmp1 == null || bmp2 == null || bmp3 == null) {
                return BitmapUtils.getCircularBitmap(bmp1, true);
            }

            Bitmap output = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            {
                // Clip circle
                final Path path = new Path();
                // Radius is half the shorter side. For example, a 200x160 output gives centre
                // (100,80) and radius 80.
                path.addCircle((canvas.getWidth() / 2), (canvas.getHeight() / 2),
                        Math.min(canvas.getWidth() / 2, canvas.getHeight() / 2),
                        Path.Direction.CCW);

                canvas.clipPath(path);
            }

            // Draw central picture

            Rect src = new Rect(
                    (int) (bmp1.getWidth() * 0.25F),
                    0,
                    (int) (bmp1.getWidth() * 0.75F),
                    bmp1.getHeight()
            );

            // The source is the middle half of the first photo's width, drawn into the left half
            // of the output. A 200-wide photo gives source x 50..150, drawn into output x 0..100
            // at full height.
            RectF dest = new RectF(
                    0,
                    0,
                    canvas.getWidth()/2F,
                    canvas.getHeight()
            );

            canvas.drawBitmap(bmp1, src, dest, null);

            // These bitmaps are not shared with the contacts, so they are freed as soon as they
            // have been drawn.
            bmp1.recycle();

            // Top right
            Rect src2 = new Rect(0, 0, bmp2.getWidth(), bmp2.getHeight());
            // The whole second photo is scaled into the top-right quarter. The third photo then
            // fills the bottom-right quarter, starting at dest2's left and bottom edges.
            RectF dest2 = new RectF(dest.right, 0, canvas.getWidth(), canvas.getHeight()/2F);
            canvas.drawBitmap(bmp2, src2, dest2, null);

            bmp2.recycle();

            Rect src3 = new Rect(0, 0, bmp3.getWidth(), bmp3.getHeight());
            RectF dest3 = new RectF(dest2.left, dest2.bottom, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(bmp3, src3, dest3, null);

            bmp3.recycle();

            return output;
        }

        return null;
    }


    @Override
    public boolean equals(Object obj) {
        // Matches hashCode by comparing only address, so two conversations with the same address
        // are treated as one in hash collections. A null address throws here.
        return obj instanceof Conversation && ((Conversation) obj).address.equals(this.address);
    }

    public String getDisplayTitle(Context context) {
        if (!TextUtils.isEmpty(this.title)) return this.title;

        // With no title: zero contacts give "", and one contact gives its short label. Several
        // contacts give the first contact with a non-empty name, or else the first contact's
        // address, followed by the number of other contacts, for example 2 when there are three
        // contacts.
        if (contacts.size() == 0) {
            return "";
        }

        if (contacts.size() == 1) {
            return contacts.get(0).getShortLabel();
        }

        String contactName = null;
        for (Contact2 c : contacts) {
            if (!TextUtils.isEmpty(c.name)) {
                contactName = c.name;
                break;
            }
        }

        if (contactName == null) contactName = contacts.get(0).address;



        return context.getString(StringIds.group_conversation,
                contactName, contacts.size() - 1);
    }

    public Conversation() {
        contacts = new ArrayList<Contact2>();
    }

    public String getNames() {
        return getContactNames(false);
    }

    public String getContactNames(boolean fullTitle) {
        if (!TextUtils.isEmpty(title)) return title;
        // A non-empty title wins. Otherwise each contact's label is joined with ", ", and
        // fullTitle chooses each contact's getTitle over its name-or-address label. An empty
        // contact list gives an empty string.
        String[] names = new String[contacts.size()];
        int index = 0;
        for (Contact2 contact : contacts) {
            String name = contact.getLabel(fullTitle);

            names[index++] = name;
        }

        return TextUtils.join(", ", names);
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }


    /**
     * These two fields merge overlapping loadAvatar calls into one background load; both are
     * guarded by the method's lock.
     */
    private List<Runnable> pendingCallbacks = new ArrayList<Runnable>();
    private boolean loadingAvatar = false;

    @SuppressLint("StaticFieldLeak")
    public synchronized void loadAvatar(final Context context, Runnable callback) {
        // Without a source there is nothing to load, so the callback runs at once.
        if (avatarSource == null) {
            callback.run();
            return;
        }
        // The callback is queued before the loading check, so a call made while a load is running
        // is still served when that load finishes.
        pendingCallbacks.add(callback);
        if (loadingAvatar) return;
        loadingAvatar = true;
        AsyncTask<Void, Void, Bitmap> loadTask = new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... voids) {
                try {
                    return avatarSource.getThumbnail();
                } catch (Exception ex) {
                    // A failed thumbnail load leaves avatar null, but the queued callbacks still
                    // run.
                    Log.e("giltest", Log.getStackTraceString(ex));
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // onPostExecute runs on the main thread. Callbacks are cleared after they run so
                // each runs once, and resetting loadingAvatar lets a later call load again.
                avatar = bitmap;
                for (Runnable r : pendingCallbacks) {
                    r.run();
                }

                pendingCallbacks.clear();
                loadingAvatar = false;
            }
        };

        loadTask.execute();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.address);
        dest.writeInt(this.count);
        dest.writeString(this.snippet);
        if(this.date == null) {
            // -1 marks a missing date; the reader treats any negative value as null.
            dest.writeLong(-1);
        } else {
            dest.writeLong(this.date.getTime());
        }
        dest.writeString(this.title);
        dest.writeString(this.body);
        // The write order must match the Parcel constructor. Contacts are written with
        // Contact2.writeToParcel, photos included.
        dest.writeTypedList(this.contacts);
    }

    protected Conversation(Parcel in) {
        this.address = in.readString();
        this.count = in.readInt();
        this.snippet = in.readString();
        long tmpDate = in.readLong();
        if(tmpDate >= 0) {
            this.date = new Date(tmpDate);
        }
        this.title = in.readString();
        this.body = in.readString();
        // avatar and avatarSource are not restored and stay null after unparceling.
        this.contacts = in.createTypedArrayList(Contact2.CREATOR);
    }

    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel source) {
            return new Conversation(source);
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };
}
