/*
 * Copies the entries of a zip archive read from a content Uri into a fresh, time-stamped folder
 * under the app's private files directory and returns Uris for what lands at that folder's top
 * level. extractAsync runs the work off the main thread and reports to an ExtractionListener.
 * extract prepares the folder, and unzip streams each entry into it after checking that its path
 * stays inside. Any exception thrown on the way, IOException or otherwise, reaches the listener's
 * onError.
 */
package com.weltenix.whatsappexporter;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
    private static List<Uri> extract(Context context, Uri uri) throws IOException {
        File extractFolder = new File(context.getFilesDir() + "/unzip");
        extractFolder.delete();
        // The millisecond timestamp gives each extraction its own subfolder, files/unzip/<millis>,
        // so files from an earlier run are not mixed into the result.
        extractFolder = new File(context.getFilesDir() + "/unzip/" + new Date().getTime());
        extractFolder.mkdirs();
        extractFolder.mkdir();
        unzip(context, uri, extractFolder);
        // Only the direct children are listed, so a nested entry such as a/b.txt yields one Uri
        // for folder a, not one for b.txt.
        File[] files = extractFolder.listFiles();
        List<Uri> uriList = new ArrayList<>(files.length);
        for (File file: files)
            uriList.add(Uri.fromFile(file));
        return uriList;
    }

    public static void extractAsync(final Context context, final Uri uri, final ExtractionListener listener) {
        new AsyncTask<Void, Void, List<Uri>>() {
            // Holds the exception from doInBackground so onPostExecute, which runs on the main
            // thread, can pass it to the listener; a null result is the error signal.
            Exception caught;
            @Override
            protected List<Uri> doInBackground(Void... voids) {
                try {
                    return extract(context, uri);
                } catch (Exception e) {
                    caught = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<Uri> uris) {
                if (uris == null)
                    listener.onError(caught);
                else
                    listener.onSuccess(uris);
                super.onPostExecute(uris);
            }
        }.execute();
    }

    private static void unzip(Context context, Uri uri, File path) throws IOException {
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(context.getContentResolver().openInputStream(uri)));
        try {
            byte[] b = new byte[8192];
            String basePath = path.getCanonicalPath();
            // Each getNextEntry moves the stream to the next entry, and read below returns -1 at
            // that entry's end, so the inner loop copies exactly one entry.
            for (ZipEntry ze = null; (ze = zin.getNextEntry()) != null;) {
                File outFile = new File(path, ze.getName());
                // Reject entries that would be written outside the target folder
                String outPath = outFile.getCanonicalPath();
                // Appending the separator stops a sibling from passing: with basePath
                // .../unzip/123, an entry resolving to .../unzip/1234/x does not start with
                // .../unzip/123/ and is refused. The equality test admits an entry that names the
                // folder itself.
                if (!outPath.equals(basePath) && !outPath.startsWith(basePath + File.separator))
                    throw new IOException("Entry outside target directory: " + ze.getName());
                // A directory entry creates itself, while a file entry needs its parent, since a
                // zip may list a file before any entry for its folder.
                File dir = ze.isDirectory() ? outFile : outFile.getParentFile();

                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                if (ze.isDirectory())
                    continue;
                FileOutputStream fout = new FileOutputStream(outFile);
                try {
                    while (true) {
                        int size = zin.read(b);
                        if (size == -1)
                            break;
                        fout.write(b, 0, size);
                    }
                } finally {
                    fout.close();
                }
            }
        } finally {
            zin.close();
        }
    }

    /**
     * Callbacks from extractAsync, delivered on the main thread after the background work ends;
     * exactly one of the two is called per extraction.
     */
    public interface ExtractionListener {
        public void onSuccess(List<Uri> files);
        public void onError(Exception e);
    }
}
