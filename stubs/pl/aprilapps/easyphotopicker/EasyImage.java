// Stand-in for EasyImage (pl.aprilapps.easyphotopicker, EasyImage 1.x, not served): opens the system's
// image picker (the gallery only; no camera) and hands the picked images back as files copied into the cache.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Configuration offers only the multiple-pick flag, kept in shared preferences, and every result
 * names GALLERY as its source, unlike EasyImage 1.x, whose Configuration also sets things such as
 * the images folder name.
 */
public class EasyImage {
    private static final int REQUEST_PICK_PICTURE = 0x2D6C;
    private static final String KEY_TYPE = "type";
    private static final String KEY_MULTIPLE = "allow_multiple";

    public enum ImageSource {
        GALLERY
    }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagesPicked(@NonNull List<File> imageFiles, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    public static class Configuration {
        private final Context context;

        Configuration(Context context) {
            this.context = context;
        }

        public Configuration setAllowMultiplePickInGallery(boolean allow) {
            prefs(context).edit().putBoolean(KEY_MULTIPLE, allow).apply();
            return this;
        }
    }

    public static Configuration configuration(Context context) {
        return new Configuration(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("easyimage", Context.MODE_PRIVATE);
    }

    /**
     * The type comes back with the result, to tell the caller's pickers apart.
     */
    public static void openChooserWithGallery(Fragment fragment, String chooserTitle, int type) {
        SharedPreferences prefs = prefs(fragment.requireContext());
        prefs.edit().putInt(KEY_TYPE, type).apply();
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, prefs.getBoolean(KEY_MULTIPLE, false));
        fragment.startActivityForResult(Intent.createChooser(pick, chooserTitle), REQUEST_PICK_PICTURE);
    }

    /**
     * Results of other requests are left alone.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if (requestCode != REQUEST_PICK_PICTURE) return;
        int type = prefs(activity).getInt(KEY_TYPE, 0);
        if (resultCode != Activity.RESULT_OK || data == null) {
            callbacks.onCanceled(ImageSource.GALLERY, type);
            return;
        }
        try {
            List<File> files = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) files.add(copyToCache(activity, clip.getItemAt(i).getUri()));
            } else {
                files.add(copyToCache(activity, data.getData()));
            }
            callbacks.onImagesPicked(files, ImageSource.GALLERY, type);
        } catch (Exception e) {
            callbacks.onImagePickerError(e, ImageSource.GALLERY, type);
        }
    }

    private static File copyToCache(Context context, Uri uri) throws IOException {
        File dir = new File(context.getCacheDir(), "EasyImage");
        dir.mkdirs();
        File file = File.createTempFile("picked", ".img", dir);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new IOException("Cannot read " + uri);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return file;
    }
}
