// Stand-in for the phone's Telephony (mms-sms, sms, mms) and Contacts (com.android.contacts) providers: SQLite tables with the columns SmsMmsFetcher reads.
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

/**
 * Serves all four authorities from one database file, so one instance registered under
 * AUTHORITIES and one instance per authority see the same rows. insert stores the values as given
 * (no thread is made or updated for a message); where the uri names a row (sms/5, mms/5/addr,
 * phone_lookup/NUMBER) that value goes into the matching column.
 */
public class PhoneDataProvider extends ContentProvider {

    public static final String AUTHORITIES = "mms-sms;sms;mms;com.android.contacts";

    private static final String[] TABLES = {
            "threads (_id INTEGER PRIMARY KEY, date INTEGER, message_count INTEGER, recipient_ids TEXT, snippet TEXT)",
            "canonical_addresses (_id INTEGER PRIMARY KEY, address TEXT)",
            "sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, body TEXT, subject TEXT, date INTEGER,"
                    + " type INTEGER DEFAULT 1, status INTEGER DEFAULT -1)",
            "pdu (_id INTEGER PRIMARY KEY, thread_id INTEGER, date INTEGER, msg_box INTEGER DEFAULT 1, sub TEXT)",
            "part (_id INTEGER PRIMARY KEY, mid INTEGER, seq INTEGER DEFAULT 0, ct TEXT, name TEXT, cl TEXT, text TEXT, _data TEXT)",
            "addr (_id INTEGER PRIMARY KEY, msg_id INTEGER, address TEXT, type INTEGER)",
            "phone_lookup (_id INTEGER PRIMARY KEY, number TEXT, display_name TEXT, lookup TEXT, photo_thumb_uri TEXT)",
            "profile (_id INTEGER PRIMARY KEY, display_name TEXT, photo_thumb_uri TEXT,"
                    + " mimetype TEXT DEFAULT 'vnd.android.cursor.item/phone_v2', data1 TEXT)",
    };

    // per matcher code: table, column named by the uri, index of the path segment holding its value
    private static final String[][] TARGETS = {
            {"threads", null}, {"canonical_addresses", null},
            {"sms", null}, {"sms", "_id", "0"},
            {"pdu", null}, {"pdu", "_id", "0"},
            {"part", null}, {"part", "_id", "1"}, {"addr", "msg_id", "0"},
            {"phone_lookup", null}, {"phone_lookup", "number", "1"},
            {"profile", null}, {"profile", null},
    };

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("mms-sms", "conversations", 0);
        MATCHER.addURI("mms-sms", "canonical-addresses", 1);
        MATCHER.addURI("sms", null, 2);
        MATCHER.addURI("sms", "#", 3);
        MATCHER.addURI("mms", null, 4);
        MATCHER.addURI("mms", "#", 5);
        MATCHER.addURI("mms", "part", 6);
        MATCHER.addURI("mms", "part/#", 7);
        MATCHER.addURI("mms", "#/addr", 8);
        MATCHER.addURI("com.android.contacts", "phone_lookup", 9);
        MATCHER.addURI("com.android.contacts", "phone_lookup/*", 10);
        MATCHER.addURI("com.android.contacts", "profile", 11);
        MATCHER.addURI("com.android.contacts", "profile/data", 12);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "phone-data-stub.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : TABLES) {
                    db.execSQL("CREATE TABLE " + table);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private String[] target(Uri uri) {
        int code = MATCHER.match(uri);
        if (code < 0) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return TARGETS[code];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] target = target(uri);
        if (target[1] != null) {
            selection = DatabaseUtils.concatenateWhere(selection, target[1] + " = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                    new String[]{uri.getPathSegments().get(Integer.parseInt(target[2]))});
        }
        return helper.getReadableDatabase().query(target[0], projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] target = target(uri);
        values = new ContentValues(values);
        if (target[1] != null) {
            values.put(target[1], uri.getPathSegments().get(Integer.parseInt(target[2])));
        }
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insertOrThrow(target[0], null, values));
    }

    /**
     * Opens the file named in the row's _data column (MMS parts).
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return openFileHelper(uri, mode);
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub; the real Telephony and Contacts providers report a MIME type
        // for the uris they serve.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is deleted and 0 is returned, unlike the real providers, which delete the
        // matching rows and return how many there were.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing is changed and 0 is returned, unlike the real providers, which update the
        // matching rows and return their count.
        return 0;
    }
}
