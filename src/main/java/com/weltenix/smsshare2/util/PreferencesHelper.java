/*
 * Keeps the app's settings as public fields, reads them from the default SharedPreferences with
 * fallbacks taken from app resources, and writes them back. init creates one process-wide instance
 * bound to a Context, and setContext must have run before load, save or restoreDefaults, because
 * they use the inherited mContext, mSharedPreferences and mEditor. load fills every field from its
 * key. save puts every field into the single editor, commits it, and posts PreferencesChangedEvent
 * on the default EventBus so listeners can refresh. The two bitmaps are stored as Base64 text of
 * JPEG bytes, and the @Parcel annotation lets a Parcel wrapper copy the public fields.
 */
package com.weltenix.smsshare2.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.text.TextUtilsCompat;

import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.parceler.Parcel;

import app.resources.BooleanFlagIds;
import app.resources.ColorIds;
import app.resources.IntegerIds;
import app.resources.StringIds;

/**
 * Parceler copies the public fields of this class, so a field added here also has to be written
 * and read by the wrapper.
 */
@Parcel(analyze = {PreferencesHelper.class})
public class PreferencesHelper extends BasePreferences {

    // keys

    private static final String KEY_KEEP_FILES = "key_keep_files";
    // Each constant is the SharedPreferences key for one field; changing a string stops load from
    // finding values saved under the old key.
    private static final String KEY_ZIP_LEVEL = "key_zip_level";
    private static final String KEY_ZIP_PASSWORD = "key_zip_password";
    private static final String KEY_ZIP_PROTECT = "key_zip_protect";
    private static final String KEY_SHARE_FORMAT = "key_share_format";
    private static final String KEY_SHOULD_CREATE_RESTORE = "key_should_create_restore";
    private static final String KEY_SHOULD_EXPORT_MEDIA = "key_should_export_media";
    private static final String KEY_DEFAULT_SHARE_METHOD = "key_default_share_method";
    private static final String KEY_SHOULD_COMPRESS = "key_should_compress";
    private static final String KEY_SHOW_PREVIEW_DIALOG = "key_show_preview_dialog";
    private static final String KEY_SHOW_THEME_DIALOG = "key_show_theme_dialog";

    private static final String KEY_HEADER_COLOR = "header_color";
    // Shares the string "back_color" with KEY_BACK_COLOR, so both constants name the stored entry
    // that load reads into backgroundColor.
    public static final String KEY_IMAGE_BACKGROUND = "back_color";

    public static final String KEY_SENT_BACK_COLOR = "bubble_out_color";
    public static final String KEY_SENT_TITLE_COLOR = "sent_title_font_color";
    public static final String KEY_SENT_TITLE_SIZE = "sent_title_font_size";
    public static final String KEY_SENT_BODY_COLOR = "sent_body_font_color";
    public static final String KEY_SENT_BODY_SIZE = "sent_body_font_size";
    private static final String KEY_SENT_CONTENT_COLOR = "sent_content_color";

    public static final String KEY_RES_BACK_COLOR = "bubble_in_color";
    public static final String KEY_RES_TITLE_COLOR = "res_title_font_color";
    public static final String KEY_RES_TITLE_SIZE = "res_title_font_size";
    public static final String KEY_RES_BODY_COLOR = "res_body_font_color";
    public static final String KEY_RES_BODY_SIZE = "res_body_font_size";
    private static final String KEY_RES_CONTENT_COLOR = "res_content_color";

    public static final String KEY_DATE_COLOR = "date_font_color";
    public static final String KEY_DATE_SIZE = "date_font_size";
    private static final String KEY_SHOW_DATES_WITH_MESSAGES = "default_show_dates_with_messages";

    public static final String KEY_IMAGE_STYLE = "image_style_screen";


    private static final String KEY_MY_NAME = "my_name";
    private static final String KEY_MY_PHONE = "my_phone";
    private static final String KEY_MY_PHOTO = "my_photo";
    private static final String KEY_TITLES_MODE = "titles_type";
    private static final String KEY_MAX_IMAGES_HEIGHT = "key_max_images_height";
    private static final String KEY_MESSAGE_NUMBERING = "key_message_numbering";
    private static final String KEY_MESSAGES_SORT_DIRECTION = "key_messages_sort_direction";
    private static final String KEY_DATE_FORMAT = "date_format";
    private static final String KEY_24_HOURS_FORMAT = "24_hours_format";
    private static final String KEY_BACK_COLOR = "back_color";
    private static final String KEY_BACK_IMAGE_ID = "key_back_image_id";
    // Holds the Base64 JPEG of backgroundImage, while KEY_BACK_IMAGE_ID holds backgroundImageResId
    // as an int.
    private static final String KEY_BACK_IMAGE = "key_back_image_";
    private static final String KEY_FONT = "key_font";
    private static final String KEY_TEXT_SIZE = "text_size";
    private static final String KEY_ICONS_SIZE = "icons_size";
    private static final String KEY_SHOW_ICONS = "show_icons";
    private static final String KEY_SHOW_MESSAGES_COUNT = "key_show_messages_count";
    private static final String KEY_SENT_ON_LEFT = "key_sent_on_left";


    private static final String KEY_SAVE_TO_SD = "key_save_to_sd";
    private static final String KEY_PHOTOS_FORMAT = "photos_format";
    private static final String KEY_PHOTOS_QUALITY = "photos_quality";
    private static final String KEY_PHOTOS_WIDTH = "photos_width";
    private static final String KEY_PHOTOS_HEIGHT = "photos_height";
    private static final String KEY_PHOTOS_NUMBERING = "photos_numbering";
    private static final String KEY_HTML_SPLITTING = "html_splitting";
    private static final String KEY_HTML_SPLITTING_COUNT = "html_splitting_count";
    private static final String KEY_HTML_WIDTH = "html_width";
    private static final String KEY_HTML_SHRINK_PHOTOS = "key_html_shrink_photos";
    private static final String KEY_PDF_SPLITTING_COUNT = "pdf_splitting_count";
    private static final String KEY_PDF_SPLITTING = "pdf_splitting";
    private static final String KEY_PDF_PAGE_HEIGHT = "pdf_page_height";
    // KEY_PDF_PAGE_WIDTH stores under "pdf_page_content_width" and KEY_PDF_CONTENT_WIDTH under
    // "pdf_width"; save and load both go through these constants, so the pairing is consistent
    // with data already stored.
    private static final String KEY_PDF_PAGE_WIDTH = "pdf_page_content_width";
    private static final String KEY_PDF_CONTENT_WIDTH = "pdf_width";
    private static final String KEY_PDF_NUMBERING = "pdf_numbering";
    private static final String KEY_PDF_SEARCHABLE = "key_pdf_searchable";
    private static final String KEY_PDF_PASSWORD = "key_pdf_password";
    private static final String KEY_CSV_MARGE = "key_csv_marge";


    // titles
    public static final int TITLE_MODE_NAME_OR_PHONE = 0;
    public static final int TITLE_MODE_NAME = 1;
    public static final int TITLE_MODE_PHONE = 2;
    public static final int TITLE_MODE_BOTH = 3;
    public static final int TITLE_MODE_NONE = 4;

    // Values of sortDirection.
    public static final int MESSAGES_SORT_NEW_FIRST = 0;
    public static final int MESSAGES_SORT_NEW_LAST = 1;

    // members

    public boolean showExportDialog;
    public boolean showThemeDialog;

    public int keepFiles;
    public int shareFormat;
    public String shareMethod;
    public boolean shouldCompress;
    public boolean shouldCreateRestoreFiles;
    public boolean shouldExportMedia;

    public int zipLevel;
    public String zipPassword;
    public boolean zipUsePassword;

    public int headerColor;
    public int backgroundColor;

    public int sentBackColor;
    public int sentTitleColor;
    public int sentContentColor;

    public int resBackColor;
    public int resTitleColor;
    public int resContentColor;

    public boolean showDatesWithMessages;


    public String myName;
    public String myPhone;
    // load recycles the old bitmap before replacing it, so a reference to the previous photo held
    // elsewhere becomes unusable.
    public Bitmap myPhoto;

    public int titlesMode;
    public boolean sentOnLeft;
    public int sortDirection;
    public String dateFormat;
    public boolean use24Format;
    public String fontPath;

    public int maxImageHeight;
    public boolean enableMessageNumbering;

    public boolean showIcons;
    public int iconsSize;
    public int textSize;

    public Bitmap backgroundImage;
    // The value -1 means there is no resource to decode, and loadBackImageFromResId skips it.
    public int backgroundImageResId;
    public boolean showMessagesCount;

    public boolean saveToSdCard;

    public int photosFormat;
    public int photosQuality;
    public int photosWidth;
    public int photosHeight;
    public boolean photosNumbering;

    public int htmlSplitCount;
    public boolean htmlSplitting;
    public int htmlWidth;
    public boolean shouldShrinkHTMLPhotos;

    public int pdfSplitCount;
    public boolean pdfSplitting;
    public int pdfContentWidth;
    public int pdfPageWidth;
    public int pdfPageHeight;
    public boolean pdfNumbering;
    public boolean enableSearchablePDF;
    public String pdfPassword;

    public boolean enableCSVMarge;


    // The Parcel wrapper uses this constructor before it sets the fields. Such an instance has no
    // Context or preferences until setContext is called.
    public PreferencesHelper() {
    }

    // Only init calls this constructor; it binds the new instance to preferences right away.
    private PreferencesHelper(Context context) {
        setContext(context);
    }

    // Binds to the default SharedPreferences and opens one editor, which every later save reuses.
    public void setContext(Context context) {
        mContext = context;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        mEditor = mSharedPreferences.edit();
    }

    // Frees the bitmap's pixel memory. Null and already recycled bitmaps are passed over.
    private void clearBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void save(boolean async) {

        // An instance that never had setContext has no editor, so save does nothing and posts no
        // event.
        if (mEditor == null) {
            return;
        }

        mEditor.putBoolean(KEY_SHOW_PREVIEW_DIALOG, showExportDialog);
        mEditor.putBoolean(KEY_SHOW_THEME_DIALOG, showThemeDialog);

        mEditor.putInt(KEY_KEEP_FILES, keepFiles);
        mEditor.putInt(KEY_SHARE_FORMAT, shareFormat);
        mEditor.putString(KEY_DEFAULT_SHARE_METHOD, shareMethod);
        mEditor.putBoolean(KEY_SHOULD_COMPRESS, shouldCompress);
        mEditor.putBoolean(KEY_SHOULD_CREATE_RESTORE, shouldCreateRestoreFiles);
        mEditor.putBoolean(KEY_SHOULD_EXPORT_MEDIA, shouldExportMedia);

        mEditor.putString(KEY_MY_NAME, myName);
        mEditor.putString(KEY_MY_PHONE, myPhone);
        // putBitmap removes the key when the photo is null, so a cleared photo loads back as null.
        putBitmap(KEY_MY_PHOTO, myPhoto);

        mEditor.putInt(KEY_TITLES_MODE, titlesMode);
        mEditor.putBoolean(KEY_24_HOURS_FORMAT, use24Format);
        mEditor.putString(KEY_DATE_FORMAT, dateFormat);
        mEditor.putBoolean(KEY_SHOW_DATES_WITH_MESSAGES, showDatesWithMessages);
        mEditor.putBoolean(KEY_SHOW_ICONS, showIcons);
        mEditor.putInt(KEY_ICONS_SIZE, iconsSize);
        mEditor.putInt(KEY_TEXT_SIZE, textSize);
        mEditor.putBoolean(KEY_SENT_ON_LEFT, sentOnLeft);

        // An empty or null fontPath removes the key. load's default for KEY_FONT is null, so the
        // font reads back as null rather than as an empty string.
        if (TextUtils.isEmpty(fontPath)) {
            mEditor.remove(KEY_FONT);
        } else {
            mEditor.putString(KEY_FONT, fontPath);
        }

        mEditor.putInt(KEY_MESSAGES_SORT_DIRECTION, sortDirection);
        mEditor.putBoolean(KEY_SHOW_MESSAGES_COUNT, showMessagesCount);
        mEditor.putInt(KEY_MAX_IMAGES_HEIGHT, maxImageHeight);
        mEditor.putBoolean(KEY_MESSAGE_NUMBERING, enableMessageNumbering);

        // Both the decoded image and its resource id are stored; on load a stored image takes
        // precedence and the id is used only when no image is stored.
        putBitmap(KEY_BACK_IMAGE, backgroundImage);
        mEditor.putInt(KEY_BACK_IMAGE_ID, backgroundImageResId);
        mEditor.putInt(KEY_BACK_COLOR, backgroundColor);
        mEditor.putInt(KEY_HEADER_COLOR, headerColor);

        mEditor.putInt(KEY_SENT_BACK_COLOR, sentBackColor);
        mEditor.putInt(KEY_SENT_TITLE_COLOR, sentTitleColor);
        mEditor.putInt(KEY_SENT_CONTENT_COLOR, sentContentColor);

        mEditor.putInt(KEY_RES_BACK_COLOR, resBackColor);
        mEditor.putInt(KEY_RES_TITLE_COLOR, resTitleColor);
        mEditor.putInt(KEY_RES_CONTENT_COLOR, resContentColor);

        mEditor.putBoolean(KEY_SAVE_TO_SD, saveToSdCard);

        mEditor.putInt(KEY_PHOTOS_FORMAT, photosFormat);
        mEditor.putInt(KEY_PHOTOS_QUALITY, photosQuality);
        mEditor.putInt(KEY_PHOTOS_WIDTH, photosWidth);
        mEditor.putInt(KEY_PHOTOS_HEIGHT, photosHeight);
        mEditor.putBoolean(KEY_PHOTOS_NUMBERING, photosNumbering);

        mEditor.putInt(KEY_HTML_SPLITTING_COUNT, htmlSplitCount);
        mEditor.putBoolean(KEY_HTML_SPLITTING, htmlSplitting);
        mEditor.putInt(KEY_HTML_WIDTH, htmlWidth);
        mEditor.putBoolean(KEY_HTML_SHRINK_PHOTOS, shouldShrinkHTMLPhotos);

        mEditor.putInt(KEY_PDF_PAGE_HEIGHT, pdfPageHeight);
        mEditor.putInt(KEY_PDF_PAGE_WIDTH, pdfPageWidth);
        mEditor.putInt(KEY_PDF_CONTENT_WIDTH, pdfContentWidth);
        mEditor.putInt(KEY_PDF_SPLITTING_COUNT, pdfSplitCount);
        mEditor.putBoolean(KEY_PDF_SPLITTING, pdfSplitting);
        mEditor.putBoolean(KEY_PDF_NUMBERING, pdfNumbering);
        mEditor.putBoolean(KEY_PDF_SEARCHABLE, enableSearchablePDF);
        mEditor.putString(KEY_PDF_PASSWORD, pdfPassword);

        mEditor.putInt(KEY_ZIP_LEVEL, zipLevel);
        mEditor.putBoolean(KEY_ZIP_PROTECT, zipUsePassword);
        mEditor.putString(KEY_ZIP_PASSWORD, zipPassword);

        mEditor.putBoolean(KEY_CSV_MARGE, enableCSVMarge);

        // In async mode the commit runs in doInBackground and the event is posted from
        // onPostExecute, on the main thread, only after the commit has finished.
        if (async) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    // The commit result reaches onPostExecute, but the event is posted whether it
                    // is true or false.
                    return mEditor.commit();
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    EventBus.getDefault().post(new PreferencesChangedEvent());
                }
            }.execute();
        } else {

            // The synchronous commit blocks the caller until the values are written, then posts
            // the event on the caller's thread.
            mEditor.commit();
            EventBus.getDefault().post(new PreferencesChangedEvent());
        }
    }

    // The stored bitmap wins. If no image is stored, the background is decoded from the resource
    // id; the id itself comes from preferences or from the drawable named in resources.
    private void loadBackImage() {
        clearBitmap(backgroundImage);
        backgroundImage = loadBitmap(KEY_BACK_IMAGE);

        backgroundImageResId = getDrawableResIdPref(KEY_BACK_IMAGE_ID, StringIds.default_back_pattern);

        if (backgroundImage == null) {
            loadBackImageFromResId();
        }
    }

    // Does nothing when the id is -1. If decoding throws, the exception is logged to Crashlytics
    // and backgroundImage keeps whatever value it already had.
    public void loadBackImageFromResId() {
        if (backgroundImageResId != -1) {
            try {
                backgroundImage = BitmapFactory.decodeResource(mContext.getResources(),
                        backgroundImageResId);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    // Overwrites every field from preferences, or from resource defaults where a key is absent or
    // no preferences are bound.
    public void load() {

        showExportDialog = getBoolPref(KEY_SHOW_PREVIEW_DIALOG, BooleanFlagIds.default_show_preview_dialog);
        showThemeDialog = getBoolPref(KEY_SHOW_THEME_DIALOG, BooleanFlagIds.default_show_theme_dialog);
        keepFiles = getIntPref(KEY_KEEP_FILES, IntegerIds.default_keep_files);
        shareMethod = getStringPref(KEY_DEFAULT_SHARE_METHOD, StringIds.key_default_share_method);
        shareFormat = getIntPref(KEY_SHARE_FORMAT, IntegerIds.default_share_format);
        shouldCompress = getBoolPref(KEY_SHOULD_COMPRESS, BooleanFlagIds.default_should_compress);
        shouldCreateRestoreFiles = getBoolPref(KEY_SHOULD_CREATE_RESTORE, BooleanFlagIds.default_should_create_restore);
        shouldExportMedia = getBoolPref(KEY_SHOULD_EXPORT_MEDIA, BooleanFlagIds.default_should_export_media);

        myName = getStringPref(KEY_MY_NAME, StringIds.default_my_name);
        myPhone = getStringPref(KEY_MY_PHONE, StringIds.default_my_phone);
        // The previous photo is recycled before the new one is decoded, so its memory is freed
        // even when no photo is stored and myPhoto becomes null.
        clearBitmap(myPhoto);
        myPhoto = loadBitmap(KEY_MY_PHOTO);

        titlesMode = getIntPref(KEY_TITLES_MODE, IntegerIds.default_titles_mode);
        use24Format = getBoolPref(KEY_24_HOURS_FORMAT, BooleanFlagIds.default_24_hour_format);
        dateFormat = getStringPref(KEY_DATE_FORMAT, StringIds.default_date_format);
        showDatesWithMessages = getBoolPref(KEY_SHOW_DATES_WITH_MESSAGES, BooleanFlagIds.default_show_dates_with_messages);

        // With a right-to-left default locale, sentOnLeft defaults to true unless a value is
        // already stored.
        boolean isRTL = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;

        sentOnLeft = getBoolPref(KEY_SENT_ON_LEFT, isRTL);
        sortDirection = getIntPref(KEY_MESSAGES_SORT_DIRECTION, IntegerIds.default_messages_sort_direction);
        showMessagesCount = getBoolPref(KEY_SHOW_MESSAGES_COUNT, BooleanFlagIds.default_show_messages_count);
        maxImageHeight = getIntPref(KEY_MAX_IMAGES_HEIGHT, IntegerIds.default_max_images_height);
        enableMessageNumbering = getBoolPref(KEY_MESSAGE_NUMBERING, BooleanFlagIds.default_message_numbering);

        loadBackImage();

        showIcons = getBoolPref(KEY_SHOW_ICONS, BooleanFlagIds.default_show_icons);
        // The -1 resource id makes the default null, so fontPath stays null until a font has been
        // saved.
        fontPath = getStringPref(KEY_FONT, -1);
        iconsSize = getIntPref(KEY_ICONS_SIZE, IntegerIds.default_icons_size);
        textSize = getIntPref(KEY_TEXT_SIZE, IntegerIds.default_text_size);

        backgroundColor = getColorPref(KEY_BACK_COLOR, ColorIds.default_background);
        headerColor = getColorPref(KEY_HEADER_COLOR, ColorIds.default_header);

        sentBackColor = getColorPref(KEY_SENT_BACK_COLOR, ColorIds.default_sent_back);
        sentTitleColor = getColorPref(KEY_SENT_TITLE_COLOR, ColorIds.default_sent_title);
        sentContentColor = getColorPref(KEY_SENT_CONTENT_COLOR, ColorIds.default_sent_content);

        resBackColor = getColorPref(KEY_RES_BACK_COLOR, ColorIds.default_res_back);
        resTitleColor = getColorPref(KEY_RES_TITLE_COLOR, ColorIds.default_res_title);
        resContentColor = getColorPref(KEY_RES_CONTENT_COLOR, ColorIds.default_res_content);

        // Uses a plain false default instead of a resource value.
        saveToSdCard = getBoolPref(KEY_SAVE_TO_SD, false);

        photosFormat = getIntPref(KEY_PHOTOS_FORMAT, IntegerIds.default_photos_format_index);
        photosQuality = getIntPref(KEY_PHOTOS_QUALITY, IntegerIds.default_photos_quality);
        photosWidth = getIntPref(KEY_PHOTOS_WIDTH, IntegerIds.default_photos_width);
        photosHeight = getIntPref(KEY_PHOTOS_HEIGHT, IntegerIds.default_photos_height);
        photosNumbering = getBoolPref(KEY_PHOTOS_NUMBERING, BooleanFlagIds.default_photos_numbering);

        htmlSplitCount = getIntPref(KEY_HTML_SPLITTING_COUNT, IntegerIds.default_html_split_count);
        htmlSplitting = getBoolPref(KEY_HTML_SPLITTING, BooleanFlagIds.default_html_splitting);
        htmlWidth = getIntPref(KEY_HTML_WIDTH, IntegerIds.default_html_width);
        shouldShrinkHTMLPhotos = getBoolPref(KEY_HTML_SHRINK_PHOTOS, BooleanFlagIds.default_html_shrink_photos);

        pdfSplitCount = getIntPref(KEY_PDF_SPLITTING_COUNT, IntegerIds.default_pdf_split_count);
        pdfSplitting = getBoolPref(KEY_PDF_SPLITTING, BooleanFlagIds.default_pdf_splitting);
        pdfContentWidth = getIntPref(KEY_PDF_CONTENT_WIDTH, IntegerIds.default_pdf_content_width);
        pdfPageWidth = getIntPref(KEY_PDF_PAGE_WIDTH, IntegerIds.default_pdf_page_width);
        pdfPageHeight = getIntPref(KEY_PDF_PAGE_HEIGHT, IntegerIds.default_pdf_page_height);
        pdfNumbering = getBoolPref(KEY_PDF_NUMBERING, BooleanFlagIds.default_pdf_numbering);
        enableSearchablePDF = getBoolPref(KEY_PDF_SEARCHABLE, BooleanFlagIds.default_pdf_searchable);
        pdfPassword = getStringPref(KEY_PDF_PASSWORD, StringIds.default_pdf_password);

        zipLevel = getIntPref(KEY_ZIP_LEVEL, IntegerIds.default_zip_level);
        zipUsePassword = getBoolPref(KEY_ZIP_PROTECT, BooleanFlagIds.default_zip_protect);
        zipPassword = getStringPref(KEY_ZIP_PASSWORD, StringIds.default_zip_password);

        enableCSVMarge = getBoolPref(KEY_CSV_MARGE, BooleanFlagIds.default_csv_marge);
    }

    // Points preferences at a private file named "temp", which nothing in this class writes to, so
    // load finds no keys and fills every field with its default. It then switches back to the
    // default preferences. The stored values stay unchanged until save, which still uses the
    // editor opened by setContext.
    public void restoreDefaults() {

        mSharedPreferences = mContext.getSharedPreferences("temp", Context.MODE_PRIVATE);
        load();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }


    /**
     * Get the boolean value stored in SharedPreferences
     *
     * @param key          the preference key
     * @param defaultResId the resource id of the default boolean value
     * @return the boolean value
     */
    private boolean getBoolPref(String key, int defaultResId) {
        // With no preferences bound, the default is taken straight from the boolean resource.
        if (mSharedPreferences == null) {
            return mContext.getResources().getBoolean(defaultResId);
        }

        return mSharedPreferences.getBoolean(key, mContext.getResources().getBoolean(defaultResId));
    }

    // Overload for defaults worked out in code rather than read from resources, used for
    // sentOnLeft and saveToSdCard.
    private boolean getBoolPref(String key, boolean defaultValue) {
        if (mSharedPreferences == null) {
            return defaultValue;
        }

        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    // Colors are stored as packed ARGB ints; the default color resource is resolved through
    // ContextCompat to the same int form.
    private int getColorPref(String key, int defaultResId) {
        if (mSharedPreferences == null) {
            return ContextCompat.getColor(mContext, defaultResId);
        }
        return mSharedPreferences.getInt(key, ContextCompat.getColor(mContext, defaultResId));
    }

    private int getIntPref(String key, int defaultResId) {
        if (mSharedPreferences == null) {
            return mContext.getResources().getInteger(defaultResId);
        }
        return mSharedPreferences.getInt(key, mContext.getResources().getInteger(defaultResId));
    }

    // A defaultResId of -1 means a null default. Any other id is resolved to its string before the
    // preferences are checked.
    private String getStringPref(String key, int defaultResId) {
        String defaultValue = defaultResId == -1 ? null : mContext.getString(defaultResId);
        if (mSharedPreferences == null) {
            return defaultValue;
        }
        return mSharedPreferences.getString(key, defaultValue);
    }

    // Reverses putBitmap: Base64 text back to JPEG bytes, then decoded to a Bitmap. Returns null
    // when no preferences are bound or the key is absent; decodeByteArray also gives null when the
    // bytes do not form an image.
    private Bitmap loadBitmap(String key) {
        if (mSharedPreferences == null) {
            return null;
        }

        String imageString = mSharedPreferences.getString(key, null);
        if (imageString == null) {
            return null;
        }

        byte[] b = Base64.decode(imageString, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    // Encodes the bitmap as JPEG at quality 80, then as Base64 text. JPEG is lossy and has no
    // alpha, so each save and load cycle can degrade the image slightly and transparent pixels do
    // not survive.
    private void putBitmap(String key, Bitmap bitmap) {
        if (bitmap == null) {
            mEditor.remove(key);
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            byte[] b = baos.toByteArray();
            String imageString = Base64.encodeToString(b, Base64.DEFAULT);

            mEditor.putString(key, imageString);
        }
    }

    // defaultNameResId names a string resource holding a drawable name. That name is looked up among the
    // platform's "android" drawables, not the app's. An empty name gives -1, and a stored int
    // overrides the lookup.
    private int getDrawableResIdPref(String key, int defaultNameResId) {
        // The string resource always has to exist; getString runs before the preferences are
        // checked.
        String drawableName = mContext.getString(defaultNameResId);

        int resIdDef = TextUtils.isEmpty(drawableName) ? -1 :
                Resources.getSystem().getIdentifier(drawableName, "drawable", "android");

        if (mSharedPreferences == null) {
            return resIdDef;
        } else {
            // A stored id takes precedence over the one looked up by name.
            return mSharedPreferences.getInt(key, resIdDef);
        }

    }

    // Replaces the shared instance. Fields are left at Java defaults until load is called.
    public static void init(Context context) {
        BasePreferences.instance = new PreferencesHelper(context);
    }

    // Returns whatever instance the latest init stored.
    public static PreferencesHelper getInstance() {
        return BasePreferences.instance;
    }

    @Override
    public PreferencesHelper clone() {
        return (PreferencesHelper) MiscUtils.deepCopy(this);
    }

    // The mode comes from the shared instance, while name and phone come from this object. In
    // TITLE_MODE_BOTH, name "Home" and phone "123" give "Home (123)"; an empty name gives "123",
    // and an empty phone gives "Home". TITLE_MODE_NONE or any unlisted mode gives an empty string.
    public String myDisplayName() {
        switch (getInstance().titlesMode) {
            case PreferencesHelper.TITLE_MODE_NAME:
                return myName;
            case PreferencesHelper.TITLE_MODE_PHONE:
                return myPhone;
            case PreferencesHelper.TITLE_MODE_NAME_OR_PHONE:
                // Falls back to the phone when the name is null or empty, even if the phone is
                // empty too.
                return (!TextUtils.isEmpty(myName)) ? myName : myPhone;
            case PreferencesHelper.TITLE_MODE_BOTH:
                if (!TextUtils.isEmpty(myPhone)) {
                    return (!TextUtils.isEmpty(myName)) ? myName + " (" + myPhone + ")" : myPhone;
                } else {
                    return myName;
                }
        }
        return "";
    }

    // Marker event posted after every save that gets past the editor check.
    public static class PreferencesChangedEvent {
    }
}
