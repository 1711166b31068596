/*
 * Adds the first lines of a text attachment to the file card from FileRenderer, shown under a
 * splitter in its description view. createView loads on the calling thread when async is false or
 * the text is already loaded, and otherwise puts a progress bar in the container and loads on an
 * AsyncTask. The text is kept in a field, so each instance reads it once. An empty result counts
 * as failure: null from the synchronous path, a listener call from the asynchronous one.
 * Subclasses override loadText to supply the text another way and reuse the display logic.
 */
package com.weltenix.smsshare2.smsdb.preview;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.resources.ViewIds;
import com.weltenix.smsshare2.util.FileUtils;

import java.io.IOException;

public class TextPreview extends FileRenderer {
    /**
     * Static and mutable, so a change affects every text preview created afterwards.
     */
    public static int maxLines = 25;

    public static boolean isPlainTextMime(String contentType) {
        return !TextUtils.isEmpty(contentType) && contentType.equalsIgnoreCase("text/plain");
    }

    public static boolean isTxtExtension(String extension) {
        return !TextUtils.isEmpty(extension) && extension.equalsIgnoreCase("txt");
    }

    protected String text;

    @Override
    public View createView(boolean async, int width, int height, boolean fill, final PreviewErrorListener listener) {
        // fill is always passed to the superclass as true, whatever the caller asked for.
        final View ret = super.createView(async, width, height, true, listener);
        final View splitter = ret.findViewById(ViewIds.splitter);
        final TextView tvDesc = ret.findViewById(ViewIds.file_description);

        // Text that is already loaded is shown at once even in async mode, and no background task
        // is started.
        if (!async || text != null) {
            if (text == null)
                loadText();
            if (TextUtils.isEmpty(text))
                return null;
            showText(splitter, tvDesc);
        } else {
            final LinearLayout container = ret.findViewById(ViewIds.container);
            final ProgressBar pb = new ProgressBar(context);
            LinearLayout.LayoutParams progressLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progressLp.gravity = Gravity.CENTER_HORIZONTAL;
            container.addView(pb);
            pb.setLayoutParams(progressLp);
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    loadText();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    container.removeView(pb);

                    if (TextUtils.isEmpty(text)) {
                        // The listener is used here without a null check, so async callers must
                        // supply one.
                        listener.onLoadFailed(ret, null);
                    } else {
                        showText(splitter, tvDesc);
                    }

                }
            }.execute();
        }

        return ret;
    }

    protected void loadText() {
        if (text == null) {
            try {
                // Reads one line more than maxLines shows, 26 for 25, so that text longer than the
                // limit is still cut with an ellipsis.
                text = FileUtils.readTextFromUri(context, attachment.uri, maxLines + 1);
            } catch (IOException e) {
                // A read error stores an empty string, which createView treats as failure and
                // which also stops later calls from reading again, since the text is no longer
                // null.
                text = "";
            }
        }
    }

    protected void showText(View splitter, TextView tvDesc) {
        tvDesc.setText(text);
        tvDesc.setMaxLines(maxLines);
        tvDesc.setEllipsize(TextUtils.TruncateAt.END);
        tvDesc.setVisibility(View.VISIBLE);
        splitter.setVisibility(View.VISIBLE);
    }
}
