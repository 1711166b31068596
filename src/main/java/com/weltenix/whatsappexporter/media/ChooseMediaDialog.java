/*
 * Lets the user pick a WhatsApp media file made on or after a given message time. show() stores
 * that time in the fragment arguments, onCreate turns it back into messageDate, and onCreateView
 * starts a background scan of fixed media folders under external storage. The files found, oldest
 * first, fill a two-column grid backed by MediaAdapter, and the empty view appears when there are
 * none. A tap on a card reaches onFileSelected, which forwards the file to the caller's listener
 * and closes the dialog; onDetach stops any preview still playing.
 */
package com.weltenix.whatsappexporter.media;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.StatelessDialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltenix.smsshare2.util.FileUtils;
import com.weltenix.whatsappexporter.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ChooseMediaDialog extends StatelessDialogFragment implements FileSelectListener {

    private RecyclerView fileList;
    private View emptyView;
    private ProgressBar progressBar;
    private Date messageDate;
    private FileSelectListener listener;
    /**
     * Subfolder names below WhatsApp/Media, scanned in this order.
     */
    private static final String[] mediaFolders = new String[] {
            "WhatsApp Voice Notes", "WhatsApp Audio", "WhatsApp Documents", "WhatsApp Images", "WhatsApp Video",
            "WhatsApp Animated Gifs", "WhatsApp Stickers"
    };
    private MediaAdapter adapter;

    /**
     * Walks dir depth first and keeps every regular file modified at or after minTime, in
     * milliseconds, skipping any whose extension is nomedia in any letter case; a file with no
     * extension (null from FileUtils) is kept.
     */
    private List<File> listFilesSince(File dir, long minTime) {
        List<File> files = new ArrayList<>();
        if (dir.isDirectory()) {
            // An unreadable folder lists as null and adds nothing.
            File[] children = dir.listFiles();
            if (children != null)
                for (File file: children)
                    files.addAll(listFilesSince(file, minTime));
        } else {
            // A missing path is no file, whatever minTime is.
            if (dir.isFile() && dir.lastModified() >= minTime) {
                String ext = FileUtils.getExtensionFromName(dir.getName());
                if (ext == null || !ext.equalsIgnoreCase("nomedia"))
                    files.add(dir);
            }
        }
        return files;
    }

    private String mediaPath(String folder) {
        // A null folder yields the Media root itself; loadFiles always passes a name.
        File mediaPath = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media");
        if (folder != null) {
            mediaPath = new File(mediaPath, folder);
        }
        return mediaPath.getPath();
    }

    private void loadFiles() {
        new AsyncTask<Void, Void, List<File>>() {
            @Override
            protected List<File> doInBackground(Void... params) {
                List<File> files = new ArrayList<>();
                for (String folder: mediaFolders) {
                    File dir = new File(mediaPath(folder));
                    // messageDate is read here on the background thread; it was set in onCreate,
                    // before onCreateView starts this task.
                    files.addAll(listFilesSince(dir, messageDate.getTime()));
                }
                // Sorts oldest first by comparing the longs directly, since subtracting and
                // casting to int could overflow for times far apart. Collections.sort is stable,
                // so files with equal times keep the folder order of mediaFolders.
                Collections.sort(files, (file1, file2) -> {
                    long time1 = file1.lastModified();
                    long time2 = file2.lastModified();
                    return time1 < time2 ? -1 : (time1 == time2 ? 0 : 1);
                });
                return files;
            }

            @Override
            protected void onPostExecute(List<File> files) {
                // Runs on the main thread; the progress bar is hidden whether or not anything was
                // found.
                if (files.size() > 0)
                    showFiles(files);
                else
                    emptyView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }.execute();
    }

    public static void show(FragmentManager fragmentManager, Date messageDate, FileSelectListener listener) {
        ChooseMediaDialog dialog = new ChooseMediaDialog();
        Bundle args = new Bundle();
        // With no date the key stays absent, so onCreate reads getLong's default of 0 and the scan
        // takes every file since the epoch.
        if (messageDate != null) {
            args.putLong("minTime", messageDate.getTime());
        }
        dialog.setArguments(args);
        dialog.showAllowingStateLoss(fragmentManager, "fragment_choose_media");
        // The listener lives only in this field, not in the arguments, so a dialog rebuilt by the
        // system has none and a pick then only dismisses it.
        dialog.setListener(listener);
    }

    private void showFiles(List<File> images) {
        MediaAdapter adapter = new MediaAdapter(getContext(), images);
        // The dialog listens to the adapter itself, so card taps pass through onFileSelected and
        // close the dialog; the adapter is kept so onDetach can stop playback.
        adapter.setListener(this);
        this.adapter = adapter;
        fileList.setAdapter(adapter);
        fileList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        fileList.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onFileSelected(File file) {
        if (listener != null)
            listener.onFileSelected(file);
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // show() always sets arguments; minTime becomes messageDate before any view or scan needs
        // it.
        messageDate = new Date(getArguments().getLong("minTime"));
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog result = new Dialog(getActivity(), getTheme());
        result.setCanceledOnTouchOutside(true);
        // Removing the title has to happen before the dialog gets its content, which the fragment
        // supplies later from onCreateView.
        result.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dialog_choose_media, container, false);
        fileList = rootView.findViewById(R.id.file_list);
        progressBar = rootView.findViewById(R.id.progress);
        emptyView = rootView.findViewById(R.id.no_files);
        ((TextView) rootView.findViewById(R.id.message_date)).setText(getString(R.string.message_date, new SimpleDateFormat().format(messageDate)));
        loadFiles();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops audio the adapter may have started so it does not go on after the dialog is gone;
        // adapter stays null if no files were shown.
        if (adapter != null)
            adapter.stopPlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The width is stretched to the screen on every resume, and the height follows the
        // content.
        final WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
    }

    public void setListener(FileSelectListener listener) {
        this.listener = listener;
    }
}
