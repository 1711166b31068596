/*
 * Builds every settings row in code: row() makes a titled LinearLayout plus a divider and records
 * it for search. Each widget helper passes its widget to ViewBinder with the current preference
 * value and a lambda that writes changes back to that PreferencesHelper field. bindRows rebuilds
 * everything from scratch, so it serves both creation and the reload after a theme is applied.
 * Colour picks from ColorPatternDialog come back with a request code that indexes colorSetters,
 * and saving a theme first obtains the storage permission.
 */
package com.weltenix.smsshare2.customize;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.weltenix.smsshare2.BaseActivity;
import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.dialogs.ErrorDialogs;
import com.weltenix.smsshare2.theming.ThemeHost;
import com.weltenix.smsshare2.theming.ThemeManager;
import com.weltenix.smsshare2.theming.ThemePickerDialog;
import com.weltenix.smsshare2.util.FileUtils;
import com.weltenix.smsshare2.util.MiscUtils;
import com.weltenix.smsshare2.util.PermissionRequester;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.ViewBinder;
import com.weltenix.smsshare2.widgets.colorpatterndialog.ColorPatternDialog;
import com.weltenix.smsshare2.widgets.colorpatterndialog.ColorPatternSelectedListener;

import app.resources.SettingOptionIds;
import app.resources.ViewIds;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The settings: a row for each preference the exports read, bound through ViewBinder, without the
 * rows the app names unused. The search box finds rows by their titles. Themes are picked, managed
 * and saved here, and the colours and the background are chosen in ColorPatternDialog. Changes go
 * into the shared PreferencesHelper at once, so the next export uses them, and are saved when the
 * screen is left.
 */
public class SettingsActivity extends BaseActivity implements SearchFragment.SearchListener, ThemeHost,
        ColorPatternSelectedListener {

    // Every row with its title; CustomizeSearchAdapter searches them.
    final List<CustomizeSearchAdapter.SearchResult> searchResults = new ArrayList<>();

    // What a colour picked in ColorPatternDialog sets; the request code is the index.
    private final List<ViewBinder.IntListener> colorSetters = new ArrayList<>();

    private PreferencesHelper prefs;
    private LinearLayout rows;
    /**
     * Kept in a field so onRequestPermissionsResult can forward the grant to the requester that
     * asked; a new one replaces it on each save attempt.
     */
    private PermissionRequester storagePermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.settings_title);
        prefs = PreferencesHelper.getInstance();
        rows = findViewById(R.id.settings_rows);
        // The search results container; it stays hidden while the search box is empty.
        final View results = findViewById(R.id.settings_results);
        ((EditText) findViewById(R.id.settings_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box hides the results and skips the search, which matters because an
                // empty query would match every visible row.
                results.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                if (s.length() > 0) {
                    ((SearchFragment) getSupportFragmentManager().findFragmentById(R.id.settings_results)).search(s.toString());
                }
            }
        });
        bindRows();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing happens whenever the screen is covered or left, so edits are saved even when the
        // user switches away without closing it.
        prefs.save(false);
    }

    private void bindRows() {
        // All three lists are cleared before rebuilding: without this, a theme reload would
        // duplicate every row and search entry, and the colour request codes, which are indices
        // into colorSetters, would no longer start at 0.
        rows.removeAllViews();
        searchResults.clear();
        colorSetters.clear();

        // Rows are added in this order, which is both the screen order and the order of search
        // results.
        spinner(ViewIds.share_format_container, R.string.setting_share_format, strings(SettingOptionIds.share_formats),
                prefs.shareFormat, v -> prefs.shareFormat = v);
        shareMethodRow();
        toggle(ViewIds.media_container, R.string.setting_export_media, prefs.shouldExportMedia, v -> prefs.shouldExportMedia = v);
        toggle(ViewIds.restore_container, R.string.setting_restore_files, prefs.shouldCreateRestoreFiles, v -> prefs.shouldCreateRestoreFiles = v);
        toggle(ViewIds.compress_container, R.string.setting_compress, prefs.shouldCompress, v -> prefs.shouldCompress = v);
        spinner(ViewIds.compress_level_container, R.string.setting_zip_level, strings(SettingOptionIds.compress_level),
                prefs.zipLevel, v -> prefs.zipLevel = v);
        toggle(ViewIds.password_switch_container, R.string.setting_zip_protect, prefs.zipUsePassword, v -> prefs.zipUsePassword = v);
        // The input type is set after binding, so the typed password is masked.
        text(ViewIds.password_container, R.string.setting_zip_password, prefs.zipPassword, v -> prefs.zipPassword = v)
                .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        seekBar(ViewIds.keep_files_container, R.string.setting_keep_files, prefs.keepFiles, 0, 90, v -> prefs.keepFiles = v);
        toggle(ViewIds.sd_card_container, R.string.setting_save_to_sd, prefs.saveToSdCard, v -> prefs.saveToSdCard = v);
        toggle(ViewIds.theme_dialog_container, R.string.setting_theme_dialog, prefs.showThemeDialog, v -> prefs.showThemeDialog = v);

        // Load and manage open the same picker with different arguments; the chosen theme comes
        // back through onThemeChosen.
        action(ViewIds.load_theme, R.string.select_theme, v -> ThemePickerDialog.showPicker(getSupportFragmentManager(), 0));
        action(ViewIds.manage_themes, R.string.manage_themes, v -> ThemePickerDialog.showPicker(getSupportFragmentManager(), 1));
        action(ViewIds.save_theme, R.string.save_theme, v -> askThemeName());

        text(ViewIds.my_name_container, R.string.setting_my_name, prefs.myName, v -> prefs.myName = v);
        text(ViewIds.my_phone_container, R.string.setting_my_phone, prefs.myPhone, v -> prefs.myPhone = v);
        spinner(ViewIds.titles_container, R.string.setting_titles, strings(SettingOptionIds.tweaks_titles),
                prefs.titlesMode, v -> prefs.titlesMode = v);
        // shown as today's date in each format
        final String[] formats = strings(SettingOptionIds.date_formats);
        // One example per pattern, formatted with the default locale; a malformed pattern in the
        // resource array would throw IllegalArgumentException while the screen is built.
        String[] examples = new String[formats.length];
        for (int i = 0; i < formats.length; i++) examples[i] = new SimpleDateFormat(formats[i]).format(new Date());
        spinner(ViewIds.date_format_container, R.string.setting_date_format, examples,
                Math.max(0, Arrays.asList(formats).indexOf(prefs.dateFormat)), v -> prefs.dateFormat = formats[v]);
        toggle(ViewIds.time24_container, R.string.setting_24_hours, prefs.use24Format, v -> prefs.use24Format = v);
        toggle(ViewIds.show_dates_container, R.string.setting_dates_with_messages, prefs.showDatesWithMessages, v -> prefs.showDatesWithMessages = v);
        toggle(ViewIds.direction_container, R.string.setting_sent_on_left, prefs.sentOnLeft, v -> prefs.sentOnLeft = v);
        spinner(ViewIds.messages_sort_container, R.string.setting_sort, strings(SettingOptionIds.messages_sort_options),
                prefs.sortDirection, v -> prefs.sortDirection = v);
        toggle(ViewIds.messages_count_container, R.string.setting_messages_count, prefs.showMessagesCount, v -> prefs.showMessagesCount = v);
        toggle(ViewIds.messages_numbering_container, R.string.setting_numbering, prefs.enableMessageNumbering, v -> prefs.enableMessageNumbering = v);
        seekBar(View.NO_ID, R.string.setting_max_image_height, prefs.maxImageHeight, 100, 2000, v -> prefs.maxImageHeight = v);
        toggle(ViewIds.icons_container, R.string.setting_show_icons, prefs.showIcons, v -> prefs.showIcons = v);
        seekBar(ViewIds.icon_size_container, R.string.setting_icons_size, prefs.iconsSize, 50, 200, v -> prefs.iconsSize = v);
        seekBar(ViewIds.text_size_container, R.string.setting_text_size, prefs.textSize, 50, 200, v -> prefs.textSize = v);
        fontRow();

        // Taken after the clear in this method and before any colour row is added, so it is 0: the
        // background's setter is the first entry, and the colour rows that follow get 1 (header)
        // to 7 (received content).
        final int backgroundRequest = colorSetters.size();
        action(ViewIds.background_color_container, R.string.setting_background, v -> ColorPatternDialog.show(getSupportFragmentManager(),
                true, false, prefs.backgroundImage == null ? prefs.backgroundColor : -1, backgroundRequest));
        colorSetters.add(v -> {
            // A plain colour clears both the image and the pattern id, so exports fall back to
            // backgroundColor.
            setBackground(null, -1);
            prefs.backgroundColor = v;
        });
        color(ViewIds.header_color_container, R.string.setting_header_color, prefs.headerColor, v -> prefs.headerColor = v);
        color(ViewIds.sent_back_color_container, R.string.setting_sent_back, prefs.sentBackColor, v -> prefs.sentBackColor = v);
        color(ViewIds.sent_title_color_container, R.string.setting_sent_title, prefs.sentTitleColor, v -> prefs.sentTitleColor = v);
        color(ViewIds.sent_content_color_container, R.string.setting_sent_content, prefs.sentContentColor, v -> prefs.sentContentColor = v);
        color(ViewIds.res_back_color_container, R.string.setting_res_back, prefs.resBackColor, v -> prefs.resBackColor = v);
        color(ViewIds.res_title_color_container, R.string.setting_res_title, prefs.resTitleColor, v -> prefs.resTitleColor = v);
        color(ViewIds.res_content_color_container, R.string.setting_res_content, prefs.resContentColor, v -> prefs.resContentColor = v);

        spinner(ViewIds.format_container, R.string.setting_photos_format, strings(SettingOptionIds.photo_formats),
                prefs.photosFormat, v -> prefs.photosFormat = v);
        seekBar(View.NO_ID, R.string.setting_photos_quality, prefs.photosQuality, 10, 100, v -> prefs.photosQuality = v);
        seekBar(View.NO_ID, R.string.setting_photos_width, prefs.photosWidth, 320, 4096, v -> prefs.photosWidth = v);
        seekBar(View.NO_ID, R.string.setting_photos_height, prefs.photosHeight, 320, 4096, v -> prefs.photosHeight = v);
        toggle(View.NO_ID, R.string.setting_photos_numbering, prefs.photosNumbering, v -> prefs.photosNumbering = v);
        toggle(View.NO_ID, R.string.setting_html_splitting, prefs.htmlSplitting, v -> prefs.htmlSplitting = v);
        seekBar(View.NO_ID, R.string.setting_html_split_count, prefs.htmlSplitCount, 10, 1000, v -> prefs.htmlSplitCount = v);
        seekBar(View.NO_ID, R.string.setting_html_width, prefs.htmlWidth, 320, 2000, v -> prefs.htmlWidth = v);
        toggle(ViewIds.shrink_photos_container, R.string.setting_html_shrink, prefs.shouldShrinkHTMLPhotos, v -> prefs.shouldShrinkHTMLPhotos = v);
        toggle(View.NO_ID, R.string.setting_pdf_splitting, prefs.pdfSplitting, v -> prefs.pdfSplitting = v);
        seekBar(View.NO_ID, R.string.setting_pdf_split_count, prefs.pdfSplitCount, 10, 1000, v -> prefs.pdfSplitCount = v);
        seekBar(View.NO_ID, R.string.setting_pdf_page_width, prefs.pdfPageWidth, 200, 2000, v -> prefs.pdfPageWidth = v);
        seekBar(View.NO_ID, R.string.setting_pdf_page_height, prefs.pdfPageHeight, 200, 3000, v -> prefs.pdfPageHeight = v);
        seekBar(View.NO_ID, R.string.setting_pdf_content_width, prefs.pdfContentWidth, 50, 100, v -> prefs.pdfContentWidth = v);
        toggle(View.NO_ID, R.string.setting_pdf_numbering, prefs.pdfNumbering, v -> prefs.pdfNumbering = v);
        toggle(ViewIds.searchable_container, R.string.setting_pdf_searchable, prefs.enableSearchablePDF, v -> prefs.enableSearchablePDF = v);
        text(View.NO_ID, R.string.setting_pdf_password, prefs.pdfPassword, v -> prefs.pdfPassword = v)
                .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        toggle(ViewIds.csv_marge_container, R.string.setting_csv_merge, prefs.enableCSVMarge, v -> prefs.enableCSVMarge = v);

        ViewBinder.hideUnusedViews(rows);
    }

    /**
     * The apps that take a shared file; the first item ("") lets the user choose each time.
     */
    private void shareMethodRow() {
        PackageManager pm = getPackageManager();
        List<PackageAdapter.PackageItem> apps = new ArrayList<>();
        // The ask-each-time entry sits at position 0, ahead of the installed apps.
        apps.add(new PackageAdapter.PackageItem(getString(R.string.share_method_ask), ""));
        // Every activity that accepts ACTION_SEND with any MIME type is listed, in the order the
        // PackageManager returns them.
        for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_SEND).setType("*/*"), 0)) {
            apps.add(new PackageAdapter.PackageItem(info.loadLabel(pm).toString(), info.loadIcon(pm),
                    info.activityInfo.packageName, info.activityInfo.name));
        }
        final PackageAdapter adapter = new PackageAdapter(this, apps);
        // Built here rather than through spinner(), because this adapter shows app labels and
        // icons.
        Spinner spinner = wide(new Spinner(this));
        spinner.setAdapter(adapter);
        // The saved shareMethod selects its entry in the freshly built list.
        spinner.setSelection(adapter.indexOfPackage(prefs.shareMethod));
        // Not ViewBinder.bindSpinner: that restyles the selected view as a TextView.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the key is stored; on the next build indexOfPackage maps it back to a
                // position in the new list.
                prefs.shareMethod = ((PackageAdapter.PackageItem) adapter.getItem(position)).getKey();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ViewBinder.bindClickFocus(spinner, row(ViewIds.share_method_container, R.string.setting_share_method, spinner));
    }

    /**
     * The fonts in assets/fonts; the first item (null) is the system font.
     */
    private void fontRow() {
        String[] files;
        try {
            files = getAssets().list("fonts");
        } catch (IOException e) {
            // An unreadable asset folder leaves only the system font entry.
            files = new String[0];
        }
        final List<String> paths = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // paths and names are parallel lists: spinner position v shows names[v] and stores
        // paths[v].
        paths.add(null);
        names.add(getString(R.string.font_default));
        for (String file : files) {
            paths.add("fonts/" + file);
            names.add(FileUtils.getFileNameWithoutExtension(file));
        }
        spinner(ViewIds.font_container, R.string.setting_font, names.toArray(new String[0]),
                Math.max(0, paths.indexOf(prefs.fontPath)), v -> prefs.fontPath = paths.get(v));
    }

    private String[] strings(int arrayId) {
        return getResources().getStringArray(arrayId);
    }

    private int dp(int dp) {
        // The pixel value is truncated to an int by the cast.
        return (int) MiscUtils.dpToPx(dp, this);
    }

    private static <T extends View> T wide(T view) {
        // Width 0 with weight 1 makes the view share whatever width the fixed-size widgets leave;
        // a title and one wide widget each get half.
        view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    /**
     * A row holds its title and then the widgets. A divider follows it, which hideUnusedViews
     * hides together with the row.
     */
    private LinearLayout row(int id, int title, View... widgets) {
        LinearLayout row = new LinearLayout(this);
        row.setId(id);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Rows are at least 56 dp tall with 16 dp side padding, each converted to pixels by dp().
        row.setMinimumHeight(dp(56));
        row.setPadding(dp(16), dp(4), dp(16), dp(4));
        TypedValue ripple = new TypedValue();
        // Resolving selectableItemBackground from the current theme gives the row the standard
        // touch feedback; resolveRefs set to true makes resourceId point at the drawable.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ripple, true);
        row.setBackgroundResource(ripple.resourceId);
        TextView titleView = wide(new TextView(this));
        titleView.setText(title);
        row.addView(titleView);
        // Widgets follow the title from left to right in the order they are passed.
        for (View widget : widgets) row.addView(widget);
        rows.addView(row);
        View divider = new View(this);
        divider.setBackgroundColor(0x1f000000);
        // The divider is a sibling in rows, one pixel tall and full width, added right after its
        // row.
        rows.addView(divider, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // The title is stored as text so the search compares strings, not resource ids.
        searchResults.add(new CustomizeSearchAdapter.SearchResult(row, getString(title)));
        return row;
    }

    private void spinner(int id, int title, String[] items, int value, ViewBinder.IntListener listener) {
        Spinner spinner = wide(new Spinner(this));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        // simple_spinner_item draws the closed spinner, simple_spinner_dropdown_item the open
        // list.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        ViewBinder.bindSpinner(spinner, row(id, title, spinner), value, null, listener);
    }

    private void seekBar(int id, int title, int value, int min, int max, ViewBinder.IntListener listener) {
        // The number box is not wide, so the seek bar takes the rest of the row after the title's
        // share.
        EditText number = new EditText(this);
        number.setInputType(InputType.TYPE_CLASS_NUMBER);
        SeekBar seekBar = wide(new SeekBar(this));
        row(id, title, number, seekBar);
        ViewBinder.bindSeekBar(seekBar, number, value, min, max, null, listener);
    }

    private void toggle(int id, int title, boolean value, ViewBinder.BooleanListener listener) {
        Switch toggle = new Switch(this);
        ViewBinder.bindSimpleSwitch(toggle, row(id, title, toggle), value, null, listener);
    }

    private EditText text(int id, int title, String value, ViewBinder.StringListener listener) {
        // Single-line, so Enter adds no line break to names, phone numbers or passwords.
        EditText text = wide(new EditText(this));
        text.setSingleLine();
        ViewBinder.bindEditText(text, row(id, title, text), value, null, listener);
        return text;
    }

    private void action(int id, int title, View.OnClickListener listener) {
        // With no widgets, the whole row is the button.
        row(id, title).setOnClickListener(listener);
    }

    /**
     * A swatch of the colour; a tap opens ColorPatternDialog on it, and the colour picked there
     * goes to the setter and the swatch.
     */
    private void color(int id, int title, int value, final ViewBinder.IntListener setter) {
        final View swatch = new View(this);
        swatch.setBackgroundColor(value);
        swatch.setLayoutParams(new LinearLayout.LayoutParams(dp(32), dp(32)));
        // The index the setter is about to occupy becomes its request code; for example, the
        // header colour gets 1.
        final int requestCode = colorSetters.size();
        colorSetters.add(v -> {
            setter.onIntChanged(v);
            // Updating the swatch keeps the colour shown in the row in step with the preference.
            swatch.setBackgroundColor(v);
        });
        row(id, title, swatch).setOnClickListener(v -> ColorPatternDialog.show(getSupportFragmentManager(),
                false, false, ((ColorDrawable) swatch.getBackground()).getColor(), requestCode));
    }

    /**
     * Exports draw backgroundImage when there is one, else backgroundColor.
     */
    private void setBackground(Bitmap image, int patternResId) {
        prefs.backgroundImage = image;
        prefs.backgroundImageResId = patternResId;
    }

    @Override
    public void onColorChanged(int color, int requestCode) {
        // The request code is an index from color() or bindRows; a code outside colorSetters would
        // throw IndexOutOfBoundsException.
        colorSetters.get(requestCode).onIntChanged(color);
    }

    /**
     * OK on the patterns tab: resId is a drawable of the patterns array.
     */
    @Override
    public void onPatternSelected(int resId, int requestCode) {
        // setBackground first drops any previous image and stores the new pattern id; only then is
        // loadBackImageFromResId called.
        setBackground(null, resId);
        prefs.loadBackImageFromResId();
    }

    @Override
    public void onPatternImageSet(Bitmap image, int requestCode) {
        // An image takes the background with the pattern id set to -1, the same value the
        // plain-colour setter uses.
        setBackground(image, -1);
    }

    @Override
    public void onResultSelected(CustomizeSearchAdapter.SearchResult result) {
        ((EditText) findViewById(R.id.settings_search)).setText("");
        ViewBinder.focusAndScroll(result.row);
    }

    @Override
    public void onThemeChosen(ThemePickerDialog dialog, String theme) {
        // Loading reports back through a callback; on error the current settings stay untouched.
        ThemeManager.loadTheme(this, theme, (result, callable, error) -> {
            if (error != null) {
                ErrorDialogs.showErrorMessage(this, R.string.error_loading_theme);
                return;
            }
            ThemeManager.applyTheme(result, prefs);
            // The widgets still show the old values, so the rows are rebuilt from the updated
            // preferences.
            bindRows();
        });
    }

    // Only the picker of type 2, which this screen does not show, can be skipped.
    @Override
    public void onThemeDialogDismissed(ThemePickerDialog dialog) {
    }

    private void askThemeName() {
        final EditText name = new EditText(this);
        name.setSingleLine();
        // The name is asked in a plain dialog; Cancel closes it without saving.
        new AlertDialog.Builder(this)
                .setTitle(R.string.theme_name)
                .setView(name)
                .setPositiveButton(R.string.ok, (dialog, which) -> saveTheme(name.getText().toString()))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Themes are files in the app's folder on external storage, which needs the storage
     * permission. An empty name saves nothing.
     */
    private void saveTheme(final String name) {
        if (TextUtils.isEmpty(name)) return;
        // A fresh requester on each attempt, so the callback below always carries the current
        // name.
        storagePermission = new PermissionRequester(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!storagePermission.checkPermissions()) {
            storagePermission.setCallback(new PermissionRequester.PermissionCallback() {
                @Override
                public void onDenied(PermissionRequester requester, String[] permissions) {
                }

                @Override
                public void onGranted(PermissionRequester requester, String[] permissions) {
                    // Retries the whole save with the same name now that the permission was
                    // granted.
                    saveTheme(name);
                }
            });
            storagePermission.requestPermissions();
            return;
        }
        try {
            // preview() is drawn from the current preferences at save time, so the thumbnail
            // matches the saved colours.
            ThemeManager.saveTheme(name, preview());
            Toast.makeText(this, R.string.theme_saved, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            ErrorDialogs.showErrorMessage(this, R.string.theme_save_error);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Null until the first save attempt, so results before that are handled only by the base
        // class.
        if (storagePermission != null) storagePermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The picker's thumbnail of a theme: the background with a header and a received and a sent
     * bubble.
     */
    private Bitmap preview() {
        // 300 by 200 pixels, with an alpha channel.
        Bitmap preview = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(preview);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A null source rectangle draws the whole image, scaled to fill the 300 by 200 thumbnail.
        if (prefs.backgroundImage != null) canvas.drawBitmap(prefs.backgroundImage, null, new Rect(0, 0, 300, 200), paint);
        else canvas.drawColor(prefs.backgroundColor);
        paint.setColor(prefs.headerColor);
        // A 36-pixel header band across the top.
        canvas.drawRect(0, 0, 300, 36, paint);
        paint.setColor(prefs.resBackColor);
        // The received bubble spans x 16 to 200 on the left and the sent bubble x 100 to 284 on
        // the right, each 56 pixels tall with a 16-pixel corner radius.
        canvas.drawRoundRect(new RectF(16, 56, 200, 112), 16, 16, paint);
        paint.setColor(prefs.sentBackColor);
        canvas.drawRoundRect(new RectF(100, 128, 284, 184), 16, 16, paint);
        return preview;
    }
}
