/*
 * Renders audio attachments. It provides the type and extension checks AttachmentHandlers uses, an
 * HTML audio element, an inflated view with a waveform and a duration label, a bitmap of that
 * view, and a one-line text summary. setContext and setAttachment must be called before any
 * rendering method. formatDuration turns microseconds into clock text for both the view and the
 * summary.
 */
package com.weltenix.smsshare2.smsdb.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.Layout;
import app.resources.ViewIds;

import com.aditya.filebrowser.fileoperations.FileResolution;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.smsshare2.util.MiscUtils;
import com.weltenix.smsshare2.widgets.waveform.AudioWaveView;
import com.weltenix.smsshare2.widgets.waveform.FileStatLoadListener;

import java.io.File;

public class AudioPreview implements AttachmentRenderer {

    /**
     * Used both as MIME subtype suffixes and as file extensions.
     */
    private static final String[] AUDIO_EXTENSIONS = new String[]{
            "ogg", "flac", "mp3", "aac", "wav", "opus"
    };

    private Attachment attachment;
    private Context context;
    private int durationMillis;

    /**
     * For example "application/ogg" matches through the "/ogg" suffix, and "audio/amr" matches
     * through the "audio" prefix. mimeType must not be null.
     */
    public static boolean isAudioType(String mimeType) {
        for (String ext : AUDIO_EXTENSIONS) {
            if (mimeType.endsWith("/" + ext)) {
                return true;
            }
        }
        return mimeType.startsWith("audio");
    }

    /**
     * Case-insensitive; a null ext gives false because equalsIgnoreCase(null) is false.
     */
    public static boolean hasAudioExtension(String ext) {
        for (String s : AUDIO_EXTENSIONS) {
            if (s.equalsIgnoreCase(ext)) {
                return true;
            }
        }
        return false;
    }

    private void loadDuration() {
        // The retriever reports duration as a millisecond string. When the metadata is missing,
        // durationMillis keeps its previous value, which is 0 for a fresh instance.
        if (attachment == null || attachment.uri == null) return;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(context, attachment.uri);
        String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            mediaMetadataRetriever.release();
        } catch (Exception e) {
            // Ignore failures while cleaning up.
        }
        if (duration == null) return;

        durationMillis = Integer.parseInt(duration);
    }

    /***
     * @param microseconds duration
     * @return duration string in "mm:ss" or "HH:mm:ss" format
     */
    private String formatDuration(long microseconds) {
        // Examples: 125,000,000 µs is 125 s, giving "02:05". 3,725,000,000 µs is 3725 s, which is
        // 62 minutes, giving "01:02:05". Under a second, 0.5 s gives "00:0.500".
        float seconds = microseconds/1E06F;

        if (seconds < 1) {
            return  "00" + ":" + String.format("%02.3f", seconds);
        }

        int minutes = (int) (seconds /60);
        // Minutes are already taken from the full seconds, so only the remainder within the minute
        // is kept.
        seconds = ((int)seconds) % 60;

        if (minutes < 60) {
            return String.format("%02d", minutes) + ":" +
                    String.format("%02d", (int)seconds);
        }

        int hours = (int) (minutes /60);
        minutes = minutes % 60;
        return String.format("%02d", hours) + ":" +
                String.format("%02d", minutes) + ":" +
                String.format("%02d", (int)seconds);
    }

    @Override
    public String getHtml(int width, int height, int density, boolean fit, String filePath) {

        // Returns null without a path. The path, type and file name are HTML-encoded before going
        // into attributes and text; the inner link is fallback content for renderers without audio
        // support.
        if (!TextUtils.isEmpty(filePath)) {

            String encodedPath = TextUtils.htmlEncode(filePath);
            String encodedType = attachment.contentType == null ? "null" : TextUtils.htmlEncode(attachment.contentType);
            return "<audio class=\"elps attachment\" controls>\n" +
                    "<source src=\"" + encodedPath + "\" type=\"" + encodedType + "\">\n" +
                    "<a href='" + encodedPath + "'>" +
                    (TextUtils.isEmpty(attachment.fileName) ? "Audio": TextUtils.htmlEncode(attachment.fileName)) + "</a></audio>";
        }

        return null;
    }

    @Override
    public View createView(boolean fullPreview, int width, int height,
                           boolean allowZoom, final PreviewErrorListener errorListener) {
        final AudioWaveView waveView;
        final TextView durationView;
        final View view = View.inflate(context, Layout.audio_preview, null);
        waveView = view.findViewById(ViewIds.wave_form_view);
        durationView = view.findViewById(ViewIds.duration);
        ((ImageView)view.findViewById(ViewIds.icon))
                .setImageResource(FileResolution.getFileIcon(attachment.fileName));

        // A height spec of 0 is UNSPECIFIED, so the view takes its natural height. The layout call
        // gives waveView the measured width that is used below.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // Full previews use 10 dp per bar, thumbnails 10 raw pixels. For example, a 300 px wave
        // width with 10 px bars gives 30 bars.
        float minPixelsPerBar = fullPreview ? MiscUtils.dpToPx(10F, context): 10F;
        int preferredWaveCount = Math.round(waveView.getMeasuredWidth()/minPixelsPerBar);

        waveView.setOnFileStatLoadListener(new FileStatLoadListener() {
            @Override
            public void onLoadStarted() {
                long dur = waveView.getDuration();
                // Durations above 999 are formatted as microseconds; smaller values clear the
                // label.
                if (dur > 999L) {
                    durationView.setText(formatDuration(dur));
                } else {
                    durationView.setText("");
                }
            }

            @Override
            public void onLoadFailed() {
                if (errorListener != null) {
                    errorListener.onLoadFailed(view, null);
                }
            }
        });

        // Full previews load asynchronously and report failures through the listener. Thumbnails
        // load synchronously, so the waveform is drawn before the view is returned; a thrown error
        // goes to errorListener if one exists.
        if (fullPreview) {
            waveView.loadWaveformAsync(context, attachment.uri, preferredWaveCount, 19);
        } else {
            try {
                waveView.loadWaveform(context, attachment.uri, (int) (waveView.getMeasuredWidth() * 0.3f), null);
            } catch (Exception e) {
                if (errorListener != null) {
                    errorListener.onLoadFailed(view, e);
                }
            }
        }

        return view;
    }

    @Override
    public Bitmap renderBitmap(int width, int height, int density, boolean fit) {
        // No listener is given, so load errors are dropped and the view is still rendered.
        View view = createView(false, width, height, true, null);

        if (view == null) {
            return null;
        }

        return BitmapUtils.renderViewToBitmap(view,width, density);
    }

    @Override
    public String getText() {
        if (!TextUtils.isEmpty(attachment.fileName)) {
            // The duration is read again on every call. Milliseconds times 1000 give microseconds
            // for formatDuration, so 125000 ms shows as "02:05". Without a file name the result is
            // null.
            loadDuration();
            return "\uD83D\uDD0A " +  attachment.fileName +
                    (durationMillis > 0 ? " " + formatDuration(durationMillis*1000L): "") +
                    "\r\n\r\n";
        }

        return null;
    }

    @Override
    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public File resolveFile(File sourceFile) {
        return null;
    }

    @Override
    public boolean supports(Attachment attachment) {
        // Returning false means this class is never picked by the configured-handler loop, only by
        // the built-in checks.
        return false;
    }
}
