package com.weltenix.smsshare2.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.resources.StringIds;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.progress.ProgressMonitor;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * Zips or unzips files with zip4j on an AsyncTask background thread and reports to a ZipListener.
 * zipAsync runs zipFiles, and unzipAsync runs unzipFile. Each worker starts zip4j in its own
 * thread and polls its ProgressMonitor every 50 ms, forwarding the percent and checking
 * isCancelled. The outcome comes back as a File or a Throwable, which onPostExecute passes to
 * onFinished or onError on the main thread. PreferencesHelper supplies the compression level and
 * the optional password. A successful zip deletes its source files.
 */
public class ZipUtils {


    /**
     * Interface for handling zipping files in background
     */
    public interface ZipListener {
        public void onProgress(int percent);

        public void onFinished(File zipFile);

        public void onError(Throwable e);

        /**
         * This is polled about every 50 ms from the background thread, not the main thread.
         */
        public boolean isCancelled();
    }

    @SuppressLint("StaticFieldLeak")
    public static void zipAsync(final Context context, final String zipName, final List<File> files, final File outputDir,
                                final PreferencesHelper prefs, final ZipListener listener) {
        // doInBackground returns either the archive File or the caught Throwable, and
        // onPostExecute tells them apart by type.
        new AsyncTask<Void, Integer, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // The inner listener turns progress into publishProgress, so the outer
                    // listener hears it on the main thread. Its onFinished and onError do nothing,
                    // because the result travels back through the return value.
                    return zipFiles(context, zipName, files, outputDir, prefs, new ZipListener() {
                        @Override
                        public void onProgress(int percent) {
                            publishProgress(percent);
                        }

                        @Override
                        public void onFinished(File zipFile) {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public boolean isCancelled() {
                            return listener.isCancelled();
                        }
                    });

                } catch (Throwable e) {
                    return e;
                }

            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                listener.onProgress(values[0]);
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof Throwable) {
                    listener.onError((Throwable) result);
                } else listener.onFinished((File) result);
            }
        }.execute();
    }


    @WorkerThread()
    private static File zipFiles(Context context, String zipName, List<File> files, File outputDir,
                                 PreferencesHelper prefs, ZipListener listener) throws Throwable {
        File outputFile = new File(outputDir, zipName);
        ZipFile zipFile = new ZipFile(outputFile);
        ZipParameters zipParams = new ZipParameters();

        // Level 0 stores files without compression, and 1 to 5 deflate from fastest to ultra. Any
        // other value leaves the zip4j defaults in place.
        switch (prefs.zipLevel) {
            case 0:
                zipParams.setCompressionMethod(Zip4jConstants.COMP_STORE);
                zipParams.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_FASTEST);
                break;
            case 1:
                zipParams.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                zipParams.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_FASTEST);
                break;
            case 2:
                zipParams.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                zipParams.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_FAST);
                break;
            case 3:
                zipParams.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                zipParams.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
                break;
            case 4:
                zipParams.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                zipParams.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_MAXIMUM);
                break;
            case 5:
                zipParams.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                zipParams.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_ULTRA);
                break;
        }

        // AES-256 encryption is used only when a password is both enabled and non-empty. Otherwise
        // the archive is unencrypted.
        if (prefs.zipUsePassword && !TextUtils.isEmpty(prefs.zipPassword)) {
            zipParams.setPassword(prefs.zipPassword);
            zipParams.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
            zipParams.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
            zipParams.setEncryptFiles(true);
        }

        // With run-in-thread on, adding files returns at once, and the loop below tracks the work
        // through the ProgressMonitor.
        zipFile.setRunInThread(true);

        // A single directory has its contents placed at the archive root, without the folder's own
        // name. Any other list is copied and added entry by entry.
        if (files.size() == 1 && files.get(0).isDirectory()) {
            zipParams.setIncludeRootFolder(false);
            zipFile.addFolder(files.get(0), zipParams);
        } else zipFile.addFiles(new ArrayList<>(files), zipParams);

        ProgressMonitor progressMonitor = zipFile.getProgressMonitor();
        while (progressMonitor.getState() == ProgressMonitor.STATE_BUSY) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
            if (listener.isCancelled()) {
                progressMonitor.cancelAllTasks();
                break;
            }
            listener.onProgress(progressMonitor.getPercentDone());
        }
        // The partial archive is deleted only after the worker stops, so the file is no longer
        // being written when it is removed. The sources stay, and the cancel ends in an error.
        if (listener.isCancelled()) {
            // This spins without sleeping until zip4j leaves the busy state after cancelAllTasks.
            while (progressMonitor.getState() == ProgressMonitor.STATE_BUSY) { // Wait for the cancelled task to stop
            }
            if (zipFile.getFile().exists()) //noinspection ResultOfMethodCallIgnored
                zipFile.getFile().delete();
            throw new Exception("Zip cancelled");
        }
        // A failure inside zip4j's thread shows up only in the monitor, so it is rethrown here.
        // Without this, a broken archive would be reported as finished.
        if (progressMonitor.getResult() == ProgressMonitor.RESULT_ERROR) {
            if (progressMonitor.getException() != null) throw progressMonitor.getException();
            else throw new Exception("Zip Error");
        }

        // The archive comment, taken from a string resource, is set only after the content has
        // been written.
        zipFile.setComment(context.getString(StringIds.signature));
        zipFile.setRunInThread(false);

        // The sources are deleted only on success. The cancel and error paths throw before
        // reaching this point.
        for (File file : files)
            FileUtils.deleteRecursively(file);

        return zipFile.getFile();
    }


    @SuppressLint("StaticFieldLeak")
    public static void unzipAsync(final Context context, final File zipFile, final String destinationPath,
                                  final PreferencesHelper prefs, final ZipListener listener) {
        new AsyncTask<Void, Integer, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // This waits five seconds before any extraction starts. Cancellation isn't
                    // checked during the wait.
                    Thread.sleep(5000);
                    unzipFile(context, zipFile, destinationPath, prefs, new ZipListener() {
                        @Override
                        public void onProgress(int percent) {
                            publishProgress(percent);
                        }

                        @Override
                        public void onFinished(File zipFile) {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public boolean isCancelled() {
                            return listener.isCancelled();
                        }
                    });

                } catch (Throwable e) {
                    return e;
                }

                // On success, the destination directory is passed to onFinished as the result.
                return new File(destinationPath);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                listener.onProgress(values[0]);
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof Throwable) {
                    listener.onError((Throwable) result);
                } else listener.onFinished((File) result);
            }
        }.execute();
    }


    @WorkerThread()
    private static void unzipFile(Context context, File zipFile, String destinationPath,
                                  PreferencesHelper prefs, ZipListener listener) throws Throwable {
        ZipFile zip = new ZipFile(zipFile);
        // The password is applied only to an encrypted archive, and only when the preferences
        // enable a non-empty one.
        if (zip.isEncrypted() && prefs.zipUsePassword && !TextUtils.isEmpty(prefs.zipPassword))
            zip.setPassword(prefs.zipPassword);

        File destinationDir = new File(destinationPath);
        // Every entry must resolve to the destination or a path inside it before anything is
        // extracted. With destination /d, the entry "../x" resolves to /x and is rejected. Adding
        // the separator also keeps /d2/x from matching the prefix /d.
        String destinationCanonical = destinationDir.getCanonicalPath();
        List headers = zip.getFileHeaders();
        if (headers != null) {
            for (Object header : headers) {
                String entryName = ((FileHeader) header).getFileName();
                String entryCanonical = new File(destinationDir, entryName).getCanonicalPath();
                if (!entryCanonical.equals(destinationCanonical)
                        && !entryCanonical.startsWith(destinationCanonical + File.separator))
                    throw new Exception("Invalid zip entry: " + entryName);
            }
        }

        // With run-in-thread on, extractAll returns at once and the loop below polls its progress.
        zip.setRunInThread(true);
        ProgressMonitor progressMonitor = zip.getProgressMonitor();
        zip.extractAll(destinationPath);

        while (progressMonitor.getState() == ProgressMonitor.STATE_BUSY) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
            if (listener.isCancelled()) {
                progressMonitor.cancelAllTasks();
                break;
            }
            listener.onProgress(progressMonitor.getPercentDone());
        }
        // A cancelled unzip keeps whatever files were already extracted. Only the zip path deletes
        // its partial output.
        if (listener.isCancelled()) {
            while (progressMonitor.getState() == ProgressMonitor.STATE_BUSY) { // Wait for the cancelled task to stop
            }
            throw new Exception("Unzip cancelled");
        }
        // Errors from zip4j's extraction thread are reported through the monitor, so they are
        // rethrown here.
        if (progressMonitor.getResult() == ProgressMonitor.RESULT_ERROR) {
            if (progressMonitor.getException() != null) throw progressMonitor.getException();
            else throw new Exception("Zip Error");
        }

        // Run-in-thread is switched off only after a successful extraction, since every failure
        // path throws before this line.
        zip.setRunInThread(false);
    }
}
