/*
 * Holds one export session. The constructor picks a sharer from the share format and preferences,
 * and startExport launches an ExportTask that reads and writes this object's package fields for
 * progress, extra files, output folder, zip flag and cancellation. After the task ends, getFiles
 * gives the result, preferring the zip, then the gathered folder, then the sharer's own files.
 * Static helpers build the export directory and unique file names and turn messages into JSON.
 * Per-message timings kept in the default shared preferences let progress weights adapt across
 * runs. The filter is read by the background task, so setFilter belongs before startExport.
 */
package com.weltenix.smsshare2.sharer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import app.resources.StringIds;

import com.weltenix.smsshare2.config.AppComponent;
import com.weltenix.smsshare2.sharedialog.ShareType;
import com.weltenix.smsshare2.sharer.service.ExportFilter;
import com.weltenix.smsshare2.smsdb.entities.Contact2;
import com.weltenix.smsshare2.smsdb.entities.Conversation;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.util.FileUtils;
import com.weltenix.smsshare2.util.LogUtils;
import com.weltenix.smsshare2.util.MiscUtils;
import com.weltenix.smsshare2.util.PreferencesHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.progress.ProgressMonitor;
import net.lingala.zip4j.util.Zip4jConstants;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareExporter {
    final PreferencesHelper preferences;
    final boolean compressOutput;
    final boolean keepAttachments;

    // DEPENDENCY
    Context context;
    /**
     * Receives progress and the final outcome on the main thread; every use checks for null, so
     * without it the export runs silently.
     */
    SharerListener shareCallback;

    // DATA
    private File resultFile;
    /**
     * Files written during the export besides the sharer's own, such as the per-conversation JSON
     * messages files; replaced with a new list on each startExport.
     */
    List<File> extraFiles;
    /**
     * Folder that gathers the output, set by ExportTask for async multi-conversation exports or by
     * copyFilesToFolder. When it is set, it is what gets zipped and what getFiles returns.
     */
    File outputFolder = null;
    List<ConversationAndMessages> conversations;
    ExportFilter filter;

    // Options
    Sharer sharer;
    /**
     * Whether a JSON messages file is written next to each export; ExportTask clears it once the
     * sharer reports sharing disabled.
     */
    boolean zipEnabled;

    // CONTROL
    boolean cancelled;

    // PROGRESS
    int progressValue;
    /**
     * Together with progressValue and progressMax, holds the last published progress so ExportTask
     * can drop identical updates.
     */
    String progressText;

    int progressMax;

    private AsyncTask<Void, ShareProgressUpdateValues, Throwable> exportTask;

    public ShareExporter(ShareType shareType,
                         List<ConversationAndMessages> conversations,
                         @NotNull Context context,
                         boolean zipEnabled,
                         boolean compressOutput,
                         boolean keepAttachments,
                         @NotNull PreferencesHelper preferences) {
        this.context = context;
        this.conversations = conversations;
        this.zipEnabled = zipEnabled;
        this.compressOutput = compressOutput;
        this.keepAttachments = keepAttachments;
        this.preferences = preferences;
        // Each format maps to one sharer, CSV and PDF choosing between two depending on
        // preferences; any other format falls back to the text sharer.
        switch(shareType.format) {
            case PHOTOS:
                sharer = new ImageSharer(this.keepAttachments);
                break;
            case HTML:
                sharer = new HtmlSharer(this.keepAttachments);
                break;
            case CSV:
                // A multi-conversation CSV export with merging enabled uses the chunked sharer,
                // which is given the conversation count.
                if(conversations.size() > 1 && this.preferences.enableCSVMarge) {
                    this.sharer = new ChunkedCsvSharer(this.keepAttachments, conversations.size());
                }else{
                    this.sharer = new CsvSharer(this.keepAttachments);
                }
                break;
            case RESTORABLE:
                this.sharer = new BackupSharer(this.keepAttachments);
                break;
            case PDF:
                if (preferences.enableSearchablePDF) {
                    sharer = new PdfSharer(this.keepAttachments);
                } else {
                    sharer = new PdfShareExporter(this.keepAttachments);
                }
                break;
            default:
                sharer = new TextSharer(keepAttachments);
                break;
        }
        sharer.setPreferences(preferences);
    }

    // region Control
    public ShareOptions createShareOptions() {
        String title = getShareTitle();
        ShareOptions defaultOptions = new ShareOptions();
        defaultOptions.extras.putString(Intent.EXTRA_SUBJECT, title);
        defaultOptions.extras.putString(Intent.EXTRA_TEXT, title + "\n\n" + context.getString(StringIds.signature));
        // The sharer may adjust the default subject and text, or return null to keep them.
        ShareOptions overriddenOptions = sharer.getShareOptions(context, title, defaultOptions);
        return overriddenOptions != null ? overriddenOptions : defaultOptions;
    }

    public String[] getRequiredPermissions() {
        return sharer == null ? null : sharer.getRequiredPermissions();
    }

    public void cancel() {
        // The flag is polled by the task's conversation loops and the zip listener. startExport
        // sets it back to false, so a cancel before starting has no lasting effect.
        this.cancelled = true;
        this.sharer.cancel();
    }

    @SuppressLint("StaticFieldLeak")
    public void startExport() {
        // A fresh extraFiles list and a cleared flag let the same exporter run again; each run
        // needs a new task because an AsyncTask can execute only once.
        this.extraFiles = new ArrayList<>();
        this.cancelled = false;
        this.exportTask = new ExportTask(this);
        this.exportTask.execute();
    }

    @NotNull
    public PreferencesHelper getPreferences() {
        return preferences;
    }
    //endregion

    public boolean isCancelled() {
        return cancelled;
    }

    // region Metadata
    public boolean isKeepAttachments() {
        return keepAttachments;
    }

    public boolean isZipRequired() {
        // A zip is needed when one was requested or when the sharer cannot share its output
        // directly.
        return zipEnabled || sharer.isSharingDisabled();
    }

    public boolean canShare() {
        return sharer.isSupported();
    }

    public boolean hasExportedFiles() {
        return sharer != null && sharer.isStreamable();
    }

    public void setShareCallback(SharerListener shareCallback) {
        this.shareCallback = shareCallback;
    }

    public int getStoragePermissionResId() {
        return StringIds.export_storage_permission;
    }

    public void setFilter(ExportFilter filter) {
        this.filter = filter;
    }
    // endregion

    // region Helpers
    @NotNull
    private String getShareTitle() {
        String title;
        // One conversation gets a header built from the user's name and its contact labels;
        // several conversations get a generic title.
        if (conversations.size() == 1) {
            String names = joinContactNames(conversations.get(0).conversation);
            title = context.getString(StringIds.header, preferences.myName, names);
        } else {
            title = context.getString(StringIds.share_title);
        }
        return title;
    }

    private String joinContactNames(Conversation conversation) {
        String[] names = new String[conversation.contacts.size()];
        int i = 0;
        for (Contact2 c : conversation.contacts) {
            if (c != null) {
                names[i++] = c.getShortLabel();
            }
        }
        return TextUtils.join(", ", names);
    }

    final float getExportTiming() {
        // Export time per message is stored per sharer class under the same key saveTiming writes;
        // before any recorded run, the sharer's own progress weight is the default.
        return PreferenceManager.getDefaultSharedPreferences(this.context)
                .getFloat("export_time_" + this.sharer.getClass().getName(), this.sharer.getProgressWeight());
    }

    final float getLoadingTime() {
        // Loading time per message defaults to 5 until saveTiming stores a measured value.
        return PreferenceManager.getDefaultSharedPreferences(this.context).getFloat("loading_time", 5f);
    }

    final void saveTiming(String key, float oldAverage, long startTime, int count) {
        // Runs of fewer than 10 messages and cancelled runs are not recorded, so short or aborted
        // exports do not skew the average.
        if (!this.cancelled && count >= 10) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
            long endTime = new Date().getTime();
            // The stored value is the rounded mean of the old and new per-message times: old 4 and
            // 300 ms for 50 messages give new 6, stored as round(5) = 5.
            float newAverage = ((float) (endTime - startTime)) / count;
            long average = Math.round((oldAverage + newAverage) / 2);
            Log.i("ExportTiming", "Timing " + key + "=" + newAverage);
            editor.putFloat(key, average);
            editor.apply();
        }
    }

    final void copyFilesToFolder() {
        // Runs only when no folder exists yet and the sharer produced more than one file; a single
        // output file stays where it is.
        if (this.outputFolder == null && sharer.getFiles().size() > 1) {
            this.outputFolder = this.createBackupDir();
            for (File file : sharer.getFiles()) {
                // A file that fails to move is logged and skipped, so the remaining files are
                // still gathered.
                try {
                    FileUtils.moveRecursively(file, this.outputFolder);
                } catch (Exception exception) {
                    LogUtils.logError(ShareExporter.class, exception);
                    exception.printStackTrace();
                }
            }
            if (this.extraFiles != null) {
                for (File file : this.extraFiles) {
                    try {
                        FileUtils.moveRecursively(file, this.outputFolder);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        LogUtils.logError(ShareExporter.class, exception);
                    }

                }
            }
        }
    }

    final void zipFiles(ShareExporter.ExportListener listener) throws Throwable {
        // The zip always goes in the export directory. It is named after the output folder or,
        // failing that, after the first conversation, with "(1)", "(2)" and so on added when the
        // name is taken.
        File exportDir = getExportDir(context, preferences);
        String zipName;
        if (this.outputFolder != null) {
            zipName = uniqueFileName(this.outputFolder.getName(), exportDir, "zip", null);
        } else {
            zipName = buildExportFileName(context, this.conversations.get(0).conversation, exportDir, "zip", preferences);
        }
        ZipFile zipFile = new ZipFile(new File(exportDir, zipName));
        zipFile.setRunInThread(true);
        ZipParameters params = new ZipParameters();
        // Level 0 stores without compression, levels 1 to 5 use deflate from fastest to ultra, and
        // any other value leaves the library defaults.
        switch(preferences.zipLevel) {
            case 0:
                params.setCompressionMethod(Zip4jConstants.COMP_STORE);
                params.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_FASTEST);
                break;
            case 1:
                params.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                params.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_FASTEST);
                break;
            case 2:
                params.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                params.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_FAST);
                break;
            case 3:
                params.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                params.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
                break;
            case 4:
                params.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                params.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_MAXIMUM);
                break;
            case 5:
                params.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                params.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_ULTRA);
                break;
        }
        // AES-256 encryption is applied only when a password is enabled and not empty.
        if (preferences.zipUsePassword && !TextUtils.isEmpty(preferences.zipPassword)) {
            params.setPassword(preferences.zipPassword);
            params.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
            params.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
            params.setEncryptFiles(true);
        }
        ArrayList files = new ArrayList();
        files.addAll(this.sharer.getFiles());
        files.addAll(this.extraFiles);
        // With an output folder, its contents are added without the folder itself at the root;
        // otherwise the sharer's files and the extra files are added loose.
        if (this.outputFolder != null) {
            params.setIncludeRootFolder(false);
            zipFile.addFolder(this.outputFolder, params);
        } else {
            zipFile.addFiles(files, params);
        }
        // In thread mode the add call returns at once, so this loop polls every 50 ms and forwards
        // the percent done until the monitor leaves the busy state or cancellation is seen.
        ProgressMonitor monitor = zipFile.getProgressMonitor();
        while (monitor.getState() == ProgressMonitor.STATE_BUSY) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
            if (listener.isCancelled()) {
                monitor.cancelAllTasks();
                break;
            }
            listener.onProgress(monitor.getPercentDone());
        }
        // On cancel, the code waits for the library's work to stop, deletes the partial zip and
        // returns without calling onFinish.
        if (listener.isCancelled()) {
            while (monitor.getState() == ProgressMonitor.STATE_BUSY) {
            }
            if (zipFile.getFile().exists()) {
                zipFile.getFile().delete();
            }
            return;
        }
        // A failed zip rethrows the library's exception, or a generic one, and doInBackground
        // returns it as the task's error.
        if (monitor.getResult() == ProgressMonitor.RESULT_ERROR) {
            if (monitor.getException() != null) {
                throw monitor.getException();
            } else {
                throw new Exception("Zip Error");
            }
        } else {
            zipFile.setComment(this.context.getString(StringIds.signature));
            zipFile.setRunInThread(false);
            // Temp files are deleted before resultFile is assigned, so deleteTempFiles leaves the
            // new zip in place.
            deleteTempFiles();
            this.resultFile = zipFile.getFile();
            listener.onFinish();
        }
    }

    final void scanMediaFiles() {
        // Each output file is broadcast to the media scanner so that other apps can see it.
        if (sharer != null && sharer.getFiles() != null) {
            for (File file : sharer.getFiles()) {
                context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
            }
        }
    }

    public void deleteTempFiles() {
        // Removes the output folder, every sharer file and extra file, and the zip if one was
        // made.
        FileUtils.deleteRecursively(this.outputFolder);
        ArrayList<File> allFiles = new ArrayList<>();
        allFiles.addAll(sharer.getFiles());
        if (this.extraFiles != null) {
            allFiles.addAll(this.extraFiles);
        }
        for (File file : allFiles) {
            FileUtils.deleteRecursively(file);
        }
        FileUtils.deleteRecursively(resultFile);
    }

    public List<File> getFiles() {
        // Returns the zip alone or the folder alone when present; otherwise the sharer's files
        // followed by the extra files.
        List<File> files = new ArrayList<>();
        if (this.resultFile != null) {
            files.add(this.resultFile);
            return files;
        } else if (this.outputFolder != null) {
            files.add(this.outputFolder);
            return files;
        }
        List<File> generatedFiles = sharer.getFiles();
        if (generatedFiles != null) {
            files.addAll(generatedFiles);
        }
        files.addAll(extraFiles);
        return files;
    }

    public static File getExportDir(Context context, PreferencesHelper preferences) {
        // The SD card is used only when it is preferred and found; otherwise external storage is
        // the root. The app's conversations folder under the root is created if missing.
        File rootDir = null;
        if (preferences.saveToSdCard) {
            rootDir = FileUtils.getSecondaryStorageDir(context);
        }
        if (rootDir == null) {
            rootDir = Environment.getExternalStorageDirectory();
        }
        File conversationsDir = new File(rootDir.getAbsolutePath(), AppComponent.getInstance().getAppFolderName() + "/conversations");
        conversationsDir.mkdirs();
        return conversationsDir;
    }

    @NotNull
    final File createBackupDir() {
        File exportDir = getExportDir(this.context, this.preferences);
        // The folder name contains the sanitised current date and gets a "(n)" suffix if the name
        // is already taken.
        File backupDir = new File(exportDir, uniqueFileName(this.getBackupFolderName(), exportDir, null, null));
        backupDir.mkdirs();
        return backupDir;
    }

    @NotNull
    private String getBackupFolderName() {
        return this.context.getString(StringIds.backup_folder_name, FileUtils.sanitizeFileName(MiscUtils.formatDate(new Date())));
    }

    public static File writeMessagesFile(List<Message> allMessages,
                                         File outputDir,
                                         String fileName,
                                         boolean includeAttachments) throws IOException {
        File msgsFile;
        msgsFile = new File(outputDir, fileName);
        // Any existing file with that name is replaced, and the writer is closed even when writing
        // fails.
        msgsFile.delete();
        msgsFile.createNewFile();
        BufferedWriter writer = new BufferedWriter(new FileWriter(msgsFile));
        try {
            writer.write(messagesToJson(allMessages, includeAttachments));
        } finally {
            writer.close();
        }
        return msgsFile;
    }

    public static String messagesToJson(List<Message> allMessages, boolean includeAttachments) {
        JSONArray msgsJson = new JSONArray();

        for (Message m : allMessages) {
            try {
                // A message with empty or unparsable data is left out, the latter after being
                // logged; a single unparsable attachment is logged and dropped while its message
                // is kept.
                if (!TextUtils.isEmpty(m.data)) {
                    JSONObject json = new JSONObject(m.data);

                    // When attachments are excluded, only those whose nested data has content type
                    // text/plain are kept, and the list is replaced by that filtered copy.
                    if (!includeAttachments && json.has("attachments")) {
                        JSONArray newAttachments = new JSONArray();
                        JSONArray attachments = json.getJSONArray("attachments");

                        for (int i = 0; i < attachments.length(); i++) {
                            JSONObject attachment = attachments.getJSONObject(i);

                            try {
                                JSONObject att = new JSONObject(attachment.getString("data"));
                                if (att.getString("ct").equals("text/plain")) {
                                    newAttachments.put(attachment);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtils.logError(ShareExporter.class, e);
                            }
                        }

                        json.put("attachments", newAttachments);
                    }

                    msgsJson.put(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.logError(ShareExporter.class, e);
            }
        }
        return msgsJson.toString();
    }

    public static String buildExportFileName(Context context,
                                             Conversation conversation,
                                             File outputFolder,
                                             String ext,
                                             PreferencesHelper prefs) {
        return buildConversationFileName(context, conversation, outputFolder, ext, null, prefs);
    }

    public static String buildConversationFileName(Context context, Conversation conversation, File outputFolder, String ext, String suffix, PreferencesHelper prefs) {
        String fileBaseName;
        // With one contact, the name is the user's name and the title joined by "_", with every
        // character other than ASCII letters, digits, "_", "." and "-" turned into "_" and runs of
        // "_" collapsed: "me" and "x y!" become "me_x_y_". No contacts gives the default name;
        // several give the group title or a default group name.
        if (conversation.contacts.size() == 1)
            fileBaseName = (prefs.myName + "_" + conversation.getDisplayTitle(context)).replaceAll("[^\\w.-]", "_").replaceAll("_+", "_");
        else if (conversation.contacts.size() == 0)
            fileBaseName = context.getString(StringIds.default_filename);
        else fileBaseName = TextUtils.isEmpty(conversation.title) ? context.getString(StringIds.default_group_filename) : conversation.title.replaceAll("[^\\w.-]", "_").replaceAll("_+", "_");
        return uniqueFileName(fileBaseName, outputFolder, ext, suffix);
    }

    public static String uniqueFileName(String prefix, File outputFolder, String ext, String suffix) {
        // A non-empty suffix is joined with "_" before the extension, and an empty ext gives a
        // name with no extension.
        if (!TextUtils.isEmpty(suffix)) {
            prefix = prefix + "_" + suffix;
        }
        int i = 0;
        String fileName;
        if (TextUtils.isEmpty(ext)) {
            fileName = prefix;
        } else {
            fileName = prefix + "." + ext;
        }
        // Counts up until the name is free: with "chat.zip" and "chat(1).zip" taken, "chat(2).zip"
        // is returned.
        for (File file = new File(outputFolder, fileName); file.exists(); file = new File(outputFolder, fileName)) {
            ++i;
            fileName = TextUtils.isEmpty(ext) ? prefix + "(" + i + ")" : prefix + "(" + i + ")." + ext;
        }
        return fileName;
    }
    // endregion

    public interface ExportListener {
        /**
         * Polled by zipFiles between progress reads to stop the zip.
         */
        boolean isCancelled();

        void onFinish();

        /**
         * Receives the zip library's percent done, from 0 to 100.
         */
        void onProgress(int percentage);
    }
}
