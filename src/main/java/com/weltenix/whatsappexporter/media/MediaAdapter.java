/*
 * Backs a grid of media files. Each file is sorted once into a type code (0 audio, 1 opus, 2
 * video, 3 image, 4 other) held in fileTypes at the same index, and binding picks the thumbnail
 * and button text from that code. Tapping a card hands the file to the FileSelectListener, while
 * tapping the button either toggles audio playback or opens the file in another app. Playback uses
 * the shared OpusPlayer for .opus names and one MediaPlayer for other audio; selectedPosition
 * records the playing row, -1 for none, and the player callbacks and button taps reset it and
 * rebind all rows.
 */
package com.weltenix.whatsappexporter.media;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.aditya.filebrowser.fileoperations.FileResolution;
import com.weltenix.smsshare2.util.FileUtils;
import com.weltenix.smsshare2.widgets.CustomFontAutofitTextView;
import com.weltenix.whatsappexporter.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import top.oply.opuslib.OpusEvent;
import top.oply.opuslib.OpusPlayer;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {
    private final List<File> files;
    private final Context context;
    private final SimpleDateFormat dateFormat;
    /**
     * Parallel to files: fileTypes[i] is the code for files.get(i), fixed at construction, so the
     * list must not change size afterwards.
     */
    private final int[] fileTypes;
    private OpusPlayer opusPlayer;
    private MediaPlayer mediaPlayer;
    private FileSelectListener listener;
    private int selectedPosition;

    private void computeFileTypes() {
        int i = 0;
        for (File file : files)
            fileTypes[i++] = fileTypeOf(file);
    }

    /**
     * Checks run in order: no extension gives 4, known image extensions give 3, and opus gives 1
     * before any MIME lookup, followed by the MIME type and then the video and audio extension
     * lists. For clip.MP4 the extension lowers to mp4; a MIME containing video gives 2, and an
     * empty MIME falls through to the list and still gives 2. A name like notes.xyz with no
     * helpful MIME ends at 4.
     */
    private int fileTypeOf(File file) {
        String ext = FileUtils.getExtensionFromName(file.getName());
        if (TextUtils.isEmpty(ext)) return 4; // OTHER
        ext = ext.toLowerCase();
        if (matchesAny(ext, "jpg", "jpeg", "png", "bmp", "heic", "heif", "webp", "gif")) return 3; // IMAGE
        if (matchesAny(ext, "opus")) return 1; // OPUS
        String mime = FileUtils.getMimeType(context, Uri.fromFile(file));
        if (!TextUtils.isEmpty(mime)) {
            if (mime.toLowerCase().contains("audio")) return 0;
            if (mime.toLowerCase().contains("image")) return 3; // IMAGE
            if (mime.toLowerCase().contains("video")) return 2; // VIDEO
        }
        if (matchesAny(ext, "mp4", "3gp", "webm", "mkv")) return 2; // VIDEO
        if (matchesAny(ext, "mp3", "flac", "wav", "ogg")) return 0;
        return 4;
    }

    private void initPlayers() {
        selectedPosition = -1;
        // getInstance returns a shared player, and setting its event sender here replaces any
        // sender an earlier adapter set.
        opusPlayer = OpusPlayer.getInstance();
        // The Handler is bound to the thread that builds the adapter; the toast and rebinding
        // caused by Opus events are posted to it rather than run where the event arrives.
        final Handler handler = new Handler();
        opusPlayer.setEventSender(new OpusEvent(context) {
            @Override
            public void sendEvent(int event) {
                super.sendEvent(event);
                // Routes the one-argument form into the two-argument one with a null path, so the
                // switch below handles both.
                sendEvent(event, null);
            }

            @Override
            public void sendEvent(int event, String path) {
                super.sendEvent(event, path);
                switch (event) {
                    // Both codes end playback and clear the highlight; PLAYING_FAILED also shows the
                    // failure toast.
                    case 1001:
                    case OpusEvent.PLAYING_FAILED:
                        if (event == OpusEvent.PLAYING_FAILED)
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MediaAdapter.this.context, R.string.play_audio_failed, Toast.LENGTH_SHORT).show();
                                }
                            });
                        // The selection clears at once, while the rebind that redraws the buttons
                        // is posted.
                        selectedPosition = -1;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                        break;
                }
            }
        });
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                selectedPosition = -1;
                notifyDataSetChanged();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                selectedPosition = -1;
                notifyDataSetChanged();
                Toast.makeText(context, R.string.play_audio_failed, Toast.LENGTH_SHORT).show();
                // Returning false makes MediaPlayer also call the completion listener, which
                // resets the same state again.
                return false;
            }
        });
    }

    /**
     * Exact, case-sensitive match; callers lowercase the extension first, and an empty list
     * matches nothing.
     */
    public static boolean matchesAny(String extension, String... otherMatches) {
        for (String match : otherMatches) {
            if (match.equals(extension))
                return true;
        }
        return false;
    }

    /**
     * Both players are stopped first, so at most one file plays; with play false the call only
     * stops, which is how a second tap on the playing row turns it off. For opus the result is
     * true once playback is requested, and a later failure arrives as a PLAYING_FAILED event; for
     * other audio, false means setup threw and a toast was shown.
     */
    private boolean playFile(File file, boolean play) {
        opusPlayer.stop();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        final String ext = FileUtils.getExtensionFromName(file.getName());
        if (ext.equalsIgnoreCase("opus")) {
            if (play)
                opusPlayer.play(file.getPath());
        } else {
            if (play) {
                try {
                    // reset returns the player to its idle state, which setDataSource needs after
                    // an earlier file was stopped or finished; prepare then runs synchronously on
                    // the calling thread.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(file.getPath());
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (Exception e) {
                    Toast.makeText(context, R.string.play_audio_failed, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        return true;
    }

    public MediaAdapter(Context context, List<File> files) {
        this.files = files;
        this.fileTypes = new int[files.size()];
        // Types are computed once here, so binding only reads the array.
        computeFileTypes();
        this.context = context;
        dateFormat = new SimpleDateFormat();
        initPlayers();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder h, int position) {
        File file = files.get(position);
        // Storing the position as the tag lets the click listeners, attached once per holder, find
        // the row the holder shows now.
        h.itemView.setTag(position);
        switch (fileTypes[position]) {
            case 0: // AUDIO
            case 1: // OPUS
                // Only the row equal to selectedPosition gets the playing text; every other audio
                // row shows the idle text.
                final boolean playing = selectedPosition == position;
                h.openButton.setText(playing
                        ? "R"
                        : "Q");
                h.thumbnail.setImageResource(FileResolution.getFileIcon(file));
                break;
            case 2: // VIDEO
                h.openButton.setText("P");
                Log.i("MediaPreview", "test video:"+file.getPath());
                // The path is passed as a video-scheme URI, which a request handler for that
                // scheme, such as VideoThumbnailHandler, turns into a frame.
                Picasso.get().load("video:"+file.getPath()).into(h.thumbnail);
                break;
            case 3: // IMAGE
                h.openButton.setText("O");
                Picasso.get().load(file).centerCrop().fit().into(h.thumbnail);
                break;
            case 4: // OTHER
            default:
                h.openButton.setText("O");
                h.thumbnail.setImageResource(FileResolution.getFileIcon(file));
        }
        // Formatted with SimpleDateFormat's default pattern for the device locale.
        h.date.setText(dateFormat.format(file.lastModified()));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
        final ViewHolder holder = new ViewHolder(v);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    final File file = files.get((int) holder.itemView.getTag());
                    listener.onFileSelected(file);
                }
            }
        });
        holder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = (int) holder.itemView.getTag();
                boolean playing = false;
                switch (fileTypes[position]) {
                    case 0: // AUDIO
                    case 1: // OPUS
                        // Toggle: if row 3 plays and row 3 is tapped, playing is true, playFile
                        // only stops and selectedPosition becomes -1. If row 5 is tapped instead,
                        // playFile stops row 3 and starts row 5, and on success selectedPosition
                        // becomes 5; a failed start leaves -1.
                        playing = position == selectedPosition;
                        File file = files.get(position);
                        boolean success = playFile(file, !playing);
                        if (!playing && success)
                            selectedPosition = position;
                        else
                            selectedPosition = -1;
                        // Rebinding every row updates both the old and the new button.
                        notifyDataSetChanged();
                        break;
                    default:
                        // Non-audio rows open in whichever app handles ACTION_VIEW for the MIME
                        // type FileUtils reports.
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_VIEW);
                        File file1 = files.get(position);
                        i.setDataAndType(Uri.fromFile(file1), FileUtils.getMimeType(context, Uri.fromFile(file1)));
                        context.startActivity(i);

                }
            }
        });
        return holder;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public MediaAdapter setListener(FileSelectListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Clears the selection without rebinding; ChooseMediaDialog calls this from onDetach, when the
     * rows are going away.
     */
    public void stopPlayback() {
        selectedPosition = -1;
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
        opusPlayer.stop();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;
        public final TextView date;
        public final CustomFontAutofitTextView openButton;
        public ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.preview);
            date = itemView.findViewById(R.id.date);
            openButton = itemView.findViewById(R.id.open);
        }
    }
}
