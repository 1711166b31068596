/*
 * Static helpers for files and Uris: cleaning and splitting names, finding extensions, MIME types
 * and display names, measuring streams, counting, moving and deleting files, and reading text. The
 * class keeps no state, so any method can be called in any order. Some helpers build on others:
 * getDisplayName adds an extension from getUriExtension, getFileExtension relies on
 * getExtensionFromName, and moveRecursively walks a tree and hands each file to moveFile, which
 * copies and then deletes. Most Uri helpers return null or -1 on failure instead of throwing;
 * getStreamSize and the two text readers throw.
 */
package com.weltenix.smsshare2.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Spaces become underscores, and slashes, backslashes and colons become hyphens, so "a b/c:d"
     * gives "a_b-c-d". Other characters pass through, and a null name throws NullPointerException.
     */
    public static String sanitizeFileName(String filename){
        return filename
                .replace(" ", "_")
                .replace("/", "-")
                .replace("\\", "-")
                .replace(":", "-");
    }

    /**
     * Children are deleted before their directory because File.delete only removes an empty
     * directory. Each delete's result is ignored, and a null or missing file does nothing.
     */
    public static void deleteRecursively(File file) {
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                for (File item : file.listFiles()) {
                    deleteRecursively(item);
                }
            }
            file.delete();
        }
    }

    public static File getSecondaryStorageDir(Context context) {
        // getExternalFilesDirs can hold null entries for volumes that aren't mounted, so both of
        // the first two entries are checked. This is the same test that hasSecondaryStorage uses.
        File[] externals = ContextCompat.getExternalFilesDirs(context, null);
        if (externals.length > 1 && externals[0] != null && externals[1] != null) {
            return externals[1];
        } else return null;
    }



    /**
     * "dir/a.b.txt" gives "a.b". With no dot in the file name, or a trailing dot, the input comes
     * back unchanged, path included.
     */
    public static String getFileNameWithoutExtension(String filename) {
        if (TextUtils.isEmpty(filename)) return null;
        // The last check keeps a dot inside a directory name from counting: for "dir.v2/readme"
        // the last dot is before the last slash, so the input comes back as it is.
        if (!filename.contains(".") || filename.endsWith(".")
                || filename.lastIndexOf(".") < filename.lastIndexOf("/")) return filename;

        // The path is cut at the last slash and then at the last dot. For "/x/.hidden", start is 3
        // and the dot is also at 3, so the result is the empty string.
        int filenameStart = filename.contains("/") ? filename.lastIndexOf("/") + 1 : 0;
        filename = filename.substring(filenameStart, filename.lastIndexOf("."));

        return filename;
    }

    public static int countFiles(File dir, boolean recursive) {
        // A plain file or a missing path counts as 0. Only non-directory entries are counted, and
        // subdirectories add their own counts only when recursive is true.
        if (!dir.isDirectory())
            return 0;

        int count = 0;
        for (File item : dir.listFiles()) {
            if (!item.isDirectory())
                count++;
            else if (recursive) count += countFiles(item, true);
        }

        return count;
    }

    public static String getFileExtension(File file) {
        if (file == null) return null;
        // An existing directory gives "" so callers can tell it apart from a name with no
        // extension (null). A path that doesn't exist is judged by its name alone.
        if (file.exists() && file.isDirectory()) return "";

        return getExtensionFromName(file.getName());
    }


    public static String getExtensionFromName(String fileName) {
        if (TextUtils.isEmpty(fileName) || !fileName.contains(".") || fileName.endsWith("."))
            return null;

        // Only the text after the last dot is returned, so "archive.tar.gz" gives "gz" and
        // ".bashrc" gives "bashrc".
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }


    public static String getUriExtension(Context context, Uri uri) {
        if (uri == null) return null;
        String extension = null;
        try {
            // For content Uris, the provider's MIME type is mapped to an extension. For other
            // schemes, the extension is parsed from the Uri text. Any exception, such as a Uri
            // with no scheme, leaves the result null.
            if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String mimeType = context.getContentResolver().getType(uri);
                extension = mime.getExtensionFromMimeType(mimeType);
            } else extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        } catch (Exception ignored) {}
        return extension;
    }

    public static int getAvailableBytes(Context context, Uri uri) {
        if (uri == null) return -1;
        InputStream stream = null;
        // -1 stays the result for a null Uri or any failure. The value comes from
        // InputStream.available(), the number of bytes readable without blocking, and an int caps
        // it at about 2 GB.
        int availableBytes = -1;
        try {
            stream = context.getContentResolver().openInputStream(uri);
            if (stream != null) availableBytes = stream.available();
            stream.close();
        } catch (Exception e) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e1) {}
            }
        }
        return availableBytes;
    }


    public static int getStreamSize(Context context, Uri uri) throws IOException {
        InputStream stream = null;
        // Unlike getAvailableBytes, this rethrows any failure after closing the stream. The result
        // stays -1 only when the resolver returns no stream.
        int streamSizeBytes = -1;
        try {
            stream = context.getContentResolver().openInputStream(uri);
            if (stream != null) {
                streamSizeBytes = stream.available();
                stream.close();
            }
        } catch (Exception e) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e1) {
                }
            }
            throw e;
        }
        return streamSizeBytes;

    }

    public static String getDisplayName(Context context, Uri uri) {
        if (uri == null) return null;
        String name = null;
        final String scheme = uri.getScheme();
        // For a file Uri, a name is given only if the file exists. Schemes other than file and
        // content leave the name null.
        if ("file".equals(scheme)) {
            File file = new File(uri.getPath());
            if (file.exists()) {
                name = file.getName();
            }
        } else if ("content".equals(scheme)) {
            Cursor returnCursor =
                    context.getContentResolver().query(uri, null, null, null, null);
            // Providers that have no DISPLAY_NAME column, or no row, fall back to the last path
            // segment of the Uri.
            if (returnCursor != null && returnCursor.moveToFirst() && returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) != -1) {
                name = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            } else name = uri.getLastPathSegment();
            if (returnCursor != null) returnCursor.close();
        }

        // A name with no dot gets an extension from its MIME type, so "IMG_1" served as image/jpeg
        // becomes "IMG_1.jpg".
        if (!TextUtils.isEmpty(name) && !name.contains(".")) {
            final String extension = getUriExtension(context, uri);
            if (!TextUtils.isEmpty(extension))
                name += "." + extension;
        }
        return name;
    }


    public static String getMimeType(Context context, Uri uri) {
        String mimeType = null;
        try {
            // Content Uris ask the provider. Other Uris guess from the lowercased extension in the
            // Uri text. A null Uri, or a Uri with no extension, throws inside the try and gives
            // null.
            if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                mimeType = context.getContentResolver().getType(uri);
            } else {
                String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        fileExtension.toLowerCase());
            }
        } catch (Exception ignored) {
        }
        return mimeType;
    }

    public static boolean hasSecondaryStorage(Context context) {
        File[] externals = ContextCompat.getExternalFilesDirs(context, null);
        return externals.length > 1 && externals[0] != null && externals[1] != null;
    }


    public static void moveRecursively(File source, File targetParent) throws IOException {
        // Each directory is rebuilt as targetParent/name, and its children move into it. The
        // source directory is deleted after its children, which only succeeds once it is empty.
        if (source.isDirectory()) {
            File targetDir = new File(targetParent, source.getName());
            for (File file : source.listFiles()) {
                moveRecursively(file, targetDir);
            }
            source.delete();
        } else moveFile(source.getParent(), source.getName(), targetParent.getPath());
    }


    public static void moveFile(String inputPath, String fileName, String targetPath) throws IOException {
        {

            InputStream in = null;
            OutputStream out;

            File targetDir = new File(targetPath);
            // Missing target directories are created first, so nested moves from moveRecursively
            // find their parent in place.
            if (!targetDir.exists()) targetDir.mkdirs();

            in = new FileInputStream(inputPath + "/" + fileName);
            // FileOutputStream replaces any existing file of the same name at the target.
            out = new FileOutputStream(targetPath + "/" + fileName);

            try {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
            } finally {
                in.close();
                out.close();
            }


            // The source is deleted only after a full copy, because any exception while copying
            // leaves the method before this line.
            new File(inputPath + "/" + fileName).delete();

        }
    }

    public static String readTextFromUri(Context context, Uri uri, int maxLines) throws IOException {
        InputStream inputStream = null;
        StringBuffer stringBuffer = new StringBuffer();
        IOException ex = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            if (inputStream != null) {
                int lines = 0;
                String line;
                while (((line = reader.readLine()) != null)) {
                    stringBuffer.append(line + "\n");
                    // With maxLines at 0 or below, every line is read. Otherwise the loop stops
                    // after maxLines lines; with 2, the count is 1 after the first line, so
                    // reading goes on, and 2 after the second, so it breaks.
                    if (maxLines <= 0 || ++lines < maxLines)
                        continue;
                    else break;
                }
            }
        } catch (IOException e) {
            ex = e;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable ignored) {
                }
            }
        }

        // The IOException is held until the stream is closed and then rethrown to the caller.
        if (ex != null) throw ex;
        return stringBuffer.toString();
    }


    public static String readTextFile(Context context, File file) throws IOException {
        IOException ex = null;
        StringBuffer stringBuffer = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new FileReader(file));

            // do reading, usually loop until end of file reading
            String line;
            while (((line = reader.readLine()) != null)) {
                // Each line gets a "\n" after it, so the result always ends with one newline and
                // CRLF line ends come back as LF.
                stringBuffer.append(line);
                stringBuffer.append('\n');
            }
            reader.close();
        } catch (IOException e) {
            ex = e;
            if (reader != null) try {
                reader.close();
            } catch (IOException ignored) {
            }
        }

        if (ex != null) throw ex;
        return stringBuffer.toString();
    }


}
