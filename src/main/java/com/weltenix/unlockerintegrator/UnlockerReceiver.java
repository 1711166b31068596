/*
 * Answers two broadcast actions: a request for this device's Android ID, which goes back through
 * the ResultReceiver carried in the intent, and a notice that the app was unlocked, which is
 * passed on to the manager's listener.
 */
package com.weltenix.unlockerintegrator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

public class UnlockerReceiver extends BroadcastReceiver {
    public UnlockerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("unlocker_debug", "UnlockerReceiver res");

        // Any action other than these two cases is ignored.
        switch(intent.getAction()) {
            case "com.weltenix.unlocker.GET_ID":
                ResultReceiver resultReceiver = intent.getParcelableExtra("result");
                Bundle data = new Bundle();
                data.putString("id", UnlockerUtils.getAndroidId(context));
                // The sender reads result code 0 and the id key, and the ID may be an empty string
                // when it cannot be read.
                resultReceiver.send(0, data);
            break;

            case "com.weltenix.unlocker.APP_UNLOCKED":
                // Both checks are needed, because the manager may not be initialized in this
                // process and no listener may have been set.
                if (UnlockerManager.isInitialized() && UnlockerManager.getInstance().listener != null)
                    UnlockerManager.getInstance().listener.onReady();
            break;
        }
    }
}
