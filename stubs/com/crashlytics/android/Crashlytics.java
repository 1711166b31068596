// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics, not served): nothing is uploaded;
// logged exceptions go to Logcat only.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {
    private static final Crashlytics instance = new Crashlytics();

    public static Crashlytics getInstance() {
        return instance;
    }

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "logException", throwable);
    }

    public static void setUserIdentifier(String identifier) {
    }

    public static class Builder {
        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return instance;
        }
    }
}
