/*
 * Runs one share of SMS conversations, from picking a format to opening an export screen with the
 * files the service produced. setConversationsAndShow stores the conversations and either uses a
 * stored default format or shows the type picker. startShare checks for an empty list and for the
 * free limit, builds a ShareExporter, and may show a theme picker before prepareShare checks
 * permissions and starts ExportingService. The service then reports back through EventBus events,
 * which are matched against exportId and update a DoubleProgressDialog until the job finishes,
 * fails, runs out of memory or is canceled. A share blocked by the free limit is kept in
 * pendingShare and run again once a purchase makes the user premium.
 */
package com.weltenix.smsshare2.sharer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.crashlytics.android.Crashlytics;
import com.weltenix.smsshare2.BaseActivity;
import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.config.AppComponent;
import com.weltenix.smsshare2.dialogs.DoubleProgressDialog;
import com.weltenix.smsshare2.dialogs.ErrorDialogs;
import com.weltenix.smsshare2.dialogs.ExportDialog;
import com.weltenix.smsshare2.dialogs.PermissionDialog;
import com.weltenix.smsshare2.sharedialog.ShareType;
import com.weltenix.smsshare2.sharedialog.ShareTypeDialog;
import com.weltenix.smsshare2.sharedialog.ShareTypesAdapter;
import com.weltenix.smsshare2.sharer.service.ExportFilter;
import com.weltenix.smsshare2.sharer.service.ExportingService;
import com.weltenix.smsshare2.sharer.service.events.JobCanceledEvent;
import com.weltenix.smsshare2.sharer.service.events.JobDoneEvent;
import com.weltenix.smsshare2.sharer.service.events.JobErrorEvent;
import com.weltenix.smsshare2.sharer.service.events.JobOomEvent;
import com.weltenix.smsshare2.sharer.service.events.JobPreparingEvent;
import com.weltenix.smsshare2.sharer.service.events.JobProgressEvent;
import com.weltenix.smsshare2.sharer.service.events.JobQueuedEvent;
import com.weltenix.smsshare2.theming.ThemeHost;
import com.weltenix.smsshare2.theming.ThemeManager;
import com.weltenix.smsshare2.theming.ThemePickerDialog;
import com.weltenix.smsshare2.theming.Theme2;
import com.weltenix.smsshare2.util.AnalyticsEvents;
import com.weltenix.smsshare2.util.BillingHelper;
import com.weltenix.smsshare2.util.MiscUtils;
import com.weltenix.smsshare2.util.PermissionRequester;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.RatingDialogHelper;
import com.weltenix.unlockerintegrator.UnlockerManager;
import com.github.rongi.async.Callback;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.onepf.opfiab.model.event.billing.Status;

public class ShareController implements ThemeHost, DoubleProgressDialog.ProgressListener {

    private final BaseActivity activity;

    private DoubleProgressDialog progressDialog;

    /**
     * Set by onCancel so that progress events arriving afterwards do not overwrite the "canceling"
     * dialog state; prepareShare resets it for each new job.
     */
    private boolean cancelled = false;
    private ShareExporter exporter;
    /**
     * Job id returned by ExportingService.startExport; every event handler ignores events whose
     * jobId differs. The cancel, background and cancel-event paths set it to -1 so that no running
     * job belongs to this controller.
     */
    private int exportId;
    /**
     * True only after a theme picked for the current share loaded and was applied; the handlers
     * for the end of a job then reload stored preferences and the activity theme.
     */
    private boolean themeApplied;
    private ShareType shareType;
    private boolean includeMedia;
    private List<ConversationAndMessages> conversations;
    private ExportFilter exportFilter;
    private boolean includeSubject;
    private boolean includeNames;
    /**
     * Message total for the share, computed in startShare and sent only with the analytics event.
     */
    private int exportCount;

    /**
     * The arguments of a startShare call, kept while the purchase flow runs so that the share can
     * be started again unchanged.
     */
    public class ShareRequest {
        public final ShareType shareType;
        public final boolean includeMedia;
        public final boolean includeNames;
        public final boolean includeSubject;

        public ShareRequest(ShareType type, boolean includeMedia, boolean includeNames, boolean includeSubject) {
            this.shareType = type;
            this.includeMedia = includeMedia;
            this.includeNames = includeNames;
            this.includeSubject = includeSubject;
        }
    }

    /**
     * Set when the user taps unlock in the limit dialog. onPremiumChangedEvent replays it, while
     * canceling the dialog or a purchase error clears it.
     */
    private ShareRequest pendingShare;


    /**
     * Registers on the default EventBus immediately, so that job events reach the handlers below
     * from construction on.
     */
    public ShareController(BaseActivity activity) {
        this.activity = activity;

        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    private PermissionRequester permissionHelper;

    /**
     * Returns true when a rationale dialog was shown and the share must wait; after the user
     * confirms, the system request runs, and a grant calls prepareShare again. Returns false when
     * the exporter needs no permissions or all are already held.
     */
    private boolean requestPermissionsIfNeeded() {
        String[] permissions = exporter.getRequiredPermissions();

        if (permissions != null && permissions.length > 0) {
            // Kept in a field because onPermissionsResult has to forward the activity's result to
            // this same requester.
            permissionHelper = new PermissionRequester(activity, permissions);

            if (!permissionHelper.checkPermissions()) {
                PermissionDialog.showPermissionRationale(activity, exporter.getStoragePermissionResId(), new Runnable() {
                    @Override
                    public void run() {
                        permissionHelper.setCallback(new PermissionRequester.PermissionCallback() {
                            @Override
                            public void onGranted(PermissionRequester requester, String[] permissions) {
                                prepareShare();
                            }

                            @Override
                            public void onDenied(PermissionRequester requester, String[] permissions) {

                            }
                        });
                        permissionHelper.requestPermissions();
                    }
                });
                return true;
            }
        }

        return false;
    }

    /**
     * Non-premium only; returns false if BillingHelper is absent or the list is empty. With a
     * limit of 100, one conversation with 150 loaded messages gives true; without loaded messages
     * its stored count is used. Several conversations are summed by stored counts and the method
     * stops early: counts 60 then 50 reach 110 and return true.
     */
    private boolean exceedsFreeLimit() {
        if (BillingHelper.getInstance() == null) return false;

        if (!BillingHelper.getInstance().isPremium()) {
            if (conversations.size() == 1) {
                if (conversations.get(0).messages == null)
                    return conversations.get(0).conversation.count > AppComponent.getInstance().getFreeShareLimit();
                return conversations.get(0).messages.size() > AppComponent.getInstance().getFreeShareLimit();
            }
            if (conversations.size() > 1) {
                int count = 0;
                for (ConversationAndMessages conversation : conversations) {
                    count += conversation.conversation.count;
                    if (count > AppComponent.getInstance().getFreeShareLimit())
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Reached from startShare, from both theme-picker outcomes and from a permission grant. It
     * returns early while a permission request is pending.
     */
    private void prepareShare() {
        Log.i("testdev","prepareShare");
        if (requestPermissionsIfNeeded()) return;
        cancelled = false;

        progressDialog = new DoubleProgressDialog();
        progressDialog.setTitle(activity.getString(R.string.preparing_to_share));
        progressDialog.setFileIndeterminate(true);
        progressDialog.setCancelVisible(true);
        progressDialog.setBackgroundVisible(true);
        progressDialog.setTotalVisible(false);
        progressDialog.showIn(activity);
        // Connects the dialog's cancel and background buttons to onCancel and onBackground.
        progressDialog.setListener(this);

        AnalyticsEvents.logShared(BillingHelper.getInstance().isPremium(), shareType.typeName, exportCount);

        // The service receives a clone of the filter, or null when none was set.
        ExportFilter filter = exportFilter == null ? null : exportFilter.clone();
        // Stored so that later JobQueued, Progress, Done and other events can be matched to this
        // job.
        exportId = ExportingService.startExport(activity, shareType, includeMedia, includeNames, includeSubject, conversations, filter,
                exporter.getPreferences());

    }

    /**
     * Opens the ExportDialog activity with the exported files and the flags carried by the
     * JobDoneEvent.
     */
    private void startExportDialog(ArrayList<File> files, ShareOptions options, boolean restorable, boolean includeMedia, ShareTypeName shareType) {
        Intent intent = ExportDialog.createIntent(activity, files, options, shareType, restorable, includeMedia);
        activity.startActivity(intent);
    }

    /**
     * The neutral "get for free" button appears only when UnlockerManager allows it. Unlock starts
     * a purchase and parks the request. The negative button calls cancel, so it and a back press
     * or outside tap all reach the cancel listener that clears pendingShare.
     */
    private void showExceedsLimitDialog(ShareRequest shareRequest) {
        AnalyticsEvents.logShowedPurchasedDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_limit_share_title);
        // The free limit is formatted into the body text so the message matches the check in
        // exceedsFreeLimit.
        builder.setMessage(String.format(activity.getString(R.string.dialog_limit_share_body), AppComponent.getInstance().getFreeShareLimit()));
        builder.setCancelable(true);
        // The price shows once the store has given it.
        String unlock = BillingHelper.getInstance().price == null ? activity.getString(R.string.unlock)
                : String.format(activity.getString(R.string.dialog_limit_share_btn_unlock), BillingHelper.getInstance().price);
        builder.setPositiveButton(unlock, (dialog, which) -> {
            BillingHelper.getInstance().purchasePremium(activity);
            // Parked here so that onPremiumChangedEvent can start the same share after the
            // purchase succeeds.
            pendingShare = shareRequest;
        });
        if(UnlockerManager.getInstance().isAllowed()) {
            builder.setNeutralButton(R.string.get_for_free, (dialog, i) -> UnlockerManager.getInstance().showDialog(activity));
        }
        builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
            dialogInterface.cancel();
        });
        builder.setOnCancelListener(dialog -> pendingShare = null);
        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * A null error shows nothing. A message containing ENOSPC (no space left on the device) shows
     * the out-of-space dialog without logging to Crashlytics; any other error is logged and shows
     * the generic share error.
     */
    private void showExportError(Throwable error, ShareTypeName shareType) {
        if (error != null) {
            if (!TextUtils.isEmpty(error.getMessage()) &&
                    error.getMessage().contains("ENOSPC")) {
                ErrorDialogs.showErrorDialog(activity, R.string.share_error_desc, R.string.no_space_error,
                        115004131054L);
            } else {

                Crashlytics.logException(error);

                ErrorDialogs.showErrorDialog(activity, R.string.share_error_desc,
                        R.string.share_error, 115003325333L);
            }
        }
    }

    private void chooseShareType() {

        PreferencesHelper prefs = PreferencesHelper.getInstance();
        ShareTypesAdapter shareTypes = AppComponent.getInstance().getShareTypesAdapter();

        // Falls back to a fresh adapter when AppComponent has none, so the stored format can still
        // be resolved.
        if (shareTypes == null) shareTypes = new ShareTypesAdapter(activity);

        ShareType defaultType = null;

        // Stored formats 1 to 6 skip the picker; any other value leaves defaultType null and the
        // type dialog is shown.
        switch (prefs.shareFormat) {
            case 1:
                defaultType = shareTypes.getShareType(ShareTypeName.PDF);
                break;
            case 2:
                defaultType = shareTypes.getShareType(ShareTypeName.HTML);
                break;
            case 3:
                defaultType = shareTypes.getShareType(ShareTypeName.ZIP);
                break;
            case 4:
                defaultType = shareTypes.getShareType(ShareTypeName.PHOTOS);
                break;
            case 5:
                defaultType = shareTypes.getShareType(ShareTypeName.CSV);
                break;
            case 6:
                defaultType = shareTypes.getShareType(ShareTypeName.TEXT);
                break;

        }


        if (defaultType != null) {

            // A stored default shares with the stored media preference, with names and subject
            // both turned on.
            startShare(defaultType, prefs.shouldExportMedia, true, true);

        } else {
            FragmentManager fm = activity.getSupportFragmentManager();
            ShareTypeDialog typeDialog = new ShareTypeDialog();
            // The state-loss variant lets the picker be shown even after the activity has saved
            // its state.
            typeDialog.showAllowingStateLoss(fm, "fragment_share_type");
        }

    }

    @Override
    public void onCancel() {
        // While a job is running, the dialog switches to a non-cancelable "canceling" state and
        // stays open until JobCanceledEvent dismisses it. With no job, it is simply dismissed.
        if (exportId != -1) {
            cancelled = true;
            if (progressDialog != null) {
                progressDialog.setTitle(activity.getString(R.string.canceling));
                progressDialog.setSubtitle(null);
                progressDialog.setFileProgressText(null);
                progressDialog.setTotalVisible(false);
                progressDialog.setFileIndeterminate(true);
                progressDialog.setCancelVisible(false);
            }
            Log.i("testdev","ExportingService.cancel " + exportId);
            ExportingService.cancel(activity,exportId);
        } else {
            if (progressDialog != null) progressDialog.dismiss();
        }
    }

    @Override
    public void onBackground() {
        if (exportId != -1)
            ExportingService.sendToBackground(activity, exportId);

        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }

        exportId = -1;

        Toast toast = Toasty.custom(activity, R.string.export_background_notice, R.drawable.ic_arrow_upward_white_24dp, R.color.defaultTextColor, android.widget.Toast.LENGTH_SHORT, true, false);

        // Shown at the top, centered and 20dp down.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,0,(int) MiscUtils.dpToPx(20,activity));
        toast.show();
    }

    @Override
    public void onThemeChosen(ThemePickerDialog dialog, String theme) {

        if (dialog.isNeverShowChecked()) {
            PreferencesHelper.getInstance().showThemeDialog = false;
            PreferencesHelper.getInstance().save(false);
        }

        // Reuses the share's dialog if one exists, so only a single progress dialog is shown.
        if (progressDialog == null) progressDialog = new DoubleProgressDialog();

        progressDialog.setTitle(activity.getString(R.string.loading_theme));
        progressDialog.setSubtitle(null);
        progressDialog.setFileProgressText(null);
        progressDialog.setTotalVisible(false);
        progressDialog.setFileIndeterminate(true);
        progressDialog.setCancelVisible(false);
        progressDialog.setBackgroundVisible(false);
        progressDialog.showIn(activity);


        // On success the theme is applied to the exporter's preferences and the share continues.
        // On failure an error is shown, the exception is logged and no export starts.
        ThemeManager.loadTheme(activity, theme, new Callback<Theme2>() {
            @Override
            public void onFinish(Theme2 result, Callable undoTask, Throwable error) {
                progressDialog.dismiss();

                if (error == null) {
                    ThemeManager.applyTheme(result, exporter.getPreferences());
                    themeApplied = true;
                    prepareShare();
                    AnalyticsEvents.logThemeLoaded(result.themeName);
                } else {
                    ErrorDialogs.showErrorMessage(activity, R.string.error_loading_theme);

                    Crashlytics.logException(error);
                }

            }

        });

    }

    /**
     * The isRegistered checks matter because EventBus throws when an object registers twice; these
     * let the host pair calls with its own lifecycle.
     */
    public void registerBus() {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    public void unregisterBus() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onThemeDialogDismissed(ThemePickerDialog dialog) {
        if (dialog.isNeverShowChecked()) {
            PreferencesHelper.getInstance().showThemeDialog = false;
            PreferencesHelper.getInstance().save(true);
        }
        prepareShare();
    }

    /**
     * Must be called from the activity's permission result callback, or the grant never reaches
     * prepareShare.
     */
    public void onPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        if (permissionHelper != null)
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Sticky, so a cancel posted while this controller was unregistered is still delivered when it
     * registers again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onExportedCancelEvent(JobCanceledEvent event) {
        if (event.jobId == exportId) {

            if (progressDialog != null) {
                progressDialog.dismissAllowingStateLoss();
                progressDialog = null;
            }


            exportId = -1;

            // Restores the stored preferences and the activity theme after the temporary theme
            // used by the export.
            if (themeApplied) {
                PreferencesHelper.getInstance().load();
                activity.reloadTheme();
            }

        }
    }

    /**
     * Dismisses the dialog, shows an error matching the failure and restores the theme if one was
     * applied.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExportedErrorEvent(JobErrorEvent event) {

        if (event.jobId == exportId) {

            if (progressDialog != null)
                progressDialog.dismissAllowingStateLoss();
            Log.e("testdev", Log.getStackTraceString(event.error));

            showExportError(event.error, shareType.typeName);

            if (themeApplied) {
                PreferencesHelper.getInstance().load();
                activity.reloadTheme();
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExportedEventDone(JobDoneEvent event) {


        PreferencesHelper prefs = PreferencesHelper.getInstance();

        // This restore runs for every done event, before the job-id check.
        if (themeApplied) {
            prefs.load();
            activity.reloadTheme();
        }

        if (exportId == event.jobId) {

            if (progressDialog != null)
                progressDialog.dismissAllowingStateLoss();

            // Copied into an ArrayList because that is the type startExportDialog and the intent
            // builder take.
            ArrayList<File> files = new ArrayList<>(event.files);
            startExportDialog(files, event.options, event.restorable, event.includeMedia, shareType.typeName);
            // Each finished share counts towards the rating prompt.
            SharedPreferences ratingPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // Counter kept in default SharedPreferences; the next line may show the rating dialog.
            ratingPrefs.edit().putInt("times_shared_rating", ratingPrefs.getInt("times_shared_rating", 0) + 1).apply();
            RatingDialogHelper.showRatingDialog(activity);

        }
    }

    /**
     * The service decides whether this stage can be canceled, and the cancel button follows
     * event.cancelable.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExportedEventPreparing(JobPreparingEvent event) {

        if (event.jobId == exportId) {

            progressDialog.setTitle(activity.getString(R.string.preparing_to_share));
            progressDialog.setSubtitle(null);
            progressDialog.setFileProgressText(null);
            progressDialog.setFileIndeterminate(true);
            progressDialog.setCancelVisible(event.cancelable);
        }
    }

    /**
     * The subtitle shows the job's place in the service's queue.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExportedEventQueued(JobQueuedEvent event) {

        if (event.jobId == exportId) {

            progressDialog.setTitle(activity.getString(R.string.queued));
            progressDialog.setSubtitle(activity.getString(R.string.waitng_to_export_position,event.position));
            progressDialog.setFileIndeterminate(true);
            progressDialog.setCancelVisible(true);
            progressDialog.setTotalVisible(false);
        }
    }

    /**
     * An out-of-memory failure gets its own error dialog and analytics event instead of the
     * generic error path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExportedOOMErrorEvent(JobOomEvent event) {
        if (event.jobId == exportId) {

            progressDialog.dismissAllowingStateLoss();

            ErrorDialogs.showErrorDialog(activity, R.string.share_memory_error, -1, 115002813153L);

            AnalyticsEvents.logOutOfMemory();

            if (themeApplied) {
                PreferencesHelper.getInstance().load();
                activity.reloadTheme();
            }
        }

    }

    /**
     * Negative max or progress values and a null isIndeterminate leave the current dialog state
     * unchanged. progressText takes priority over the total bar. Otherwise the bar is shown only
     * when both totals are positive, e.g. 3 of 10 sets max 10 and value 3; if not, showTotal
     * decides visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExportedProgressEvent(JobProgressEvent event) {
        if (event.jobId == exportId && !cancelled) {
            if (progressDialog != null) {
                ShareProgressUpdateValues p = event.progress;
                if (p.isIndeterminate != null)
                    progressDialog.setFileIndeterminate(p.isIndeterminate);

                if (p.max >= 0) progressDialog.setFileMax(p.max);

                if (p.progress >= 0) progressDialog.setFileValue(p.progress);

                if (!TextUtils.isEmpty(p.status)) progressDialog.setSubtitle(p.status);

                if (p.progressText != null)
                    progressDialog.setFileProgressText(p.progressText);

                else if (p.totalProgress > 0 && p.maxTotalProgress > 0) {
                    progressDialog.setTotalVisible(true);
                    progressDialog.setTotalMax(p.maxTotalProgress);
                    progressDialog.setTotalValue(p.totalProgress);
                } else progressDialog.setTotalVisible(p.showTotal);
            }
        }
    }

    /**
     * Sticky, so a premium change posted while unregistered still resumes the parked share. If the
     * user is still not premium, startShare shows the limit dialog again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPremiumChangedEvent(BillingHelper.PremiumChangedEvent event) {
        if (pendingShare != null)
            startShare(pendingShare.shareType, pendingShare.includeMedia, pendingShare.includeNames, pendingShare.includeSubject);
    }

    /**
     * Billing unavailable shows a toast and the unlocker dialog, and a user cancel logs nothing.
     * Any other status is logged with its JSON response, and a failure to build that log is
     * ignored. The parked share is always dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseErrorEvent(BillingHelper.PurchaseErrorEvent event) {
        if (event.response.getStatus() == Status.BILLING_UNAVAILABLE) {
            Toast.makeText(activity, R.string.error_no_google_play, Toast.LENGTH_LONG).show();
            UnlockerManager.getInstance().showDialog(activity);
        }
        else if(event.response.getStatus() != Status.USER_CANCELED) {
            try {
                Crashlytics.logException(new Exception("Purchase Error:" + event.response.toJson().toString()));
            } catch (Exception e) {
            }
        }

        pendingShare = null;
    }

    /**
     * Entry point from the type picker and from a stored default format. Empty input shows the
     * no-conversations dialog, and an over-limit share opens the purchase offer instead of
     * exporting.
     */
    public void startShare(ShareType shareType, boolean includeMedia, boolean
            withNames, boolean withSubject) {
        if (this.conversations == null || this.conversations.isEmpty()) {
            ErrorDialogs.showNoConversations(activity);
            return;
        }

        if (exceedsFreeLimit()) {
            showExceedsLimitDialog(new ShareRequest(shareType, includeMedia, withNames, withSubject));
            return;
        }

        // Cleared here so that a replayed purchase share does not run a second time on a later
        // premium event.
        pendingShare = null;

        this.shareType = shareType;
        this.includeMedia = includeMedia;
        this.includeSubject = withSubject;
        this.includeNames = withNames;
        // The messages of this share, for the analytics event: loaded ones, else stored counts.
        exportCount = 0;
        for (ConversationAndMessages c : conversations)
            exportCount += c.messages == null ? c.conversation.count : c.messages.size();

        // Reset so that theme restoration runs only if this share applies a theme.
        themeApplied = false;

        exporter = new ShareExporter(shareType, conversations,
                activity,
                PreferencesHelper.getInstance().shouldCreateRestoreFiles,
                PreferencesHelper.getInstance().shouldCompress, includeMedia,
                PreferencesHelper.getInstance().clone());

        // The theme picker appears only when the preference allows it and the exporter reports it
        // can share; its callbacks then call prepareShare.
        if (PreferencesHelper.getInstance().showThemeDialog && exporter.canShare()) {
            ThemePickerDialog.showPicker(activity.getSupportFragmentManager(), 2);
        } else {
            prepareShare();
        }
    }

    /**
     * Read in prepareShare, so a filter set after the job starts does not affect it.
     */
    public void setExportFilter(ExportFilter exportFilter) {
        this.exportFilter = exportFilter;
    }

    /**
     * Entry point: stores the conversations that startShare, exceedsFreeLimit and the exporter
     * read, then starts format selection.
     */
    public void setConversationsAndShow(List<ConversationAndMessages> conversations) {
        this.conversations = conversations;
        chooseShareType();
    }
}
