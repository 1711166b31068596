/*
 * Shows the export-format list with three checkboxes and passes the picked format to the
 * ShareController of the host activity. Only the media box is preset, from the stored preference;
 * the names and subject boxes start as the layout sets them. The hosting activity must implement
 * Host, because the click handler casts requireActivity() to it.
 */
package com.weltenix.smsshare2.sharedialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.StatelessDialogFragment;

import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.sharer.ShareController;
import com.weltenix.smsshare2.util.PreferencesHelper;

/**
 * Lists the export formats with the media, names and subject options; a tap on a format starts
 * the share through the ShareController of the hosting activity.
 */
public class ShareTypeDialog extends StatelessDialogFragment {

    /**
     * Implemented by the activities that show this dialog.
     */
    public interface Host {
        ShareController getShareController();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme and only removes the title.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_share_type, container, false);

        final CheckBox media = v.findViewById(R.id.include_media);
        final CheckBox names = v.findViewById(R.id.include_names);
        final CheckBox subject = v.findViewById(R.id.include_subject);
        media.setChecked(PreferencesHelper.getInstance().shouldExportMedia);

        ListView list = v.findViewById(R.id.share_type_list);
        list.setAdapter(new ShareTypesAdapter(getContext()));
        // The checkbox states are read at click time, so changes made before the tap take effect.
        // The dialog is dismissed before the share starts.
        list.setOnItemClickListener((parent, view, position, id) -> {
            ShareType type = (ShareType) parent.getItemAtPosition(position);
            // Throws ClassCastException if the hosting activity does not implement Host.
            Host host = (Host) requireActivity();
            dismiss();
            host.getShareController().startShare(type, media.isChecked(), names.isChecked(), subject.isChecked());
        });
        return v;
    }
}
