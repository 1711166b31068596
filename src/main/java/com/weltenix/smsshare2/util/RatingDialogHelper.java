/*
 * Decides whether to show a rate-the-app prompt and shows it, keeping its state in the default
 * SharedPreferences. The gates run in this order: a usable context that is not a finishing or
 * destroyed Activity, no "no_rating" flag, and at least 360000 ms (six minutes) since the last
 * ask. The share count must also reach 7 for non-premium users or 1 for premium users. Passing all
 * gates saves the showing count and time before the dialog is built.
 */
package com.weltenix.smsshare2.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.weltenix.smsshare2.R;
import com.weltenix.unlockerintegrator.UnlockerUtils;

import java.util.Date;

public class RatingDialogHelper {

    public static boolean showRatingDialog(Context context) {
        return tryShowRatingDialog(context, null);
    }

    /**
     * Returns true only when a dialog was shown; dismissAction runs on every dismissal, whichever
     * button closed it.
     */
    public static boolean tryShowRatingDialog(final Context context, Runnable dismissAction) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return false;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && activity.isDestroyed()) {
                return false;
            }
        }
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        boolean disabled = prefs.getBoolean("no_rating", false);
        if (disabled) {
            return false;
        }
        long curTime = new Date().getTime();
        long lastTimeAsked = prefs.getLong("last_time_asked_for_rating", 0);
        if (curTime - lastTimeAsked < 360000L) {
            return false;
        }
        int timesShared = prefs.getInt("times_shared_rating", 0);
        // For example, a non-premium user with 6 shares is refused, while a premium user needs
        // only 1.
        if ((timesShared < 7 && !BillingHelper.getInstance().isPremium()) || (timesShared < 1 && BillingHelper.getInstance().isPremium())) {
            return false;
        }
        // Counts this showing, so the first dialog stores 1.
        int timesShow = prefs.getInt("times_show_rating", 0) + 1;

        // The button and cancel listeners below reuse this same editor, each persisting with
        // apply.
        final SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("times_show_rating", timesShow);
        editor.putLong("last_time_asked_for_rating", curTime);

        editor.apply();

        AnalyticsEvents.logShowedRatingDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.rating_dialog_title);
        builder.setMessage(context.getString(R.string.rating_dialog_text,
                context.getString(R.string.app_name)));
        // Back presses and outside taps can't cancel, so the cancel listener fires only through
        // the Later button's dialog.cancel().
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.rating_dialog_rate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Rating turns the prompt off for good before opening the store page.
                editor.putBoolean("no_rating", true);
                editor.apply();
                UnlockerUtils.openStorePage(context, context.getApplicationInfo().packageName);
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(R.string.rating_dialog_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // The Never button appears from the third showing on, once timesShow is 3 or more.
        if (timesShow > 2) {
            builder.setNegativeButton(R.string.rating_dialog_never, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    editor.putBoolean("no_rating", true);
                    editor.apply();
                    dialog.dismiss();
                }
            });
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Later sets the share count to 1, which meets the premium threshold but stays
                // short of the non-premium 7.
                editor.putInt("times_shared_rating", 1);
                editor.apply();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissAction != null) {
                    dismissAction.run();
                }
            }
        });
        builder.create().show();
        return true;
    }
}
