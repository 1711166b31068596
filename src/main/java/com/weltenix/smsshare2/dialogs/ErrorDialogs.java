/*
 * Builds and shows the app's error alerts and opens the help screens they link to. Every alert
 * goes through showErrorDialogWithOptions, where -1 for the message, title or article id means
 * "not given". A missing message falls back to the generic share error, and a given article id
 * puts a troubleshoot button in place of the support button. When asked, dismissing the alert ends
 * the process, and only the two help buttons detach that behaviour before leaving.
 */
package com.weltenix.smsshare2.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.weltenix.smsshare2.BaseActivity;
import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.support.FAQListActivity;
import com.zendesk.sdk.model.helpcenter.SimpleArticle;
import com.zendesk.sdk.support.ViewArticleActivity;

import app.resources.AnimIds;
import app.resources.StringIds;

public class ErrorDialogs {

    public static void startFaqActivity(Context context) {
        Intent intent = new Intent(context, FAQListActivity.class);
        context.startActivity(intent);
        // Only an Activity can override its transition, so a plain Context opens the FAQ with the
        // default animation.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(AnimIds.enter_from_right, AnimIds.exit_to_left);
        }
    }

    public static void startErrorActivity(Context context) {
        Intent intent = new Intent(context, ErrorActivityDialog.class);
        // NEW_TASK lets this start from a non-Activity context such as a service or the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openArticle(final Context context, long articleId) {
        // The article carries only its id; its title is left null.
        ViewArticleActivity.startActivity(context, new SimpleArticle(articleId, null));
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(AnimIds.enter_from_right, AnimIds.exit_to_left);
        }
    }

    public static void showDefaultError(Context context) {
        // All three -1 values mean unset: no title, the generic share error text, and the support
        // button in place of an article.
        showErrorDialog(context, -1, -1, -1);
    }

    public static void showErrorMessage(Context context, @StringRes int message) {
        showErrorDialog(context, message, -1, -1);
    }

    public static void showNoConversations(Context context) {
        showErrorMessage(context, R.string.no_conversations);
    }

    public static void showErrorDialog(final Context context, @StringRes int message, @StringRes int title, long articleId) {
        // Plain error dialogs never end the process and always offer the support button when no
        // article is given.
        showErrorDialogWithOptions(context, message, title, articleId, false, true);
    }

    public static void showErrorDialogWithOptions(final Context context, @StringRes int message, @StringRes int title, final long articleId, boolean shouldRestartApp, boolean displaySupportHelp) {
        // An activity that reports itself inactive gets no dialog at all, and the call returns
        // silently.
        if (context instanceof BaseActivity && !((BaseActivity) context).isActive()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != -1) {
            builder.setTitle(title);
        }
        if (message != -1) {
            builder.setMessage(message);
        } else {
            builder.setMessage(StringIds.share_error);
        }

        builder.setCancelable(true);
        builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });


        // A given article id wins over displaySupportHelp, so at most one neutral button is added;
        // with -1 and displaySupportHelp false there is none.
        if (articleId != -1) {
            builder.setNeutralButton(StringIds.troubleshoot, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // the help screen is to stay open, so this way out does not end the process
                    ((AlertDialog) dialog).setOnDismissListener(null);
                    openArticle(context, articleId);
                }
            });
        } else if (displaySupportHelp) {
            builder.setNeutralButton(StringIds.get_support, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // the help screen is to stay open, so this way out does not end the process
                    ((AlertDialog) dialog).setOnDismissListener(null);
                    startFaqActivity(context);
                }
            });
        }

        // Any dismissal (OK, back or an outside tap) fires this listener, so every way out of the
        // dialog but the help button ends the process.
        if (shouldRestartApp) {
            // Terminates the app once the dialog is dismissed
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The process is killed first; System.exit is the fallback should that call
                    // return.
                    Process.killProcess(Process.myPid());
                    System.exit(1);
                }
            });
        }

        builder.create().show();
    }

    public static void showErrorDialogRestart(final Context context, boolean shouldRestartApp, boolean displaySupportHelp) {
        // Uses the generic message with no title or article, so the neutral button, if any, is the
        // support one.
        showErrorDialogWithOptions(context, -1, -1, -1, shouldRestartApp, displaySupportHelp);
    }

}
