/*
 * Saves the current preferences as theme files, finds and lists saved and bundled themes, loads
 * them back and applies them to the preferences. Saving copies the live PreferencesHelper fields
 * into a Theme2 and encodes it with ThemeCodec into a uniquely named file in the app's themes
 * folder on external storage. Loading runs off the calling thread through Tasks and hands the
 * Theme2 to a callback. The path can be a URI, a file path or a bare asset name. Saves and deletes
 * are announced on the default EventBus.
 */
package com.weltenix.smsshare2.theming;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.weltenix.smsshare2.config.AppComponent;
import com.weltenix.smsshare2.util.FileUtils;
import com.weltenix.smsshare2.util.MiscUtils;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.github.rongi.async.Callback;
import com.github.rongi.async.Tasks;

import app.resources.StringIds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

public class ThemeManager {
    /**
     * Recycles the bitmap already held in the preferences and nulls it before the theme's fields
     * are copied in, so the old image's pixel memory is freed.
     */
    public static void applyTheme(Theme2 theme, PreferencesHelper pref) {
        if (pref.backgroundImage != null && !pref.backgroundImage.isRecycled()) {
            pref.backgroundImage.recycle();
            pref.backgroundImage = null;
        }

        MiscUtils.FieldCopier.copyFields(theme, pref);
    }

    public static void applyCurrentTheme(Theme2 theme) {
        applyTheme(theme, PreferencesHelper.getInstance());
    }

    /**
     * Spaces become underscores, and a counter is added until the name is free: "My Theme" gives
     * "My_Theme.gtheme2", then "My_Theme(1).gtheme2", then "My_Theme(2).gtheme2". Only the file
     * name is returned, not the directory.
     */
    private static String uniqueFileName(String dirPath, String name) {
        name = name.replace(" ", "_");

        File f = new File(dirPath + "/" + name + ".gtheme2");
        int i = 1;
        while (f.exists()) {
            f = new File(dirPath + "/" + name + "(" + i + ")" + ".gtheme2");
            i++;
        }
        return f.getName();
    }

    /**
     * The preferences are copied over the theme after the name and preview are set. The background
     * bitmap is then assigned by reference, so the theme and the preferences share one Bitmap
     * object.
     */
    private static Theme2 createTheme(String name, Bitmap preview) {
        Theme2 theme = new Theme2();
        theme.themeName = name;
        theme.preview = preview;

        MiscUtils.FieldCopier.copyFields(PreferencesHelper.getInstance(), theme);
        if (PreferencesHelper.getInstance().backgroundImage != null)
            theme.backgroundImage = PreferencesHelper.getInstance().backgroundImage;

        return theme;
    }

    /**
     * Returns false for a missing file. The delete event is posted only when the file was actually
     * removed.
     */
    public static boolean deleteThemeFile(String filePath) {
        File f = new File(filePath);
        boolean ok = f.exists() && f.delete();
        if (ok) EventBus.getDefault().post(new ThemeEvents.ThemeDeletedEvent());
        return ok;
    }

    /**
     * Asset entries come first, then full paths of storage files whose extension starts with
     * "gtheme2". An empty result throws, so callers treat "no themes" as an error. Beyond 30
     * entries the oldest-listed ones are dropped from the front, so the bundled assets are the
     * first to go.
     */
    public static List<String> listThemes(Context ctx, boolean includeAssets) throws Exception {
        List<String> allFiles = new ArrayList<>();
        if (includeAssets) allFiles.addAll(Arrays.asList(ctx.getAssets().list("themes")));

        File f = new File(Environment.getExternalStorageDirectory(),
                AppComponent.getInstance().getAppFolderName() + "/themes");
        if (f.exists() && f.isDirectory()) {
            File[] files = f.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    String ext = FileUtils.getExtensionFromName(filename);
                    return ext != null && ext.startsWith("gtheme2");
                }
            });

            for(File file : files) {
                allFiles.add(file.getPath());
            }
        }

        if (allFiles.size() == 0) throw new Exception("No Theme2 files");

        while (allFiles.size() > 30) allFiles.remove(0);

        return allFiles;
    }

    /**
     * Counts every entry in the themes folder, not only files that match the theme extension.
     */
    public static boolean hasThemes() {
        File f = new File(Environment.getExternalStorageDirectory(),
                AppComponent.getInstance().getAppFolderName() + "/themes");

        return f.exists() && f.isDirectory() && f.list().length > 0;
    }

    /**
     * A path containing ":/" is treated as a URI. A missing extension, or one equal to "gtheme2"
     * in any case, takes the encoded format. Every other extension falls back to the serialized
     * Theme format.
     */
    public static void loadTheme(final Context context, final String themeFilePath, Callback<Theme2> callback) {
        final String ext;
        if (themeFilePath.contains(":/")) {
            ext = FileUtils.getUriExtension(context, Uri.parse(themeFilePath));
        } else {
            ext = FileUtils.getExtensionFromName(themeFilePath);
        }

        if (ext == null || ext.equalsIgnoreCase("gtheme2")) {
            loadEncodedTheme(context, themeFilePath, callback);
        } else {
            loadSerializedTheme(context, themeFilePath, callback);
        }
    }

    /**
     * The source is picked from the path's shape: ":/" means content URI, "/" means file path,
     * anything else names an asset under "themes/". For streams the size is only what available()
     * reports, while files use their real length.
     */
    public static void loadSerializedTheme(final Context context, final String themeFilePath, Callback<Theme2> callback) {
        final long start = new Date().getTime();

        Tasks.Options options = new Tasks.Options();
        options.strongReferencedCallback = true;
        Tasks.execute(new Callable<Theme2>() {
            @Override
            public Theme2 call() throws Exception {
                InputStream is;
                long fileSize;

                if (themeFilePath.contains(":/")) {
                    is = context.getContentResolver().openInputStream(Uri.parse(themeFilePath));
                    if (is == null) throw new Exception("error opening theme: " + themeFilePath);
                    fileSize = is.available();
                } else if (themeFilePath.contains("/")) {
                    File file = new File(themeFilePath);
                    is = new FileInputStream(file);
                    fileSize = file.length();
                } else {
                    is = context.getAssets().open("themes/" + themeFilePath);
                    fileSize = is.available();
                }

                // Deserialization is restricted to Theme and byte arrays. Any other class in the
                // stream throws InvalidClassException before it is resolved.
                ObjectInputStream oin = new ObjectInputStream(is) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        // an old theme file holds one Theme with byte[] images, nothing else
                        if (!desc.getName().equals(Theme.class.getName()) && !desc.getName().equals("[B"))
                            throw new InvalidClassException(desc.getName(), "not part of a theme");
                        return super.resolveClass(desc);
                    }
                };
                Theme theme = (Theme) oin.readObject();
                oin.close();
                is.close();

                theme.fileSize = fileSize;

                Log.i("testdev", "loadTheme1 " + (new Date().getTime() - start));

                // The old Theme is converted so callers always receive a Theme2.
                return theme.toTheme2();
            }
        }, callback, options);
    }

    /**
     * Uses the same three-way source choice as the serialized loader, but decodes through
     * ThemeCodec.
     */
    public static void loadEncodedTheme(final Context context, final String themeFilePath, Callback<Theme2> callback) {
        Tasks.Options options = new Tasks.Options();
        options.strongReferencedCallback = true;
        Tasks.execute(new Callable<Theme2>() {
            @Override
            public Theme2 call() throws Exception {
                InputStream is;
                long fileSize;

                if (themeFilePath.contains(":/")) {
                    is = context.getContentResolver().openInputStream(Uri.parse(themeFilePath));
                    if (is == null) throw new Exception("error opening theme: " + themeFilePath);
                    fileSize = is.available();
                } else if (themeFilePath.contains("/")) {
                    File file = new File(themeFilePath);
                    is = new FileInputStream(file);
                    fileSize = file.length();
                } else {
                    is = context.getAssets().open("themes/" + themeFilePath);
                    fileSize = is.available();
                }

                Theme2 theme = ThemeCodec.getInstance().decodeFromStream(is);
                is.close();
                theme.fileSize = fileSize;
                return theme;
            }
        }, callback, options);
    }

    public static File saveTheme(String themeName, Bitmap preview) throws IOException {
        Theme2 theme = createTheme(themeName, preview);

        // mkdirs creates the missing parent folders. The result is not checked, so an unwritable
        // folder surfaces as an IOException when the stream is opened.
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + AppComponent.getInstance().getAppFolderName() + "/themes");
        dir.mkdirs();
        dir.mkdir();

        String fileName = uniqueFileName(dir.getPath(), themeName);
        File themeFile = new File(dir, fileName);

        FileOutputStream fos = new FileOutputStream(themeFile);
        ThemeCodec.getInstance().encodeToStream(fos, theme);

        fos.close();

        // Posted only after the stream has been written and closed, so listeners can read the
        // finished file.
        EventBus.getDefault().post(new ThemeEvents.ThemeSavedEvent());

        return themeFile;
    }

    public static void shareTheme(Context ctx, String themeFile, String themeName) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + themeFile));
        share.setType("*/*");
        String appName = ctx.getString(StringIds.app_name);
        share.putExtra(Intent.EXTRA_SUBJECT,
                ctx.getString(StringIds.share_theme_subject, themeName, appName));
        share.putExtra(Intent.EXTRA_TEXT,
                ctx.getString(StringIds.share_theme_text,
                        appName,
                        ctx.getString(StringIds.app_link),
                        AppComponent.getInstance().getAppFolderName() + "/themes"));
        ctx.startActivity(Intent.createChooser(share, "Share File"));
    }
}
