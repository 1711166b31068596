/*
 * Robolectric tests drive the settings screen as a user would: choosing a spinner row, typing in
 * the search field, saving, loading and deleting themes, and picking a background colour, pattern
 * or image. They then check the shared preferences singleton, which the screen changes in place,
 * and, where persistence matters, a copy freshly loaded from storage after the activity is paused.
 * The helpers stored(), themes(), find() and background() locate dialogs and views. Before each
 * lookup they call PhoneData.idle() so that fragment transactions, listeners and layout have run.
 */
package com.weltenix.smsshare2.customize;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.weltenix.smsshare2.PhoneData;
import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.sharer.RenderedExportTest;
import com.weltenix.smsshare2.sharer.ShareTypeName;
import com.weltenix.smsshare2.theming.Theme2;
import com.weltenix.smsshare2.theming.ThemeCodec;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.widgets.colorpatterndialog.MyColorPickerView;

import app.resources.SettingOptionIds;
import app.resources.ViewIds;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J27 settings rows and search, J28 themes, J29 background, on the settings screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    /**
     * The Robolectric application, used for resources, assets and the cache directory.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The singleton the screen writes to, so asserting on it checks the in-memory change before
     * anything is saved.
     */
    private final PreferencesHelper prefs = PreferencesHelper.getInstance();

    /**
     * Builds a separate helper bound to the application and loads it. Its fields therefore show
     * only what was persisted, not the live singleton. The tests call it after pausing the screen.
     */
    private static PreferencesHelper stored() {
        PreferencesHelper stored = new PreferencesHelper();
        stored.setContext(RuntimeEnvironment.getApplication());
        stored.load();
        return stored;
    }

    @Test
    public void j27ChangedDateFormatIsSavedAndShowsInTheNextTextExport() throws Exception {
        RenderedExportTest.insertRows(new PhoneData());
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        // The index is looked up in the option array rather than hard-coded, so a reordered array
        // still selects the ISO pattern.
        int iso = Arrays.asList(context.getResources().getStringArray(SettingOptionIds.date_formats)).indexOf("yyyy-MM-dd");
        // The row's spinner is taken as its second child.
        ViewGroup row = screen.get().findViewById(ViewIds.date_format_container);
        ((Spinner) row.getChildAt(1)).setSelection(iso);
        // Lets the selection listener run before the pause.
        PhoneData.idle();
        screen.pause();

        // the next export reads the preferences back from storage, as after a restart
        PreferencesHelper stored = stored();
        assertEquals("yyyy-MM-dd", stored.dateFormat);
        // The export uses the reloaded copy. Because the seeded rows start on a fixed day, the
        // text holds that day written in the new pattern only if the setting was saved.
        File text = RenderedExportTest.export(ShareTypeName.TEXT, stored).files.get(0);
        assertTrue(FileUtils.readFileToString(text, StandardCharsets.UTF_8).contains("2023-11-14"));
    }

    @Test
    public void searchFindsRowsByTitleAndLeadsToTheRow() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        EditText search = settings.findViewById(R.id.settings_search);
        // Upper-case input checks that matching ignores case.
        search.setText("PDF");
        // The filter has to run before the result list is read.
        PhoneData.idle();
        View results = settings.findViewById(R.id.settings_results);
        RecyclerView list = results.findViewById(ViewIds.list);
        assertEquals(View.VISIBLE, results.getVisibility());
        // every title holding "pdf", whatever the case; nothing else
        assertEquals(8, list.getAdapter().getItemCount());
        // Choosing a result must clear the query and hide the result list, which the next
        // assertions check.
        list.getChildAt(0).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void j28SelectedThemeChangesThePreferencesAndADeletedOneIsGone() throws Exception {
        // Saving a theme writes under external storage, so the permission is granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = screen.get();

        // The name dialog's field has no id here, so find() walks the dialog's view tree for the
        // first EditText.
        settings.findViewById(ViewIds.save_theme).performClick();
        androidx.appcompat.app.AlertDialog name = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(name.getWindow().getDecorView(), EditText.class)).setText("Mine");
        // The positive button saves the theme as a file named after the entered text plus the
        // .gtheme2 extension.
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PhoneData.idle();
        File mine = new File(Environment.getExternalStorageDirectory(), "MessageExport/themes/Mine.gtheme2");
        assertTrue(mine.exists());

        // select (type 0) lists the bundled themes first
        Theme2 night = ThemeCodec.getInstance().decodeFromStream(context.getAssets().open("themes/Night.gtheme2"));
        assertNotEquals(night.backgroundColor, prefs.backgroundColor);
        settings.findViewById(ViewIds.load_theme).performClick();
        // The test expects the second row of the select list to be Night.
        themes(settings).getChildAt(1).performClick();
        PhoneData.idle();
        assertEquals(night.backgroundColor, prefs.backgroundColor);
        assertEquals(night.sentBackColor, prefs.sentBackColor);
        // After the pause, the stored copy must hold Night's background too.
        screen.pause();
        assertEquals(night.backgroundColor, stored().backgroundColor);

        // manage (type 1) lists the saved themes only
        settings.findViewById(ViewIds.manage_themes).performClick();
        // In manage mode the first row is the saved "Mine" theme. Its delete button asks for
        // confirmation before removing the file.
        themes(settings).getChildAt(0).findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PhoneData.idle();
        assertFalse(mine.exists());
    }

    /**
     * Idles before the lookup so the dialog fragment tagged "fragment_choose_media" is attached,
     * and again afterwards so the list has laid out the rows the callers click.
     */
    private static RecyclerView themes(SettingsActivity settings) throws Exception {
        PhoneData.idle();
        DialogFragment picker = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("fragment_choose_media");
        RecyclerView list = picker.getView().findViewById(ViewIds.themes);
        PhoneData.idle();
        return list;
    }

    /**
     * Depth-first search that returns the first view of the given type, checking the root itself
     * before its children in order. Returns null if no view matches.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void j29PickedColourPatternAndImageReachThePreferences() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(settings);

        // colour: a touch at the wheel's right edge picks red, at the lightness it had
        View dialog = background(settings);
        MyColorPickerView wheel = dialog.findViewById(ViewIds.color_picker_view);
        // A point right of the wheel's centre by 40% of its height. For a 400 by 400 wheel: x =
        // 200 + 160 = 360 and y = 200, on the horizontal line where the test expects pure red.
        float x = wheel.getWidth() / 2f + wheel.getHeight() * 0.4f;
        float y = wheel.getHeight() / 2f;
        // A down and an up event make a complete touch, so the wheel settles on a colour.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        int picked = wheel.getSelectedColor();
        // OK commits the picked colour to the singleton.
        dialog.findViewById(ViewIds.ok).performClick();
        assertEquals(picked, prefs.backgroundColor);
        assertTrue(Color.red(picked) > 200 && Color.green(picked) == 0 && Color.blue(picked) == 0);
        // Choosing a plain colour leaves no background image.
        assertNull(prefs.backgroundImage);

        // pattern: the third of the patterns tab
        dialog = background(settings);
        ((TabHost) dialog.findViewById(ViewIds.tabs)).setCurrentTab(0);
        PhoneData.idle();
        ((RecyclerView) dialog.findViewById(ViewIds.patterns)).getChildAt(2).performClick();
        dialog.findViewById(ViewIds.ok).performClick();
        assertEquals(R.drawable.pattern3, prefs.backgroundImageResId);
        // Kept so the image picked later can be shown to be a different bitmap.
        Bitmap pattern = prefs.backgroundImage;
        assertNotNull(pattern);

        // image: gallery, asked for storage access first, then the picked file is cropped
        dialog = background(settings);
        ((TabHost) dialog.findViewById(ViewIds.tabs)).setCurrentTab(0);
        PhoneData.idle();
        dialog.findViewById(ViewIds.gallery).performClick();
        // Robolectric only records the permission request, so the test grants the permission and
        // delivers the callback itself.
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once access is granted, the screen starts an activity for a result to choose the
        // picture.
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        // A 40×30 PNG in the cache directory plays the picked file.
        File photo = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the file's URI as the chooser result makes the screen start the crop activity.
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // The cropper is created from the crop intent, and its result code and intent are passed
        // back to the settings screen as a real crop would.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // A resource id of -1 goes with an image taken from a file rather than from a pattern.
        assertEquals(-1, prefs.backgroundImageResId);
        assertNotNull(prefs.backgroundImage);
        assertNotSame(pattern, prefs.backgroundImage);
    }

    /** Opens the background row's dialog and returns its view. */
    private static View background(SettingsActivity settings) throws Exception {
        // The click shows a dialog fragment tagged "chooseColorPatternDialog". Idling commits it,
        // so that its view exists when it is looked up.
        settings.findViewById(ViewIds.background_color_container).performClick();
        PhoneData.idle();
        return ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("chooseColorPatternDialog")).getView();
    }
}
