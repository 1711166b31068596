/*
 * Builds a zip archive into a new document created in a storage-access directory, from
 * DocumentFiles queued through addFile, addDir and addFiles. The constructor creates the
 * destination and opens the zip4j stream at once, with a password if one is given. compress walks
 * the queued list in order and names each entry relative to the shortest parent path. It streams
 * each file's bytes, reports whole-percent progress, and polls the listener for cancellation. It
 * then closes the stream and reports finish or error. Set comment and queue files before calling
 * compress, and call it only once, because it closes the stream.
 */
package com.aditya.filebrowser.zip;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.aditya.filebrowser.zip.saf.SafHelper3;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipModel;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionMethod;

public class ZipHelper {

    private final DocumentFile mRootDir;
    private final ZipModel zipModel;
    private final ZipOutputStream zipOutputStream;
    private final ZipParameters parameters;
    /**
     * When non-empty, this is used both as the archive comment and as the comment of every entry,
     * so it must be set before compress runs.
     */
    public String comment;
    /**
     * Entries are kept in insertion order and duplicates are not filtered, so a document added
     * twice is written twice.
     */
    private ArrayList<DocumentFile> fileList = new ArrayList<>();
    private final Context mContext;
    private final ZipProcessListener zipProcessListener;

    public ZipHelper(Context context, String zipFileName, DocumentFile parent, ZipParameters zipParameters, String password, ZipProcessListener zipProcessListener) {
        zipModel = new ZipModel();

        // A null or empty password gives a plain stream, and any other value passes its characters
        // to zip4j. The destination document is created here, before any entry exists.
        this.zipOutputStream = TextUtils.isEmpty(password) ? new ZipOutputStream(SafHelper3.createOutputStream(context, parent, zipFileName)) : new ZipOutputStream(SafHelper3.createOutputStream(context, parent, zipFileName), password.toCharArray());
        this.parameters = zipParameters;
        this.zipProcessListener = zipProcessListener;
        mRootDir = parent;
        mContext = context;
    }

    /**
     * Copies a local file into the entry already opened with putNextEntry, in 4096-byte chunks,
     * and then closes that entry. Checked I/O errors are rethrown unchecked.
     */
    private void addFileToZip(File fileToZip, ZipOutputStream zipOutputStream, ZipParameters zipParameters) {
        try {
            FileInputStream fileInputStream = new FileInputStream(fileToZip);
            byte[] buff = new byte[4096];
            for (int readLen; (readLen = fileInputStream.read(buff)) != -1; ) {
                zipOutputStream.write(buff, 0, readLen);
            }
            zipOutputStream.closeEntry();
            fileInputStream.close();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Sums length() over every queued document, directories included, to get the denominator for
     * progress. For example, files of 1000 and 3000 bytes give 4000.
     */
    private long calculateTotalWork() {
        try {
            if (fileList == null) {
                throw new ZipException("file list is null, cannot calculate total work");
            }
            long totalWork = 0;
            for (int i = 0; i < fileList.size(); i++) {
                long fileSize = fileList.get(i).length();
                totalWork += fileSize;
            }
            return totalWork;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Pre-order recursion: each directory is queued before its children, so parents always precede
     * their contents in fileList. Null or missing documents are ignored.
     */
    public void addDir(DocumentFile directoryToAdd) {
        if (directoryToAdd != null && directoryToAdd.exists()) {
            addFile(directoryToAdd);
            if (directoryToAdd.isDirectory()) {
                DocumentFile[] files = directoryToAdd.listFiles();
                for (DocumentFile file : files) {
                    addDir(file);
                }
            }
        }
    }

    public void addFile(DocumentFile documentFile) {
        if (documentFile != null && documentFile.exists()) {
            fileList.add(documentFile);
        }
    }

    /**
     * Directories go through the recursive addDir and everything else through addFile. A null
     * element throws on isDirectory.
     */
    public void addFiles(List<DocumentFile> documentFiles) {
        for (DocumentFile documentFile : documentFiles) {
            if (documentFile.isDirectory()) {
                addDir(documentFile);
            } else {
                addFile(documentFile);
            }

        }
    }

    public void compress() {
        try {
            // The archive comment is set before any entry is written.
            if (!TextUtils.isEmpty(comment)) {
                zipOutputStream.setComment(comment);
            }

            long totalWork = calculateTotalWork();
            long workCompleted = 0;
            int progressPercentage = 0;
            int runningPercentage = 0;

            // Entry names are each file's path with this prefix and one separator cut off. For
            // example, /storage/emulated/0/Docs/a.txt and /storage/emulated/0/Docs/sub/b.txt give
            // the base /storage/emulated/0/Docs and the entries a.txt and sub/b.txt.
            String basePath = findShortestPath();
            Log.i("devlog", "test=" + basePath);
            for (int i = 0; i < fileList.size(); i++) {
                DocumentFile file = fileList.get(i);
                // Only non-directories produce entries. Queued directories survive only through
                // the path segments in their files' names.
                if (!file.isDirectory()) {


                    // parameters is the shared field object, so every setting made here carries
                    // over to later entries. The file name is overwritten for each entry before
                    // putNextEntry.
                    if (!TextUtils.isEmpty(comment)) {
                        parameters.setFileComment(comment);
                    }
                    // If getPath cannot resolve a document it returns null, and this line throws,
                    // which ends compress through onError.
                    String fileNameInZip = SafHelper3.getPath(mContext, file).substring(basePath.length() + 1);

                    if (file.isDirectory() && !fileNameInZip.endsWith("/")) {
                        fileNameInZip += "/";
                    }

                    parameters.setFileNameInZip(fileNameInZip);
                    // zip4j rejects a STORE entry whose uncompressed size is unknown, so the size
                    // is taken from the document before the entry is opened.
                    if (parameters.getCompressionMethod() == CompressionMethod.STORE) {
                        parameters.setEntrySize(file.length());
                    }
                    zipOutputStream.putNextEntry(parameters);
                    if (file.isDirectory()) {
                        zipOutputStream.closeEntry();
                        continue;
                    }

                    InputStream inputStream = SafHelper3.getInputStream(mContext, file);
                    byte[] buff = new byte[4096];
                    for (int readLen; (readLen = inputStream.read(buff)) != -1; ) {

                        zipOutputStream.write(buff, 0, readLen);
                        // Cancellation is polled after every 4096-byte write. Both breaks skip
                        // closeEntry; the input stream and the zip stream are still closed.
                        if (zipProcessListener.shouldCancel())
                            break;

                        workCompleted += readLen;
                        // The percentage is cut to a whole number and capped at 100. With 1000 of
                        // 4000 bytes written, the result is 25.
                        runningPercentage = Math.min(100, (int) (((float) workCompleted / totalWork) * 100));


                        // send progress update only when there is an actual progress
                        if (runningPercentage != progressPercentage) {

                            zipProcessListener.onProgress(runningPercentage);
                            progressPercentage = runningPercentage;
                        }
                    }


                    // A cancel seen inside the inner loop is checked again here, so the outer loop
                    // stops too and no further entries start.
                    if (zipProcessListener.shouldCancel()) {
                        inputStream.close();
                        break;
                    }
                    zipOutputStream.closeEntry();
                    inputStream.close();


                }
            }
            // The stream is closed on cancel as well. This method does not delete the partly
            // written document. onFinish fires only when no cancel was requested.
            zipOutputStream.close();
            if (!zipProcessListener.shouldCancel())
                zipProcessListener.onFinish();
        } catch (Exception e) {
            zipProcessListener.onError(e);
        }
    }

    /**
     * Picks the parent path with the fewest characters; when two are equal, the first one seen is
     * kept. It compares only lengths, not prefixes. With no existing documents it returns "/".
     */
    public String findShortestPath() {

        String shortestPath = null;

        for (DocumentFile documentFile : fileList) {
            if (documentFile != null && documentFile.exists()) {
                String currentPath = SafHelper3.getPath(mContext, documentFile.getParentFile());
                if (shortestPath == null || shortestPath.length() > currentPath.length()) {
                    shortestPath = currentPath;
                }
            }
        }

        if (shortestPath == null) {
            return "/";
        }

        return shortestPath;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure, the cast to T is unchecked at runtime. The declared return type lets
        // callers write "throw sneakyThrow(e)", so the compiler treats the call site as ending the
        // method.
        throw (T) thrown;
    }


    /**
     * compress polls shouldCancel after every chunk and calls onProgress only when the whole
     * percentage changes. onFinish runs after the stream closes without a cancel, and onError
     * receives any exception raised during compression.
     */
    public interface ZipProcessListener {
        void onProgress(int percentDone);

        boolean shouldCancel();

        void onFinish();

        void onError(Throwable error);
    }
}
