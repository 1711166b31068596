/*
 * Writes contact, conversation, SMS and MMS rows through the content resolver into
 * PhoneDataProvider, using the URIs and column names the app reads, and offers view helpers the
 * tests use to read what a screen shows. The constructor registers the provider under its
 * authority, so a PhoneData must exist before any row is inserted. thread takes the numbers of its
 * recipients and stores their canonical-address ids, and mms keeps each file part's bytes in a
 * cache file whose path goes into the part row.
 */
package com.weltenix.smsshare2;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.telephony.PhoneDataProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Fills the stand-in phone provider with rows, as a phone would hold them. */
public class PhoneData {
    public final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * Building the provider with an authority registers it with Robolectric's resolver, so the
     * inserts below reach it.
     */
    public PhoneData() {
        ProviderInfo info = new ProviderInfo();
        info.authority = PhoneDataProvider.AUTHORITIES;
        Robolectric.buildContentProvider(PhoneDataProvider.class).create(info);
    }

    /**
     * Takes alternating column names and values; only Long, Integer and String values fit, since
     * any other type fails the String cast, and an odd number of arguments throws. It returns the
     * new row id parsed from the URI the provider gives back.
     */
    private long insert(String uri, Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof Long) v.put((String) pairs[i], (Long) value);
            else if (value instanceof Integer) v.put((String) pairs[i], (Integer) value);
            else v.put((String) pairs[i], (String) value);
        }
        return ContentUris.parseId(resolver.insert(Uri.parse(uri), v));
    }

    public void contact(String number, String name) {
        // The lookup key is "key" followed by the number, which the fetcher test checks for.
        insert("content://com.android.contacts/phone_lookup", "number", number, "display_name", name, "lookup", "key" + number);
    }

    /** A thread with one recipient per number. */
    public void thread(int id, long date, String snippet, int count, String... numbers) {
        // Each number becomes a canonical-address row and its id is appended, space-separated, to
        // recipient_ids; for example, two numbers given ids 5 and 6 yield "5 6".
        StringBuilder ids = new StringBuilder();
        for (String n : numbers) {
            ids.append(ids.length() > 0 ? " " : "").append(insert("content://mms-sms/canonical-addresses", "address", n));
        }
        // The thread's date is stored as given, in milliseconds, while mms stores its message date
        // in seconds.
        insert("content://mms-sms/conversations", "_id", id, "date", date, "message_count", count, "recipient_ids", ids.toString(), "snippet", snippet);
    }

    /** type 1 = received, 2 = sent. */
    public void sms(int thread, String number, String body, long date, int type) {
        insert("content://sms", "thread_id", thread, "address", number, "body", body, "date", date, "type", type);
    }

    /** A received MMS with a text part and one file part holding the given bytes; gives its id. */
    public long mms(int thread, String from, String text, long date, String fileName, String contentType, byte[] data) throws IOException {
        // The MMS date is stored in seconds, so date / 1000 drops the milliseconds: 2000500
        // becomes 2000.
        long id = insert("content://mms", "thread_id", thread, "date", date / 1000, "msg_box", 1);
        insert("content://mms/" + id + "/addr", "address", from, "type", 137);
        // Part seq 0 carries the message text inline and seq 1 the file, whose bytes go to a cache
        // file named after the message id, so two messages with the same file name do not
        // overwrite each other's data.
        insert("content://mms/part", "mid", id, "seq", 0, "ct", "text/plain", "text", text);
        File file = new File(context.getCacheDir(), "part" + id + "_" + fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        insert("content://mms/part", "mid", id, "seq", 1, "ct", contentType, "name", fileName, "_data", file.getAbsolutePath());
        return id;
    }

    /** Runs the main looper until background work has reported back. */
    public static void idle() throws InterruptedException {
        // Forty rounds of a 25 ms sleep followed by a main-looper idle give background threads
        // about a second to post back; longer work is not waited for.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The views of the given type under root, in layout order, root included. */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root is checked before its children, which gives depth-first pre-order.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The texts a user sees under root: shown, non-empty text views. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : find(root, TextView.class)) {
            // isShown leaves out views that are hidden themselves or through any parent, and empty
            // texts are skipped as well.
            if (view.isShown() && view.getText().length() > 0) texts.add(view.getText().toString());
        }
        return texts;
    }
}
