/*
 * Checks and requests a fixed set of runtime permissions for one Activity and reports the outcome
 * through a PermissionCallback. A caller sets the callback, calls requestPermissions, and must
 * forward the Activity's onRequestPermissionsResult here. A result for request code 1223 whose
 * permission set equals the stored one is answered with onGranted or onDenied. That verdict comes
 * from a fresh checkPermissions pass, not from grantResults.
 */
package com.weltenix.smsshare2.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;

import java.util.Arrays;
import java.util.List;

public class PermissionRequester {

    private final String[] permissions;

    private final Activity activity;

    /**
     * Null until setCallback is called; while it is null, onRequestPermissionsResult ignores every
     * result.
     */
    private PermissionCallback callback;


    public PermissionRequester(@NonNull Activity activity, @NonNull String... permissions) {
        this.permissions = permissions;
        this.activity = activity;
    }

    /**
     * Compares by membership in both directions, so order and duplicates don't matter: {A, B, B}
     * matches {B, A}.
     */
    private static boolean permissionsMatch(String[] array1, String[] array2) {
        List<String> list1 = Arrays.asList(array1);
        List<String> list2 = Arrays.asList(array2);
        if (list1.containsAll(list2) && list2.containsAll(list1)) {
            return true;
        }
        return false;
    }

    public static boolean hasPermissions(Context context, @NonNull String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context,
                    permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (callback == null) {
            return;
        }
        switch (requestCode) {
            case 1223:
                if (permissionsMatch(permissions, this.permissions)) {
                    if (checkPermissions()) {
                        callback.onGranted(this, this.permissions);
                    } else {
                        callback.onDenied(this, this.permissions);
                    }
                }
                break;
        }

    }

    /**
     * True only if every stored permission is granted, and true for an empty set; if the check
     * throws, the exception goes to Crashlytics and true is returned.
     */
    public boolean checkPermissions() {
        try {
            boolean allGranted = true;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this.activity,
                        permission) != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            return allGranted;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return true;
    }

    /**
     * The answer arrives later through onRequestPermissionsResult; if this call throws, the
     * callback is told at once that the permissions were granted.
     */
    public void requestPermissions() {
        try {
            ActivityCompat.requestPermissions(this.activity, this.permissions, 1223);
        } catch (Exception e) {
            callback.onGranted(this, permissions);
        }
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    /**
     * True as soon as any single permission calls for a rationale.
     */
    public boolean shouldShowRationale() {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, permission)) {
                return true;
            }
        }
        return false;
    }


    public interface PermissionCallback {
        void onDenied(PermissionRequester requester, String[] permissions);

        void onGranted(PermissionRequester requester, String[] permissions);
    }
}
