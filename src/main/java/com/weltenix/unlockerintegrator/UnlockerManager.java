/*
 * Keeps one process-wide instance that asks a remote endpoint whether this app may run and whether
 * it is unlocked on this device, and caches both answers. init must be called before getInstance
 * returns anything but null. fetchClientData sends the country, package name and Android ID as
 * query parameters, then on the main thread stores the flags and runs the caller's success or
 * failure callback. UnlockerReceiver reads the listener field and calls onReady when the unlock
 * broadcast arrives, and showDialog puts up the install-or-open dialog.
 */
package com.weltenix.unlockerintegrator;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import org.json.JSONObject;

public class UnlockerManager {
    /**
     * Both flags stay false until a response parses; a failed fetch leaves whatever the last
     * parsed response stored.
     */
    private boolean allowed = false;
    private boolean unlocked = false;

    // INIT CONSTANT VALUES
    private final Context context;
    private final String packageName;
    private final String androidId;
    /**
     * When false, allowed becomes true after any parsed response, whatever the server's isAllowed
     * value.
     */
    private final boolean requireAllowed;

    // The unlock server's address; tests aim it at this machine.
    public static String serverUrl = "https://clientdata.example/unlocker/getClientData";

    public UnlockerManager(Context context, boolean requireAllowed) {
        this.context = context;
        this.packageName = context.getPackageName();
        this.androidId = UnlockerUtils.getAndroidId(context);
        this.requireAllowed = requireAllowed;
    }

    /**
     * Each init call replaces it, so a listener set on the previous instance is no longer reached,
     * because the receiver only consults the current instance.
     */
    private static UnlockerManager instance;
    public static UnlockerManager getInstance() {
        return instance;
    }

    public static void init(Context c, boolean requireAllowed) {
        instance = new UnlockerManager(c, requireAllowed);
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public void fetchClientData(final Runnable onSuccess, final Runnable onFailure) {
        // With no Android ID the method returns at once and neither callback runs.
        if (TextUtils.isEmpty(androidId))
            return;

        // Values are joined without encoding. For example, country de, package com.foo and ID abc
        // give serverUrl?country=de&packageName=com.foo&androidId=abc, and a null country appears
        // as the text null.
        String url = serverUrl + "?country=" + UnlockerUtils.getCountryCode(context) + "&packageName=" + packageName + "&androidId=" + androidId;
        UnlockerUtils.fetchUrlAsync(url, new UnlockerUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i("unlocker_debug","response="+response);
                try {
                    JSONObject json = new JSONObject(response);
                    // When requireAllowed is false, short-circuiting means isAllowed is never
                    // read, while isUnlocked is always read. A missing or unparseable key throws
                    // and runs onFailure instead of onSuccess, and allowed may already hold its
                    // new value when isUnlocked fails.
                    allowed = !requireAllowed || json.getBoolean("isAllowed");
                    unlocked = json.getBoolean("isUnlocked");
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure.run();
                    return;
                }

                onSuccess.run();
            }

            @Override
            public void onError(Exception e) {
                onFailure.run();
            }
        });
    }

    public boolean isAllowed() {
        return allowed;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    /**
     * Protected access lets UnlockerReceiver, in the same package, read it directly.
     */
    protected UnlockCallback listener;

    public void setListener(UnlockCallback listener) {
        this.listener = listener;
    }

    public interface UnlockCallback {
        void onReady();
    }

    public void showDialog(AppCompatActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        UnlockerDialog unlockerDialog = new UnlockerDialog();
        // The tag lets the fragment manager find the dialog later, and each call adds a new dialog
        // even if one with this tag is already showing.
        unlockerDialog.show(fm, "unlocker_dialog");

    }
}
