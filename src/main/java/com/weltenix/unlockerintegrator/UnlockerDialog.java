/*
 * Shows a cancelable, untitled dialog with one button that closes it and one that leads to the
 * package com.weltenix.unlocker. onCreate sets the style first, onCreateDialog builds the window
 * and makes it dismissable by back press or an outside touch, and onCreateView inflates the layout
 * and wires both buttons. Whether the second button opens the store page or launches the app is
 * decided once, when the view is created, from whether the package is installed at that moment.
 */
package com.weltenix.unlockerintegrator;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class UnlockerDialog extends DialogFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run here, before the dialog is built in onCreateDialog, for the no-title
        // style and the Holo dialog theme to take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // getWindow can return null, hence the check; requestFeature must be called before any
        // content is set on the window, which is why it happens here and not in onCreateView.
        if (dialog.getWindow() != null)
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(LayoutIds.dialog_unloker, container, false);

        // dismissAllowingStateLoss lets a tap that comes after the host's state was saved still
        // close the dialog instead of throwing.
        root.findViewById(ViewIds.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        Button btnInstall = root.findViewById(ViewIds.install);
        // The installed check runs once per view creation, so the button keeps its label and
        // action even if the package is installed while the dialog is open.
        if (!UnlockerUtils.isPackageInstalled("com.weltenix.unlocker", getContext().getPackageManager())) {
            btnInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UnlockerUtils.openStorePage(getContext(), "com.weltenix.unlocker");
                }
            });
        } else {
            // When the package is present, the label switches to the open text and the tap
            // launches the app through its launch intent instead of the store.
            btnInstall.setText(StringIds.open);
            btnInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UnlockerUtils.openApp(getContext(), "com.weltenix.unlocker");
                }
            });
        }

        return root;
    }
}
