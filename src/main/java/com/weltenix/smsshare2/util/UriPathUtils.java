package com.weltenix.smsshare2.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * To retrieve the path of a Uri, we need to handle file system differently from MediaStore
 */
public class UriPathUtils {

    /**
     * Returns a filesystem path for document, content or file URIs, or null when none can be
     * found.
     */
    @SuppressLint("NewApi")
    public static String getPathFromUri(final Context context, final Uri uriInput) {
        String selection = null;
        String[] selectionArgs = null;
        final String column = "_data";
        final String[] projection = {column};
        Uri outputUri = uriInput;
        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        // DocumentProvider
        if (isKitKat && DocumentsContract.isDocumentUri(context.getApplicationContext(), uriInput)) {
            // ExternalStorageProvider
            if (isExternalStorageDocument(uriInput)) {
                final String docId = DocumentsContract.getDocumentId(uriInput);
                // Document ids look like "volume:relative/path". The volume part is dropped and
                // the path is placed under primary external storage.
                final String[] split = docId.split(":");

                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            // DownloadsProvider
            else if (isDownloadsDocument(uriInput)) {

                // Only a numeric id is a row of the public downloads; for any other id no path
                // is found.
                final String id = DocumentsContract.getDocumentId(uriInput);
                try {
                    outputUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            // MediaProvider
            else if (isMediaDocument(uriInput)) {
                final String docId = DocumentsContract.getDocumentId(uriInput);
                // "image:42" gives type "image" and row id 42. Other types keep the document URI
                // and apply the same _id selection to it.
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("image".equals(type)) {
                    outputUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    outputUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    outputUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                selection = "_id=?";
                selectionArgs = new String[]{
                        split[1]
                };
            }
        }
        if ("content".equalsIgnoreCase(outputUri.getScheme())) {
            try {
                final ContentResolver resolver = context.getContentResolver();

                // Reads the "_data" column of the first row. Any failure, including a null cursor,
                // falls through to return null.
                Cursor mediaCursor = resolver.query(outputUri, projection, selection,
                        selectionArgs, null);
                try {
                    int dataColumnIndex = mediaCursor.getColumnIndexOrThrow(column);
                    if (mediaCursor.moveToFirst()) return mediaCursor.getString(dataColumnIndex);
                } finally {
                    mediaCursor.close();
                }
            } catch (Exception ignored) {
            }
        }
        // File scheme: the path is in the Uri itself
        else if ("file".equalsIgnoreCase(outputUri.getScheme())) {
            return outputUri.getPath();
        }

        return null;
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     *
     */
    public static boolean isExternalStorageDocument(final Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    public static boolean isDownloadsDocument(final Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    public static boolean isMediaDocument(final Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

}
