/*
 * Application subclass that starts the app's services from onCreate through initServices in a
 * fixed order: crash reporting, the ObjectBox store, AppComponent, unlocker and billing, ads,
 * preferences, the conversation manager, analytics, Zendesk, Picasso and Freshchat. Static fields
 * give the rest of the app the store, analytics, the crash-report user id and the application
 * context once that sequence has reached them. If any step throws, the steps after it never run,
 * the exception is logged and reported, and an error screen is started. The print cache folder is
 * cleared on a background task at startup and again in onTerminate.
 */
package com.weltenix.smsshare2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.freshchat.consumer.sdk.FreshchatImageLoader;
import com.freshchat.consumer.sdk.FreshchatImageLoaderRequest;
import com.freshchat.consumer.sdk.FreshchatNotificationConfig;
import com.getkeepsafe.relinker.ReLinker;
import com.weltenix.smsshare2.config.AppComponent;
import com.weltenix.smsshare2.config.AppConfigProvider;
import com.weltenix.smsshare2.dialogs.ErrorDialogs;
import com.weltenix.smsshare2.smsdb.ConversationManager;
import com.weltenix.smsshare2.smsdb.database.entities.ObjectBoxModel;
import com.weltenix.smsshare2.util.AsyncRunner;
import com.weltenix.smsshare2.util.BillingHelper;
import com.weltenix.smsshare2.util.CircleTransform;
import com.weltenix.smsshare2.util.FileUtils;
import com.weltenix.smsshare2.util.LogUtils;
import com.weltenix.smsshare2.util.MiscUtils;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.unlockerintegrator.UnlockerManager;
import com.github.rongi.async.Callback;
import com.github.rongi.async.Tasks;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import app.resources.DrawableIds;

import io.fabric.sdk.android.Fabric;
import io.objectbox.BoxStore;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Callable;

public class App extends MultiDexApplication {

    /**
     * Assigned near the end of initServices, so it is null before then and stays null if an
     * earlier step throws.
     */
    private static Context appContext;

    /**
     * Built in initServices. It is null until that step has run.
     */
    public static BoxStore boxStore;

    public static FirebaseAnalytics firebaseAnalytics;

    /**
     * Either the id read back from preferences or a fresh UUID, set by initCrashlyticsUserId.
     */
    public static String crashlyticsId;

    public static ConversationActivity conversationActivity;

    /**
     * Returns at once. The recursive delete of cacheDir/print_temp runs on AsyncRunner, so the
     * folder may still exist right after the call.
     */
    public static void clearPrintCache(final Context c) {
        AsyncRunner.execute(new AsyncRunner.TaskCallback() {

            @Override
            public Object call() {

                File dir = new File(c.getCacheDir().getPath() + File.separator + "print_temp");
                FileUtils.deleteRecursively(dir);
                return null;
            }
        });
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Registers a Picasso-backed image loader for Freshchat, then initializes Freshchat with
     * camera capture and gallery selection turned on, then sets a high-priority notification
     * config with sound and the support icons.
     */
    private void initFreshchat(String appId, String appKey) {
        Freshchat.setImageLoader(new FreshchatImageLoader() {
            @Override
            public void fetch(@NonNull FreshchatImageLoaderRequest freshchatImageLoaderRequest) {
                get(freshchatImageLoaderRequest);
            }

            @Nullable
            @Override
            public Bitmap get(@NonNull FreshchatImageLoaderRequest freshchatImageLoaderRequest) {
                RequestCreator creator = Picasso.get().load(freshchatImageLoaderRequest.getUri());

                if (freshchatImageLoaderRequest.getTransformToApply() == FreshchatImageLoaderRequest.TransformType.CIRCULAR) {
                    creator.transform(new CircleTransform());
                }
                // Picasso's resize needs at least one positive dimension, so the call is skipped
                // when both are zero. A 200x0 target resizes to width 200, and the height follows
                // the source's aspect ratio.
                if (freshchatImageLoaderRequest.getTargetWidth() > 0 || freshchatImageLoaderRequest.getTargetHeight() > 0) {
                    creator.resize(freshchatImageLoaderRequest.getTargetWidth(), freshchatImageLoaderRequest.getTargetHeight());
                }
                if (freshchatImageLoaderRequest.shouldMaintainAspectRatio()) {
                    creator.centerInside();
                }
                // Picasso's get loads synchronously and must not run on the main thread. An
                // IOException becomes null, which the @Nullable return allows.
                try {
                    return creator.get();
                } catch (IOException e) {
                    return null;
                }
            }

            // Builds the request the same way as get, but into() loads asynchronously and sets the
            // result on the view.
            @Override
            public void load(@NonNull FreshchatImageLoaderRequest freshchatImageLoaderRequest, @NonNull ImageView imageView) {
                RequestCreator creator = Picasso.get().load(freshchatImageLoaderRequest.getUri());
                if (freshchatImageLoaderRequest.getTransformToApply() == FreshchatImageLoaderRequest.TransformType.CIRCULAR) {
                    creator.transform(new CircleTransform());
                }
                if (freshchatImageLoaderRequest.getTargetWidth() > 0 || freshchatImageLoaderRequest.getTargetHeight() > 0) {
                    creator.resize(freshchatImageLoaderRequest.getTargetWidth(), freshchatImageLoaderRequest.getTargetHeight());
                }
                if (freshchatImageLoaderRequest.shouldMaintainAspectRatio()) {
                    creator.centerInside();
                }
                creator.into(imageView);
            }
        });

        FreshchatConfig freshchatConfig = new FreshchatConfig(appId, appKey);
        freshchatConfig.setCameraCaptureEnabled(true);
        freshchatConfig.setGallerySelectionEnabled(true);

        Freshchat.getInstance(getApplicationContext()).init(freshchatConfig);

        FreshchatNotificationConfig freshchatNotificationConfig = new FreshchatNotificationConfig()
                .setNotificationSoundEnabled(true)
                .setSmallIcon(DrawableIds.support_icon)
                .setLargeIcon(DrawableIds.support_logo)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        Freshchat.getInstance(getApplicationContext()).setNotificationConfig(freshchatNotificationConfig);
    }

    /**
     * Builds a Picasso with the app config's settings off the main thread and installs it as the
     * singleton. If the singleton already exists, for example because Picasso.get() ran first,
     * setSingletonInstance throws and the error is only logged, so the default instance stays in
     * use.
     */
    @SuppressLint("StaticFieldLeak")
    private void initPicasso() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    Picasso.Builder builder = new Picasso.Builder(getApplicationContext());
                    AppComponent.getConfig().configurePicasso(builder, getApplicationContext());

                    Picasso picasso = builder.build();
                    Picasso.setSingletonInstance(picasso);
                } catch (Exception e) {
                    Log.e("applog", Log.getStackTraceString(e));
                }
                return null;
            }
        }.execute();
    }

    /**
     * Reuses the id stored under "CrashlyticsId" in the default preferences, so every launch
     * reports the same user. An id is generated and saved only when none is stored or the stored
     * one is empty. apply() writes in the background, but the id is used in memory right away.
     */
    private void initCrashlyticsUserId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String id = prefs.getString("CrashlyticsId", null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("CrashlyticsId", id);
            editor.apply();
        }
        if (!TextUtils.isEmpty(id)) {
            crashlyticsId = id;
            Crashlytics.setUserIdentifier(id);
            Log.e(">>>>>>>>>>>>>>>>>>>>>", "setUserIdentifier");
        }
    }

    // Creates the conversations folder once and moves the loose files of the storage folder into it
    public void moveFilesToConversationsDir() {

        Tasks.execute(new Callable<Void>() {
            @Override
            public Void call() {
                File conversationsDir = new File(Environment.getExternalStorageDirectory(), AppComponent.getConfig().getStorageFolderName() + "/conversations");
                // The move runs only when the conversations folder is missing. Once it has been
                // created, later launches skip the move even if loose files appear in the storage
                // folder.
                if (!conversationsDir.exists()) {
                    conversationsDir.mkdirs();

                    File rootPath = new File(Environment.getExternalStorageDirectory(), AppComponent.getConfig().getStorageFolderName());
                    // listFiles returns null when the folder is missing or unreadable, and that
                    // case skips the loop.
                    File[] files = rootPath.listFiles();
                    if (files != null) for (File file : files) {
                        // Subfolders, including the new conversations folder itself, stay where
                        // they are. Only plain files are moved.
                        if (!file.isDirectory())
                            try {
                                // A file that fails to move is logged and the loop goes on with
                                // the rest.
                                FileUtils.moveRecursively(file, conversationsDir);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                    }
                }

                return null;
            }
        }, new Callback<Void>() {
            // The result and any thrown error of the background task are ignored.
            @Override
            public void onFinish(Void aVoid, Callable callable, Throwable throwable) {

            }
        });

    }

    /**
     * Crashlytics is set up first because onCreate's catch reports through
     * Crashlytics.logException and initCrashlyticsUserId sets its user id. AppComponent.init runs
     * before every AppComponent.getConfig call in this class, including the ones in
     * moveFilesToConversationsDir, initPicasso and the config read below.
     */
    public void initServices() {

        final Crashlytics crashlyticsKit = new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder().disabled(false).build())
                .build();
        Fabric.with(this, crashlyticsKit);

        boxStore = ObjectBoxModel.createStoreBuilder()
                .androidContext(this)
                .androidReLinker(ReLinker.log(new ReLinker.Logger() {
                    @Override
                    public void log(String message) {
                        Log.d("applog", message);
                    }
                }))
                .build();

        AppComponent.init(this);

        UnlockerManager.getInstance();

        // Passes whether Google Play is available. The listener forwards the unlocker's readiness
        // to BillingHelper.
        UnlockerManager.init(this, MiscUtils.isGooglePlayAvailable(this));
        UnlockerManager.getInstance().setListener(new UnlockerManager.UnlockCallback() {
            @Override
            public void onReady() {
                BillingHelper.getInstance().onUnlockerReady();
            }

        });
        MobileAds.initialize(this);

        moveFilesToConversationsDir();

        // The helper must be initialized before getInstance() is used to load the stored
        // preferences.
        PreferencesHelper.init(this);

        PreferencesHelper.getInstance().load();

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        initCrashlyticsUserId();

        BillingHelper.init(this);
        BillingHelper.getInstance().start();

        LogUtils.logInfo(App.class, "--- App started ---");


        ConversationManager.init(this);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // initialize runs before the Zendesk and Freshchat values are read from the same config.
        AppConfigProvider config = AppComponent.getConfig();
        config.initialize(this);

        ZendeskConfig.INSTANCE.init(
                this,
                config.getZendeskUrl(),
                config.getZendeskAppId(),
                config.getZendeskClientId());
        // Zendesk is given an anonymous identity, so no user details are attached.
        final Identity identity = new AnonymousIdentity.Builder().build();
        ZendeskConfig.INSTANCE.setIdentity(identity);

        initPicasso();

        initFreshchat(config.getFreshchatAppId(), config.getFreshchatAppKey());

        // Set after all other services, so code those services run during startup cannot rely on
        // getAppContext().
        appContext = getApplicationContext();
        clearPrintCache(this);
    }

    /**
     * Only Exception is caught. An Error thrown during startup still propagates and ends the
     * process.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        try {
            initServices();
        } catch (Exception e) {
            Log.e("applog", Log.getStackTraceString(e));
            Crashlytics.logException(e);
            ErrorDialogs.startErrorActivity(this);
        }

    }

    /**
     * Android calls onTerminate only in emulated process environments, not on production devices,
     * so this cleanup and the config release cannot be relied on.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        clearPrintCache(this);
        AppComponent.getConfig().release(this);
    }

}
