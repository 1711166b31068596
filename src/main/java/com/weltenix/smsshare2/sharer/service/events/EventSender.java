/*
 * Turns export-job lifecycle calls into Intents with action-specific extras, then into EventBus
 * events for subscribers. Each static send method builds an Intent. All of them except the queued
 * one pass it straight to a new EventSender's onReceive on the calling thread, so no system
 * broadcast is involved. The queued intent is sent as a broadcast limited to this app's package.
 * onReceive matches the action string, reads the same extra keys back and posts the matching
 * Job*Event. The done files travel as a Serializable list, and progress values and share options
 * are wrapped with Parceler.
 */
package com.weltenix.smsshare2.sharer.service.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weltenix.smsshare2.sharer.ShareExporter;
import com.weltenix.smsshare2.sharer.ShareOptions;
import com.weltenix.smsshare2.sharer.ShareProgressUpdateValues;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.parceler.Parcels;

public class EventSender extends BroadcastReceiver {

    /**
     * Calls onReceive directly on a throwaway instance, so the event is posted before the send
     * method returns and no receiver registration is involved on this path.
     */
    private static void dispatch(Context context, Intent i) {
        new EventSender().onReceive(context, i);
    }

    public static void sendJobPreparing(Context context, int jobId, boolean isCancelable) {
        Intent i = new Intent("com.weltenix.smsshare2.ACTION_EXPORT_JOB_PREPARING");
        i.putExtra("jobId", jobId);
        i.putExtra("EXTRA_IS_CANCELABLE", isCancelable);
        dispatch(context, i);
    }

    public static void sendJobQueued(Context context, int jobId, int position) {
        Intent i = new Intent("com.weltenix.smsshare2.ACTION_EXPORT_JOB_QUEUED");
        i.putExtra("jobId", jobId);
        i.putExtra("extra_position", position);

        // sent as a package-scoped system broadcast instead of being dispatched locally
        i.setPackage(context.getPackageName());
        // Arrives at onReceive only through a receiver that picks up this action, and it is
        // delivered asynchronously, unlike the dispatched intents.
        context.sendBroadcast(i);
    }

    public static void sendJobCanceled(Context context, int jobId) {
        Intent i = new Intent("com.weltenix.smsshare2.ACTION_EXPORT_JOB_CANCELED");
        i.putExtra("jobId", jobId);
        dispatch(context, i);
    }

    public static void sendJobProgress(Context context, int jobId, ShareProgressUpdateValues progress) {
        Intent i = new Intent("com.weltenix.smsshare2.ACTION_EXPORT_JOB_PROGRESS");
        i.putExtra("jobId", jobId);
        // Parcels.wrap turns the Parceler-annotated progress values into a Parcelable, and
        // onReceive unwraps them under the same key.
        i.putExtra("extra_progress", Parcels.wrap(progress));
        dispatch(context, i);
    }

    public static void sendJobDone(Context context, int jobId, ShareExporter exporter) {
        Intent i = new Intent("com.weltenix.smsshare2.ACTION_EXPORT_JOB_DONE");
        i.putExtra("ShareOptions", Parcels.wrap(exporter.createShareOptions()));
        // Copied into an ArrayList because putExtra needs a Serializable; onReceive casts it back
        // to List<File>.
        i.putExtra("files", new ArrayList<>(exporter.getFiles()));
        i.putExtra("jobId", jobId);
        i.putExtra("extra_restorable", exporter.isZipRequired());
        i.putExtra("extra_include_media", exporter.isKeepAttachments());
        dispatch(context, i);
    }


    public static void sendJobError(Context context, int jobId, Throwable ex) {
        Intent i = new Intent("com.weltenix.smsshare2.ACTION_EXPORT_JOB_ERROR");
        i.putExtra("jobId", jobId);
        // Throwable is Serializable, so the exception object itself rides in the intent and is
        // read back with getSerializableExtra.
        i.putExtra("ex_error", ex);
        dispatch(context, i);
    }

    public static void sendJobOom(Context context, int jobId, Throwable ex) {
        Intent i = new Intent("com.weltenix.smsshare2.ACTION_EXPORT_JOB_OOM");
        i.putExtra("jobId", jobId);
        i.putExtra("ex_error", ex);
        dispatch(context, i);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();


        // The action checks are independent ifs on exact strings, and an action matching none of
        // them posts nothing.
        if (action.equals("com.weltenix.smsshare2.ACTION_EXPORT_JOB_DONE")) {
            // A missing jobId extra reads as 0, as in every branch below.
            int jobId = intent.getIntExtra("jobId",0);
            List<File> resultFiles = (List<File>) intent.getSerializableExtra("files");
            ShareOptions options = Parcels.unwrap(intent.getParcelableExtra("ShareOptions"));
            boolean isRestorable = intent.getBooleanExtra("extra_restorable", false);
            boolean includeMedia = intent.getBooleanExtra("extra_include_media", false);
            EventBus.getDefault().post(new JobDoneEvent(jobId,
                    resultFiles,
                    options,
                    isRestorable,
                    includeMedia));
        }

        if (action.equals("com.weltenix.smsshare2.ACTION_EXPORT_JOB_CANCELED")) {
            int jobId = intent.getIntExtra("jobId",0);
            // Posted sticky, unlike the other job events, so a subscriber that registers later
            // still receives the most recent cancellation, since EventBus keeps the last sticky
            // event per class until it is removed.
            EventBus.getDefault().postSticky(new JobCanceledEvent(jobId));
        }

        if (action.equals("com.weltenix.smsshare2.ACTION_EXPORT_JOB_ERROR")) {
            int jobId = intent.getIntExtra("jobId",0);
            Throwable ex = (Throwable) intent.getSerializableExtra("ex_error");
            EventBus.getDefault().post(new JobErrorEvent(jobId, ex));
        }

        if (action.equals("com.weltenix.smsshare2.ACTION_EXPORT_JOB_OOM")) {
            int jobId = intent.getIntExtra("jobId",0);
            Throwable ex = (Throwable) intent.getSerializableExtra("ex_error");
            EventBus.getDefault().post(new JobOomEvent(jobId, ex));
        }

        if (action.equals("com.weltenix.smsshare2.ACTION_EXPORT_JOB_PREPARING")) {
            int jobId = intent.getIntExtra("jobId", 0);
            boolean isCancelable = intent.getBooleanExtra("EXTRA_IS_CANCELABLE", false);
            EventBus.getDefault().post(new JobPreparingEvent(jobId, isCancelable));
        }

        if (action.equals("com.weltenix.smsshare2.ACTION_EXPORT_JOB_QUEUED")) {
            int jobId = intent.getIntExtra("jobId",0);
            int position = intent.getIntExtra("extra_position", 0);
            EventBus.getDefault().post(new JobQueuedEvent(jobId, position));
        }

        if (action.equals("com.weltenix.smsshare2.ACTION_EXPORT_JOB_PROGRESS")) {
            int jobId = intent.getIntExtra("jobId",0);
            ShareProgressUpdateValues values = Parcels.unwrap(intent.getParcelableExtra("extra_progress"));
            EventBus.getDefault().post(new JobProgressEvent(jobId,values));
        }

    }
}
