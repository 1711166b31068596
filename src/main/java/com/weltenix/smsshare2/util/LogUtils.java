package com.weltenix.smsshare2.util;

import android.database.Cursor;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

/**
 * Sends log messages through SLF4J with a fixed prefix, writes error stack traces to logcat and
 * reports errors to Crashlytics. Info and warning messages appear only when the static
 * debugEnabled flag or a per-call override is set. Errors are always logged. cursorToJsonString
 * turns the cursor's current row into JSON text for log output.
 */
public class LogUtils {

    /**
     * This is a global switch shared by every caller. When it is false, logInfo and logWarning
     * print nothing.
     */
    public static boolean debugEnabled = false;

    private static JSONObject cursorToJson(Cursor c) {
        int ncol = c.getColumnCount();
        JSONObject jsonObject = new JSONObject();
        for (int i = 0; i < ncol; i++) {
            String key = c.getColumnName(i);
            // Columns with no name are skipped, because a JSON key can't be null.
            if (key == null)
                continue;
            try {
                // The value is read with the getter that matches the column's stored type. A
                // column whose put throws JSONException, such as a NaN double, is dropped, and the
                // rest of the row is kept.
                switch (c.getType(i)) {
                    case Cursor.FIELD_TYPE_NULL:
                        jsonObject.put(key, null);
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        jsonObject.put(key, c.getString(i));
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        jsonObject.put(key, c.getLong(i));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        jsonObject.put(key, c.getDouble(i));
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        jsonObject.put(key, c.getBlob(i).toString());
                        break;
                }

            } catch (JSONException ignored) {
            }
        }

        return jsonObject;
    }

    public static String cursorToJsonString(Cursor c) {
        return cursorToJson(c).toString();
    }

    public static void logError(Class cls, Exception e) {
        // logErrorDetail already logs the error, writes a stack trace and reports a wrapped copy.
        // This method then reports the original exception and writes its stack trace to logcat a
        // second time.
        logErrorDetail(cls, e.getMessage(), e);
        Crashlytics.logException(e);
        Log.e(">>>>>>>>>>>", Log.getStackTraceString(e));
    }
    
    public static void logErrorDetail(Class cls, String error, Exception e) {
        if (e!= null)
            LoggerFactory.getLogger(cls).error("2.0.9.5 " + error, e);
        else LoggerFactory.getLogger(cls).error("2.0.9.5 " + error );
        // A null exception is allowed here. The stack trace is then empty, and Crashlytics gets an
        // exception with no cause.
        Log.e(">>>>>>>>>>>", Log.getStackTraceString(e));
        Crashlytics.logException(new Exception(error, e));
    }
    
    public static void logInfo(Class cls, String msg) {
        logInfoIf(cls, msg, false);
    }

    public static void logInfoIf(Class cls, String msg, boolean overrideSetting) {
        // overrideSetting lets a single message through even when debugEnabled is false.
        if (debugEnabled || overrideSetting) {
            LoggerFactory.getLogger(cls).info("2.0.9.5 " + msg);
        }

    }

    public static void logWarning(Class cls, String msg) {
        logWarningIf(cls, msg, false);
    }

    public static void logWarningIf(Class cls, String msg, boolean overrideSetting) {
        if (debugEnabled || overrideSetting) {
            LoggerFactory.getLogger(cls).warn("2.0.9.5 " + msg);
        }
    }



}
