/*
 * Shows a rationale that cannot be cancelled by back or an outside tap before a permission
 * request. It runs the caller's grant action only when the user taps the grant button. Both the
 * dismiss and cancel listeners reset the shared static dialog field to null.
 */
package com.weltenix.smsshare2.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.weltenix.smsshare2.BaseActivity;

import app.resources.DrawableIds;
import app.resources.StringIds;

public class PermissionDialog {

    private static AlertDialog dialog;

    public static void showPermissionRationale(final Context context, @StringRes int message, final Runnable grantAction) {

        // Returns without showing anything, and without running grantAction, when the activity
        // reports itself inactive.
        if (context instanceof BaseActivity && !((BaseActivity) context).isActive()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(DrawableIds.like);
        builder.setTitle(StringIds.permissions_dialog_title);
        builder.setMessage(message);

        // Back and outside taps cannot close it; only the two buttons can.
        builder.setCancelable(false);

        builder.setPositiveButton(StringIds.grant_permissions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The dialog is dismissed before the action runs, so the request flow starts with
                // the rationale already gone.
                dialog.dismiss();
                grantAction.run();
            }
        });

        builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PermissionDialog.dialog = null;
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PermissionDialog.dialog = null;
            }
        });
        builder.create().show();
    }
}
