package com.weltenix.smsshare2.config;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.weltenix.smsshare2.sharedialog.ShareTypesAdapter;
import com.weltenix.smsshare2.smsdb.Fetcher;
import com.weltenix.smsshare2.smsdb.SmsMmsFetcher;
import com.weltenix.whatsappexporter.media.VideoThumbnailHandler;
import com.weltenix.whatsappexporter.media.WhatsAppAttachment;

/**
 * The app's fixed choices (folder, free limit, data source), in one object that is also its
 * AppConfigProvider.
 */
public class AppComponent implements AppConfigProvider {
    private static final AppComponent instance = new AppComponent();

    private static final String APP_FOLDER_NAME = "MessageExport";
    private static final int FREE_SHARE_LIMIT = 100;

    public static AppComponent getInstance() {
        return instance;
    }

    public static AppConfigProvider getConfig() {
        return instance;
    }

    /**
     * Nothing to set up: the component holds fixed values.
     */
    public static void init(Context context) {
    }

    /**
     * The folder under external storage that holds exports and themes.
     */
    public String getAppFolderName() {
        return APP_FOLDER_NAME;
    }

    @Override
    public String getStorageFolderName() {
        return getAppFolderName();
    }

    /**
     * The most messages an export may hold without premium.
     */
    public int getFreeShareLimit() {
        return FREE_SHARE_LIMIT;
    }

    /**
     * Setting rows this app does not use; all are used.
     */
    public int[] getHiddenViewIds() {
        return new int[0];
    }

    /**
     * The app keeps no format list of its own: null, and ShareController builds one for its screen.
     */
    public ShareTypesAdapter getShareTypesAdapter() {
        return null;
    }

    public Fetcher getFetcher(Context context) {
        return new SmsMmsFetcher(context);
    }

    /**
     * Attachment renderers tried before the built-in ones: imported chat files that were not
     * matched exactly.
     */
    public Class[] getAttachmentHandlerClasses() {
        return new Class[]{WhatsAppAttachment.class};
    }

    @Override
    public void configurePicasso(Picasso.Builder builder, Context context) {
        builder.addRequestHandler(new VideoThumbnailHandler(context));
    }

    @Override
    public void initialize(Context context) {
    }

    @Override
    public void release(Context context) {
    }

    // The support services (stand-ins here) have no account for this app.
    @Override
    public String getZendeskUrl() {
        return "";
    }

    @Override
    public String getZendeskAppId() {
        return "";
    }

    @Override
    public String getZendeskClientId() {
        return "";
    }

    @Override
    public String getFreshchatAppId() {
        return "";
    }

    @Override
    public String getFreshchatAppKey() {
        return "";
    }
}
