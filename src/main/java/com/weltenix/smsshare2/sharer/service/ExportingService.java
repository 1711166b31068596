package com.weltenix.smsshare2.sharer.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.dialogs.ExportDialog;
import com.weltenix.smsshare2.sharedialog.ShareType;
import com.weltenix.smsshare2.sharer.ConversationAndMessages;
import com.weltenix.smsshare2.sharer.ShareExporter;
import com.weltenix.smsshare2.sharer.ShareProgressUpdateValues;
import com.weltenix.smsshare2.sharer.ShareTypeName;
import com.weltenix.smsshare2.sharer.Sharer;
import com.weltenix.smsshare2.sharer.SharerListener;
import com.weltenix.smsshare2.sharer.service.events.EventSender;
import com.weltenix.smsshare2.util.BasePreferences;
import com.weltenix.smsshare2.util.PreferencesHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the export jobs one at a time, in the order they were started, and reports every step
 * through EventSender. The job data stays in this process (jobs, by id): the intents carry only
 * the id, since the messages and the preference bitmaps would not fit in a Binder transaction.
 * While a job runs its own preferences are the shared instance, because the views that draw the
 * messages read PreferencesHelper.getInstance().
 */
public class ExportingService extends Service {
    private static final String ACTION_START = "com.weltenix.smsshare2.ACTION_START_EXPORT";
    private static final String ACTION_CANCEL = "com.weltenix.smsshare2.ACTION_CANCEL_EXPORT";
    private static final String ACTION_BACKGROUND = "com.weltenix.smsshare2.ACTION_EXPORT_TO_BACKGROUND";
    private static final String EXTRA_JOB_ID = "jobId";
    private static final String CHANNEL_ID = "exports";

    private static final Map<Integer, Job> jobs = new HashMap<>();
    // Ids of the started jobs still waiting, in order.
    private static final List<Integer> queue = new ArrayList<>();
    private static int lastJobId;
    private static Job running;

    // Receives the queued broadcast of EventSender while jobs can wait.
    private EventSender queuedReceiver;

    private static class Job {
        int id;
        ShareType shareType;
        boolean includeMedia;
        boolean includeNames;
        List<ConversationAndMessages> conversations;
        ExportFilter filter;
        PreferencesHelper preferences;
        ShareExporter exporter;
        boolean background;
    }

    /**
     * The BasePreferences subclass that may set the shared preferences instance.
     */
    private static class SharedPreferencesInstance extends BasePreferences {
        static PreferencesHelper replace(PreferencesHelper preferences) {
            PreferencesHelper previous = instance;
            instance = preferences;
            return previous;
        }
    }

    /**
     * Returns the id that every event of this job carries. A null filter exports every message.
     * No sharer has a setting for the subject, so includeSubject changes nothing.
     */
    public static int startExport(Context context, ShareType shareType, boolean includeMedia, boolean includeNames,
                                  boolean includeSubject, List<ConversationAndMessages> conversations, ExportFilter filter,
                                  PreferencesHelper preferences) {
        Job job = new Job();
        job.id = ++lastJobId;
        job.shareType = shareType;
        job.includeMedia = includeMedia;
        job.includeNames = includeNames;
        job.conversations = conversations;
        job.filter = filter;
        job.preferences = preferences;
        jobs.put(job.id, job);
        send(context, ACTION_START, job.id);
        return job.id;
    }

    public static void cancel(Context context, int jobId) {
        send(context, ACTION_CANCEL, jobId);
    }

    /**
     * The job goes on without a screen following it; its result is offered in a notification.
     */
    public static void sendToBackground(Context context, int jobId) {
        send(context, ACTION_BACKGROUND, jobId);
    }

    private static void send(Context context, String action, int jobId) {
        Intent intent = new Intent(context, ExportingService.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_JOB_ID, jobId);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        queuedReceiver = new EventSender();
        IntentFilter filter = new IntentFilter("com.weltenix.smsshare2.ACTION_EXPORT_JOB_QUEUED");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(queuedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(queuedReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(queuedReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A job that is gone (finished, cancelled, or lost with the process) is ignored.
        Job job = intent == null ? null : jobs.get(intent.getIntExtra(EXTRA_JOB_ID, 0));
        if (job == null) {
            stopIfIdle();
            return START_NOT_STICKY;
        }

        switch (intent.getAction()) {
            case ACTION_START:
                queue.add(job.id);
                if (running == null) runNext();
                else EventSender.sendJobQueued(this, job.id, queue.size());
                break;
            case ACTION_CANCEL:
                // A running job ends through onCanceled; a waiting one is dropped here.
                if (job == running) {
                    job.exporter.cancel();
                } else {
                    queue.remove(Integer.valueOf(job.id));
                    jobs.remove(job.id);
                    EventSender.sendJobCanceled(this, job.id);
                    stopIfIdle();
                }
                break;
            case ACTION_BACKGROUND:
                job.background = true;
                break;
        }
        return START_NOT_STICKY;
    }

    private void stopIfIdle() {
        if (running == null && queue.isEmpty()) stopSelf();
    }

    /**
     * ZIP is a compressed export; restore files and compression otherwise follow the job's
     * settings. Without names, message titles are left out (titlesMode none).
     */
    private void runNext() {
        if (queue.isEmpty()) {
            stopSelf();
            return;
        }
        final Job job = jobs.get(queue.remove(0));
        running = job;
        for (int i = 0; i < queue.size(); i++) EventSender.sendJobQueued(this, queue.get(i), i + 1);

        EventSender.sendJobPreparing(this, job.id, true);
        if (!job.includeNames) job.preferences.titlesMode = PreferencesHelper.TITLE_MODE_NONE;
        final PreferencesHelper previous = SharedPreferencesInstance.replace(job.preferences);

        job.exporter = new ShareExporter(job.shareType, job.conversations, this,
                job.preferences.shouldCreateRestoreFiles,
                job.shareType.typeName == ShareTypeName.ZIP || job.preferences.shouldCompress,
                job.includeMedia, job.preferences);
        job.exporter.setFilter(job.filter);
        job.exporter.setShareCallback(new SharerListener() {
            @Override
            public void onProgress(ShareProgressUpdateValues values) {
                EventSender.sendJobProgress(ExportingService.this, job.id, values);
            }

            @Override
            public void onFinished(Sharer sharer) {
                end();
                EventSender.sendJobDone(ExportingService.this, job.id, job.exporter);
                if (job.background) {
                    notifyResult(job, ExportDialog.createIntent(ExportingService.this, new ArrayList<>(job.exporter.getFiles()),
                            job.exporter.createShareOptions(), job.shareType.typeName, job.exporter.isZipRequired(),
                            job.exporter.isKeepAttachments()));
                }
                runNext();
            }

            @Override
            public void onError(Throwable e) {
                end();
                EventSender.sendJobError(ExportingService.this, job.id, e);
                if (job.background) notifyResult(job, null);
                runNext();
            }

            @Override
            public void onCanceled() {
                end();
                EventSender.sendJobCanceled(ExportingService.this, job.id);
                runNext();
            }

            @Override
            public void onFailure(Throwable e) {
                end();
                EventSender.sendJobOom(ExportingService.this, job.id, e);
                if (job.background) notifyResult(job, null);
                runNext();
            }

            // The stored preferences are back in force before anyone hears of the end.
            private void end() {
                SharedPreferencesInstance.replace(previous);
                jobs.remove(job.id);
                running = null;
            }
        });
        job.exporter.startExport();
    }

    /**
     * A null result intent reports a failed export.
     */
    private void notifyResult(Job job, Intent result) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.export_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(result != null ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_notify_error)
                .setContentTitle(getString(result != null ? R.string.export_done : R.string.share_error))
                .setAutoCancel(true);
        if (result != null) {
            result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            List<File> files = job.exporter.getFiles();
            if (!files.isEmpty()) builder.setContentText(files.get(0).getName());
            builder.setContentIntent(PendingIntent.getActivity(this, job.id, result,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(job.id, builder.build());
    }
}
