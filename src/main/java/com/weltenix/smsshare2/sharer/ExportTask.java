/*
 * Runs a whole export on an AsyncTask background thread and passes progress and the outcome back
 * to the exporter's callback. doInBackground first works out each conversation's share of the
 * progress bar from message counts and stored timings. For each conversation it then loads and
 * sorts the messages, hands them to the sharer with an ExportProgressReporter, and may write a
 * JSON messages file. It ends by gathering files into a folder and optionally zipping them. The
 * report methods keep the last text and values on the ShareExporter so identical updates are
 * dropped.
 */
package com.weltenix.smsshare2.sharer;

import android.os.AsyncTask;

import app.resources.StringIds;

import com.weltenix.smsshare2.config.AppComponent;
import com.weltenix.smsshare2.smsdb.Fetcher;
import com.weltenix.smsshare2.smsdb.downloadmessages.MessageLoadListener;
import com.weltenix.smsshare2.smsdb.entities.Message;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class ExportTask extends AsyncTask<Void, ShareProgressUpdateValues, Throwable> {
    final ShareExporter shareExporter;
    private int[] messageCounts;
    /**
     * Fraction of overall progress, from 0 to 1, already finished by earlier loading and export
     * steps; ExportProgressReporter adds the running conversation's part to it.
     */
    float baseProgress;
    /**
     * Each conversation's share of the total progress, summing to 1 when the sharer is multipart;
     * otherwise every entry stays 0 and baseProgress never moves.
     */
    float[] weights;

    ExportTask(@NotNull ShareExporter shareExporter) {
        this.shareExporter = shareExporter;
    }

    /**
     * Publishes only when the text differs from the last text stored on the exporter, so frequent
     * identical calls from a sharer do not flood the main thread.
     */
    final void reportStatus(String status) {
        if (!status.equals(this.shareExporter.progressText)) {
            this.shareExporter.progressText = status;
            publishProgress(new ShareProgressUpdateValues(status));
        }
    }

    final void reportProgress(String progressText, int progress, int progressMax) {
        // A change in text, value or maximum counts as new; the stored values are updated before
        // publishing so the next call compares against them.
        if (!progressText.equals(this.shareExporter.progressText)
                || progress != this.shareExporter.progressValue
                || progressMax != this.shareExporter.progressMax) {
            this.shareExporter.progressValue = progress;
            this.shareExporter.progressText = progressText;
            this.shareExporter.progressMax = progressMax;
            publishProgress(new ShareProgressUpdateValues(progressText, progress, progressMax));
        }
    }

    final void reportFraction(String progressText, int total, int totalMax, int progress, int progressMax) {
        // The compared and stored value is the conversation's own progress; total and totalMax,
        // the overall progress, are only passed through in the update.
        if (!progressText.equals(this.shareExporter.progressText)
                || progress != this.shareExporter.progressValue
                || progressMax != this.shareExporter.progressMax) {
            this.shareExporter.progressValue = progress;
            this.shareExporter.progressText = progressText;
            this.shareExporter.progressMax = progressMax;
            publishProgress(new ShareProgressUpdateValues(progressText, progress, progressMax, total, totalMax));
        }
    }

    /**
     * Sends only a text line, such as the "2/5" conversation counter, and neither checks nor
     * updates the stored progress text.
     */
    private void reportText(String progressText) {
        ShareProgressUpdateValues info = new ShareProgressUpdateValues();
        info.progressText = progressText;
        publishProgress(info);
    }

    // Lets the sharer's progress reporter publish updates through this task
    final void publish(ShareProgressUpdateValues values) {
        publishProgress(values);
    }

    /**
     * Returns null on success or on cancellation and the caught throwable on failure, because
     * AsyncTask hands this value to onPostExecute on the main thread.
     */
    @Override
    protected Throwable doInBackground(Void... params) {
        try {
            float loadingTime = shareExporter.getLoadingTime();
            float exportTime = shareExporter.getExportTiming();
            // Splits each conversation's slice between loading and exporting by their stored
            // per-message times: a loading time of 5 and an export time of 15 give loadingWeight 5
            // / 20 = 0.25.
            float loadingWeight = loadingTime / (loadingTime + exportTime);
            publishProgress(new ShareProgressUpdateValues(shareExporter.context.getString(StringIds.preparing_to_share), true));
            weights = new float[shareExporter.conversations.size()];
            messageCounts = new int[shareExporter.conversations.size()];
            int totalConversations = shareExporter.conversations.size();

            Fetcher fetcher = AppComponent.getInstance().getFetcher(shareExporter.context);

            File exportDir;
            // An async sharer exporting several conversations gets a fresh dated folder up front.
            // Setting outputFolder here makes copyFilesToFolder skip its own folder creation and
            // makes zipFiles add the whole folder.
            if (shareExporter.sharer.isAsync() && shareExporter.conversations.size() != 1) {
                exportDir = shareExporter.createBackupDir();
                shareExporter.outputFolder = exportDir;
            } else {
                exportDir = ShareExporter.getExportDir(shareExporter.context, shareExporter.preferences);
            }

            final boolean multipart = shareExporter.sharer.isMultipart();
            if (multipart) {
                if (shareExporter.conversations.size() == 1) {
                    weights[0] = 1f;
                    ConversationAndMessages cm = shareExporter.conversations.get(0);
                    messageCounts[0] = cm.messages == null ? fetcher.countMessages(cm.conversation.address, shareExporter.filter) : cm.messages.size();
                } else {
                    int messageTotal = 0;
                    int counter = 0;
                    for (ConversationAndMessages c : shareExporter.conversations) {
                        // Counting can query the database once per conversation, so cancellation
                        // is checked before each count.
                        if (shareExporter.cancelled) return null;
                        messageCounts[counter] = c.messages != null ? c.messages.size() : fetcher.countMessages(c.conversation.address, shareExporter.filter);
                        messageTotal += messageCounts[counter];
                        counter++;
                    }
                    // Weights follow message counts: for example, 30 and 10 messages give 0.75 and
                    // 0.25.
                    for (int i = 0; i < shareExporter.conversations.size(); i++) {
                        weights[i] = (float) messageCounts[i] / (float) messageTotal;
                    }
                }
            }

            baseProgress = 0;
            int counter = 0;
            for (ConversationAndMessages cm : shareExporter.conversations) {
                if (shareExporter.cancelled) {
                    return null;
                }
                counter++;
                if (totalConversations > 1) {
                    reportText(counter + "/" + totalConversations);
                }

                cm.conversation.loadAvatars();
                String filename = cm.conversation.getDisplayTitle(shareExporter.context);
                int conversationIndex = counter - 1;
                List<Message> messages;
                long loadStartTime = new Date().getTime();
                if (cm.messages == null) {
                    messages = fetcher.getMessagesFiltered(cm.conversation, shareExporter.filter, new MessageLoadListener() {
                    });
                } else {
                    messages = cm.messages;
                }
                // The loading part of this conversation's slice counts once fetched messages are
                // in hand; preloaded ones give the whole slice to the export.
                if (cm.messages == null) baseProgress += loadingWeight * weights[conversationIndex];
                // Sorts the list in place in the date direction set in preferences, so a preloaded
                // list owned by the caller is reordered too.
                Collections.sort(messages, new MessageDateComparator(this));
                int msgCount = messages.size();
                // A conversation with no messages produces no file, records no timing and does not
                // advance baseProgress past its loading part.
                if (msgCount > 0) {
                    shareExporter.saveTiming("loading_time", loadingTime, loadStartTime, msgCount);
                    long shareStartTime = new Date().getTime();
                    // share of the progress left for exporting once loading is counted
                    float exportWeight = cm.messages == null ? 1f - loadingWeight : 1f;
                    // A new reporter is set for each conversation because it carries that
                    // conversation's index, name and export weight.
                    shareExporter.sharer.setProgressListener(new ExportProgressReporter(this, multipart, exportWeight, conversationIndex, totalConversations, filename));
                    shareExporter.sharer.share(cm.conversation, messages, shareExporter.context, exportDir);
                    shareExporter.saveTiming("export_time_" + shareExporter.sharer.getClass().getName(), exportTime, shareStartTime, msgCount);
                    // Once a sharer run reports sharing disabled, zipEnabled stays false for all
                    // remaining conversations.
                    shareExporter.zipEnabled = !shareExporter.sharer.isSharingDisabled() && shareExporter.zipEnabled;
                    if (shareExporter.zipEnabled) {
                        // The JSON file is named after the conversation with the "smsbackup"
                        // extension, made unique within exportDir. It is tracked in extraFiles so
                        // it is moved, zipped and deleted together with the sharer's files.
                        File msgsFile = ShareExporter.writeMessagesFile(messages
                                , exportDir
                                , ShareExporter.buildExportFileName(shareExporter.context
                                        , cm.conversation
                                        , exportDir
                                        , "smsbackup"
                                        , shareExporter.preferences)
                                , shareExporter.keepAttachments);
                        shareExporter.extraFiles.add(msgsFile);
                    }
                    // After this step, baseProgress covers this conversation's whole slice, ready
                    // for the next one.
                    baseProgress += exportWeight * weights[conversationIndex];
                    if (cm.messages == null) {
                        // Only messages this task fetched itself are destroyed; preloaded lists
                        // belong to the caller and are left intact.
                        for (Message message : messages) {
                            message.destroy();
                        }
                    }
                }

            }

            shareExporter.copyFilesToFolder();
            if (shareExporter.compressOutput) {
                // Resets the bar to 0 of 100 under the compressing text; the empty reportText that
                // follows clears the conversation counter.
                reportProgress(shareExporter.context.getString(StringIds.compressing), 0, 100);
                reportText("");

                shareExporter.zipFiles(new ZipProgressListener(this));
            }

            return null;
        } catch (OutOfMemoryError e) {
            return e;
        } catch (Exception e) {
            return e;
        } catch (Throwable e) {
            return e;
        }
    }

    /**
     * Cancellation takes priority over any result: temp files are deleted and onCanceled is called
     * even if an error was returned. On success the callback runs first, then the sharer's files
     * are sent to the media scanner.
     */
    @Override
    protected void onPostExecute(Throwable result) {
        if (shareExporter.cancelled) {
            shareExporter.deleteTempFiles();
            if (shareExporter.shareCallback != null) {
                shareExporter.shareCallback.onCanceled();
            }
        } else if (result == null) {
            if (shareExporter.shareCallback != null) {
                shareExporter.shareCallback.onFinished(shareExporter.sharer);
            }
            shareExporter.scanMediaFiles();
        } else if (result instanceof OutOfMemoryError) {
            if (shareExporter.shareCallback != null) {
                shareExporter.shareCallback.onFailure(result);
            }
        } else if (shareExporter.shareCallback != null) {
            shareExporter.shareCallback.onError(result);
        }

    }

    @Override
    protected void onProgressUpdate(ShareProgressUpdateValues... values) {
        if (shareExporter.shareCallback != null) {
            shareExporter.shareCallback.onProgress(values[0]);
        }

        super.onProgressUpdate(values);
    }
}
