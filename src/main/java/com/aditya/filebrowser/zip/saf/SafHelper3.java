/*
 * Static helpers that connect file-system paths with storage-access DocumentFiles and content
 * URIs. They cover creating and opening streams, copying, moving and deleting documents, and
 * looking up, counting and listing files. getPath turns a document or content URI into a path,
 * with one branch per provider authority. The reverse runs through getTreeUri, which finds a
 * persisted tree permission whose resolved path is a prefix of the target path. getDir then walks
 * or creates directories beneath that tree, falling back to java.io.File when no permission
 * matches. Checked exceptions are rethrown unchecked through sneakyThrow, so callers get them
 * without declaring them.
 */
package com.aditya.filebrowser.zip.saf;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.aditya.filebrowser.zip.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SafHelper3 {

    public static HashSet<Uri> writableDirsCache = new HashSet<>();

    /**
     * Directories are handed to copyDir, which recurses back here for each child. A file gets a
     * freshly created destination document through createOutputStream instead of reusing an
     * existing one with the same name, and its bytes are copied in 1024-byte chunks. Null or
     * missing sources are skipped silently.
     */
    public static void copyDoc(Context context, DocumentFile documentFile, DocumentFile parentDir) {
        try {
            if (documentFile == null || !documentFile.exists()) {
                return;
            }

            if (documentFile.isDirectory()) {
                copyDir(context, documentFile, parentDir);
                return;
            }
            OutputStream outputStream = createOutputStream(context, parentDir, documentFile.getName());
            InputStream inputStream = context.getContentResolver().openInputStream(documentFile.getUri());
            int len;
            byte[] buffer = new byte[1024];
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }

            inputStream.close();
            outputStream.flush();
            outputStream.close();

        } catch (Throwable e) {
            throw sneakyThrow(e);

        }
    }

    /**
     * Reuses a same-named directory if the destination already has one, so copying the same tree
     * twice merges it into the existing folder. Non-directories and missing sources return without
     * doing anything.
     */
    private static void copyDir(Context context, DocumentFile sourceDirectory, DocumentFile destinationDirectory) {
        if (sourceDirectory == null || !sourceDirectory.exists()) {
            return;
        }
        if (!sourceDirectory.isDirectory()) {
            return;
        }
        DocumentFile newDirectory = destinationDirectory.findFile(sourceDirectory.getName());
        if (newDirectory == null) {
            newDirectory = destinationDirectory.createDirectory(sourceDirectory.getName());
        }

        DocumentFile[] files = sourceDirectory.listFiles();
        for (DocumentFile documentFile : files) {
            copyDoc(context, documentFile, newDirectory);
        }


    }

    /**
     * Opens an existing child with this name in the given mode, or creates it first when none
     * exists. Its MIME type comes from getMimeType. A failed createFile is turned into an
     * exception, which is rethrown unchecked.
     */
    public static ParcelFileDescriptor crateFileDescriptor(Context context, DocumentFile folder, String fileName, String mode) {
        try {
            DocumentFile documentFile = folder.findFile(fileName);

            if (documentFile == null) {
                // As in createOutputStream, an extension with no known MIME type stays in the name.
                String extension = FileUtils.getFileExtension(fileName);
                documentFile = folder.createFile(getMimeType(fileName), extension != null && TextUtils.isEmpty(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)) ? fileName : FileUtils.getBaseFileName(fileName));
            }

            if (documentFile == null) {
                throw new Exception("could not create file descriptor: dir=" + folder.getUri() + ", filename=" + fileName);
            }


            return context.getContentResolver().openFileDescriptor(documentFile.getUri(), mode);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }


    /**
     * Picks the MIME type and display name in three cases. If the extension maps to a known type,
     * that type is used with FileUtils' base name. If the extension has no known type, the full
     * name is kept with "application/" plus the extension. With no extension, the base name is
     * used with application/octet-stream.
     */
    public static OutputStream createOutputStream(Context context, DocumentFile dir, String filename) {
        String extension = FileUtils.getFileExtension(filename);
        String baseFileName = FileUtils.getBaseFileName(filename);
        String mime;
        if (extension != null) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        } else {
            mime = "";
        }
        if (TextUtils.isEmpty(mime)) {
            if (extension != null) {
                mime = "application/" + extension;
            } else {
                mime = "application/octet-stream";
                filename = baseFileName;
            }
        } else {
            filename = baseFileName;
        }

        return createOutputStream(context, dir, filename, mime);
    }

    /**
     * createFile always makes a new document and never looks for an existing one. A null result
     * becomes an exception carrying the directory, name and MIME type. The caller owns the
     * returned stream and must close it.
     */
    public static OutputStream createOutputStream(Context context, DocumentFile dir, String filename, String mime) {
        try {
            DocumentFile documentFile = dir.createFile(mime, filename);
            if (documentFile == null) {
                throw new Exception("could not create file dir=" + dir.getUri() + ", filename=" + filename + ", mime=" + mime);
            }
            return context.getContentResolver().openOutputStream(documentFile.getUri());
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Does nothing when the folder is missing or no child has this name. The result of delete is
     * ignored.
     */
    public static void deleteFile(DocumentFile folder, String filename) {
        if (folder == null || !folder.exists()) {
            return;
        }
        DocumentFile documentFile = folder.findFile(filename);
        if (documentFile != null && documentFile.exists()) {
            documentFile.delete();
        }

    }

    /**
     * Fetches the URI through java.net.URL and closes both streams through try-with-resources. Any
     * failure returns null instead of throwing. After writing, the document is looked up again by
     * the requested name.
     */
    public static DocumentFile downloadDocument(Context context, Uri url, DocumentFile dir, String desiredFileName) {
        try (InputStream inputStream = new URL(url.toString()).openStream();
             OutputStream outputStream = createOutputStream(context, dir, desiredFileName)) {

            int len;
            byte[] buffer = new byte[4096];
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }

            outputStream.flush();
            return dir.findFile(desiredFileName);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each "/"-separated segment is looked up as a direct child of the previous one. For
     * "a/b/c.txt" the lookups are a, then b, then c.txt, and the first missing segment returns
     * null.
     */
    public static DocumentFile findFile(DocumentFile root, String fsPath) {
        if (root == null) return null;

        String[] paths = fsPath.split("/");
        DocumentFile file = root;
        for (String pathPart : paths) {
            file = file.findFile(pathPart);
            if (file == null) return null;

        }

        return file;
    }

    /**
     * The name is first tried unchanged. After that each attempt is FileUtils' base name, "(" and
     * a counter starting at 0, ")." and the extension, and the loop stops at the first name no
     * child has.
     */
    public static String findFreeFileName(DocumentFile dir, String filename) {
        int i = 0;
        String freeFileName = filename;
        while (dir.findFile(freeFileName) != null) {
            freeFileName = FileUtils.getBaseFileName(filename) + "(" + i + ")." + FileUtils.getFileExtension(filename);
            i++;
        }
        return freeFileName;
    }

    /**
     * On API 24 and above, tree URIs and single document URIs are wrapped as such. Any other case
     * treats the URI's path as a plain file path.
     */
    public static DocumentFile fromUri(Context applicationContext, Uri uri) {
        if (Build.VERSION.SDK_INT >= 24) {
            if (DocumentsContract.isTreeUri(uri)) {
                return DocumentFile.fromTreeUri(applicationContext, uri);
            }
            if (DocumentsContract.isDocumentUri(applicationContext, uri)) {
                return DocumentFile.fromSingleUri(applicationContext, uri);
            }
        }
        return DocumentFile.fromFile(new File(uri.getPath()));
    }

    /**
     * Returns the "_data" column of the first row, or null if the query returns no cursor or no
     * rows. The cursor is closed in finally even when the read throws.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {"_data"};

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }

            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }


    /**
     * With a matching tree permission, this walks the relative path segment by segment, creating
     * missing folders and skipping empty segments from doubled or leading slashes. For example, a
     * tree at /storage/sd and the path /storage/sd/A/B give the segments A and B. Without a
     * permission, the directories are created on the plain file system instead.
     */
    @SuppressLint("NewApi")
    public static DocumentFile getDir(Context context, String fullPath) {
        UriPermission uriPermission = getTreeUri(context, fullPath);

        if (uriPermission != null) {
            DocumentFile dir = DocumentFile.fromTreeUri(context, uriPermission.getUri());

            String relativePath = getRelativePath(context, uriPermission.getUri(), fullPath);
            String[] path = relativePath.split("/");
            for (int i = 0; i < path.length; i++) {
                if (TextUtils.isEmpty(path[i])) continue;

                DocumentFile nextDir = dir.findFile(path[i]);
                if (nextDir == null) {
                    dir = dir.createDirectory(path[i]);
                } else {
                    dir = nextDir;
                }
            }

            return dir;
        }

        File directFile = new File(fullPath);
        if (!directFile.exists()) {
            directFile.mkdirs();
            directFile.mkdir();

        }

        return DocumentFile.fromFile(directFile);
    }

    /**
     * Falls back to the resolved path when DocumentFile has no parent, cutting it at the last
     * slash. For example, /storage/emulated/0/A/b.txt gives getDir("/storage/emulated/0/A"), which
     * may create that folder.
     */
    public static DocumentFile getDocumentFileParent(Context context, DocumentFile documentFile) {
        if (documentFile.getParentFile() != null) {
            return documentFile.getParentFile();
        }


        String path = getPath(context, documentFile.getUri());
        if (path == null) {
            return null;
        }

        return getDir(context, path.substring(0, path.lastIndexOf("/")));

    }

    /**
     * file: URIs are converted through FileProvider, so the authority must match a provider
     * declared by the app. Every other scheme is returned unchanged.
     */
    public static Uri getExternalUri(Context context, DocumentFile documentFile, String authority) {
        Uri uri = documentFile.getUri();
        if (uri.getScheme().equals("file")) {
            return FileProvider.getUriForFile(context, authority, getFile(context, documentFile));
        } else {
            return uri;
        }
    }

    /**
     * Returns null for a null document. If getPath cannot resolve the URI, the File constructor
     * throws a NullPointerException.
     */
    public static File getFile(Context context, DocumentFile documentFile) {
        if (documentFile == null) return null;

        return new File(getPath(context, documentFile.getUri()));
    }

    /**
     * Counts only non-directories, and subfolders add their counts only when recursive is true. A
     * non-directory argument or a null listing gives 0.
     */
    public static int getFileCountInFolder(DocumentFile dir, boolean recursive) {
        int count = 0;
        if (dir.isDirectory()) {
            DocumentFile[] list = dir.listFiles();
            if (list == null) return 0;
            for (DocumentFile f : list) {
                if (!f.isDirectory()) {
                    count++;
                } else {
                    if (recursive) {
                        count += getFileCountInFolder(f, true);
                    }
                }
            }
        }
        return count;
    }

    /**
     * The caller owns the returned stream and must close it.
     */
    public static InputStream getInputStream(Context context, DocumentFile documentFile) {
        try {
            return context.getContentResolver().openInputStream(documentFile.getUri());
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Uses the same fallback as createOutputStream without changing the name. For example, an
     * extension with no known type, such as xyz, gives "application/xyz", and no extension gives
     * application/octet-stream.
     */
    public static String getMimeType(String fileName) {
        String extension = FileUtils.getFileExtension(fileName);
        String mime;

        if (extension != null) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        } else {
            mime = "";
        }

        if (TextUtils.isEmpty(mime)) {
            if (extension != null) {
                mime = "application/" + extension;
            } else {
                mime = "application/octet-stream";
            }
        }
        return mime;
    }

    public static OutputStream getOutputStream(Context context, DocumentFile documentFile) {
        return getOutputStream(context, documentFile, false);
    }

    /**
     * The "wa" mode appends to the existing content, while the one-argument openOutputStream opens
     * in "w" mode.
     */
    public static OutputStream getOutputStream(Context context, DocumentFile documentFile, boolean isAppend) {
        try {
            if (isAppend) {
                return context.getContentResolver().openOutputStream(documentFile.getUri(), "wa");
            }
            return context.getContentResolver().openOutputStream(documentFile.getUri());
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getPath(Context context, DocumentFile documentFile) {
        return getPath(context, documentFile.getUri());
    }

    /**
     * Each branch depends on the provider authority. External-storage IDs have the form
     * "volume:relative", so "primary:Download/a.txt" becomes the external storage directory plus
     * /Download/a.txt. Download IDs that are not numeric are returned as they are, and numeric
     * ones are looked up through their _data column. Media IDs choose a MediaStore table and use
     * the part after the colon as _id. Any case left unresolved returns null.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                String type = split[0];
                // An ID with no colon part resolves to the volume root "/".
                String fullPath = split.length > 1 ? "/" + split[1] : "/";
                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + fullPath;
                }
                // non primary volumes e.g. sd card

                for (String storagePath : getStorageDirectories(context)) {
                    // Matches the first storage root whose path contains the volume ID as a
                    // substring. If none matches, the method falls through to null.
                    if (storagePath.contains(type)) {
                        return storagePath + fullPath;
                    }
                }

            } else if (isDownloadsDocument(uri)) {
                String id = DocumentsContract.getDocumentId(uri);
                if (!android.text.TextUtils.isDigitsOnly(id)) {
                    return id;
                }

                return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id)), null, null);
            } else if (isMediaDocument(uri)) {
                Uri contentUri;
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                String type = split[0];
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    // Other media types leave contentUri null, and that null is passed on to
                    // getDataColumn.
                    contentUri = null;
                }
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // This authority is resolved to its last path segment instead of being queried.
            if (isGooglePhotosUri(uri)) {
                return uri.getLastPathSegment();
            }
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static String getPathFromTreeUri(Context context, Uri treeUri) {
        // Builds the URI of the tree's root document, so getPath can resolve it like any other
        // document URI.
        Uri docUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
        return getPath(context, docUri);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static String getRelativePath(Context context, Uri treeUri, String fullPath) {
        String treePath = getPathFromTreeUri(context, treeUri);


        if (fullPath.startsWith(treePath)) {
            fullPath = fullPath.substring(treePath.length());
        }

        if (fullPath.startsWith("/")) {
            fullPath = fullPath.substring(1);
        }
        return fullPath;
    }

    /**
     * Each app-specific external files folder is cut at "/Android" to get its volume root, so
     * /storage/sd/Android/data/pkg/files becomes /storage/sd. A root is kept only if it is
     * removable (API 21+) or named in SECONDARY_STORAGE, and errors for a single folder are
     * ignored.
     */
    public static String[] getStorageDirectories(Context context) {
        String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
        List<String> out = new ArrayList<>();

        File[] externalDirs = context.getExternalFilesDirs(null);


        for (File file : externalDirs) {
            if (file == null) continue;
            String path = file.getPath().split("/Android")[0];

            try {
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Environment.isExternalStorageRemovable(file))
                        || (rawSecondaryStoragesStr != null && rawSecondaryStoragesStr.contains(path))) {
                    out.add(path);
                }
            } catch (Exception ignored) {

            }
        }


        return out.toArray(new String[0]);
    }

    /**
     * Returns the first persisted permission whose resolved tree path is a string prefix of
     * fullPath. Empty paths, paths outside /storage/, and API levels below 21 all return null.
     */
    public static UriPermission getTreeUri(Context context, String fullPath) {

        if (TextUtils.isEmpty(fullPath))
            return null;


        if (Build.VERSION.SDK_INT >= 21) {
            if (!fullPath.startsWith("/storage/"))
                return null;


            List<UriPermission> permissions = context.getContentResolver().getPersistedUriPermissions();

            for (UriPermission permission : permissions) {
                if (permission == null) continue;


                String pathFromTree = getPathFromTreeUri(context, permission.getUri());
                if (!TextUtils.isEmpty(pathFromTree) && fullPath.startsWith(pathFromTree))
                    return permission;

            }
        }

        return null;
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Keeps the order of dir.listFiles() and includes only the documents the filter accepts.
     */
    public static List<DocumentFile> listFiles(DocumentFile dir, DocFilter docFilter) {
        List<DocumentFile> files = new ArrayList<>();
        DocumentFile[] list = dir.listFiles();

        for (DocumentFile documentFile : list) {
            if (docFilter.accept(documentFile)) {
                files.add(documentFile);
            }
        }
        return files;
    }

    /**
     * Logs each path in pre-order, with a folder before its contents, under the "devlog" tag.
     */
    public static void logFolder(Context context, DocumentFile documentFile) {
        Log.i("devlog", getPath(context, documentFile));
        if (documentFile.isDirectory()) {
            DocumentFile[] listFiles = documentFile.listFiles();
            for (DocumentFile file : listFiles) {
                logFolder(context, file);
            }
        }
    }

    /**
     * On API 24 and above, document and tree URIs are moved by the provider, which needs the
     * source's parent URI. Otherwise the source is copied and then deleted, and a failed copy
     * throws before the delete, so the source stays in place.
     */
    public static void moveDoc(Context context, DocumentFile source, DocumentFile destinationParent) {

        try {
            if (Build.VERSION.SDK_INT >= 24 && (DocumentsContract.isDocumentUri(context, source.getUri()) || DocumentsContract.isTreeUri(source.getUri()))) {
                DocumentsContract.moveDocument(context.getContentResolver(), source.getUri(), source.getParentFile().getUri(), destinationParent.getUri());
            } else {
                copyDoc(context, source, destinationParent);
                source.delete();
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original exception reaches the caller
        // unchanged. The return type lets call sites use "throw".
        throw (T) thrown;
    }


    /**
     * listFiles uses this to decide which documents to keep.
     */
    public interface DocFilter {
        boolean accept(DocumentFile documentFile);
    }
}
