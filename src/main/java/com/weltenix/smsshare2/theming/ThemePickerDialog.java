/*
 * Shows theme files in a two-column grid. The list is loaded off the main thread through
 * ThemeManager.listThemes. An integer dialog type from the arguments chooses the mode: 0 is plain
 * selection, 2 is selection with a skip button and a never-show checkbox, and 1 manages themes,
 * showing only storage files so they can be deleted. The ThemeAdapter calls back through
 * ThemeDialogListener to select, share or delete. Choices and skips are forwarded to the ThemeHost
 * found in onAttach, which is cleared again on detach.
 */
package com.weltenix.smsshare2.theming;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.StatelessDialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.github.rongi.async.Callback;
import com.github.rongi.async.Tasks;

import app.resources.Layout;
import app.resources.StringIds;
import app.resources.ViewIds;

import java.util.List;
import java.util.concurrent.Callable;

public class ThemePickerDialog extends StatelessDialogFragment implements ThemeDialogListener {
    private RecyclerView themesList;
    private View progressView;
    private View errorView;
    private ThemeAdapter adapter;
    private ThemeHost listener;
    private CheckBox neverShowCheckBox;
    private int dialogType;
    private boolean manageMode;

    /**
     * In manage mode the bundled assets are left out. Any failure, including the "no themes"
     * exception, shows the error view and is logged. The progress view is hidden either way.
     */
    private void loadThemes() {
        Tasks.Options options = new Tasks.Options();
        options.strongReferencedCallback = true;

        Tasks.execute(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                return ThemeManager.listThemes(getContext(), !manageMode);
            }
        }, new Callback<List<String>>() {
            @Override
            public void onFinish(List<String> files, Callable ref, Throwable error) {
                progressView.setVisibility(View.GONE);

                if (error != null) {
                    errorView.setVisibility(View.VISIBLE);
                    Crashlytics.logException(error);
                } else {
                    adapter = new ThemeAdapter(getContext(), files, manageMode);
                    adapter.setListener(ThemePickerDialog.this);
                    themesList.setAdapter(adapter);

                    themesList.setLayoutManager(new GridLayoutManager(getContext(), 2));
                    themesList.setItemAnimator(new DefaultItemAnimator());
                }
            }
        }, options);
    }

    /**
     * The type is passed through the arguments bundle because onCreate reads it from there.
     * Creating the dialog without this method leaves no arguments.
     */
    public static void showPicker(FragmentManager fragmentManager, int type) {
        ThemePickerDialog picker = new ThemePickerDialog();

        Bundle args = new Bundle();
        args.putInt("arg_dialog_type", type);
        picker.setArguments(args);

        picker.showAllowingStateLoss(fragmentManager, "fragment_choose_media");
    }

    @Override
    public void shareTheme(String localFile, String themeName) {
        ThemeManager.shareTheme(getContext(), localFile, themeName);
    }

    /**
     * The host is told before dismissing, while the listener is still attached.
     */
    @Override
    public void selectTheme(String localFile) {
        if (listener != null) listener.onThemeChosen(this, localFile);
        dismiss();
    }

    @Override
    public void confirmDelete(final String localFile, String themeName) {
        new AlertDialog.Builder(getContext())
                .setMessage(getString(StringIds.delete_theme_confirmation, themeName))
                .setPositiveButton(StringIds.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The row is removed only when the file was really deleted. The dialog
                        // closes once no rows are left.
                        if (ThemeManager.deleteThemeFile(localFile)) {
                            adapter.removeTheme(localFile);
                        }
                        if (adapter.getItemCount() == 0) dismiss();
                    }
                })
                .setNegativeButton(StringIds.no, null)
                .create()
                .show();
    }

    /**
     * A parent fragment that implements ThemeHost wins over the hosting context.
     */
    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);

        Fragment f = getParentFragment();
        if (f != null && f instanceof ThemeHost) {
            this.listener = (ThemeHost) f;
        } else if (ctx instanceof ThemeHost) {
            this.listener = (ThemeHost) ctx;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate, so dialogType is set before any view is built.
        dialogType = getArguments().getInt("arg_dialog_type");
        // type 1 is the theme management mode
        manageMode = dialogType == 1;

        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme());
        dialog.setCanceledOnTouchOutside(true);
        // The title feature has to be requested before the dialog's content is set, which happens
        // later, once the view has been created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(Layout.fragment_dialog_themes, container, false);

        themesList = v.findViewById(ViewIds.themes);

        progressView = v.findViewById(ViewIds.progress);

        errorView = v.findViewById(ViewIds.error);

        TextView title = v.findViewById(ViewIds.title);
        View skip = v.findViewById(ViewIds.skip);
        neverShowCheckBox = v.findViewById(ViewIds.never_show);

        // For any type other than 0, 1 or 2, the title, skip button and checkbox keep their layout
        // defaults.
        switch (dialogType) {
            case 0:
                // plain theme selection
                title.setText(StringIds.select_theme);
                skip.setVisibility(View.GONE);
                neverShowCheckBox.setVisibility(View.GONE);
                break;
            case 2:
                // theme selection that can be skipped
                title.setText(StringIds.select_theme);
                skip.setVisibility(View.VISIBLE);
                neverShowCheckBox.setVisibility(View.VISIBLE);
                skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Skipping reports a dismissal rather than a choice, so the host can tell
                        // the two apart.
                        if (listener != null) listener.onThemeDialogDismissed(ThemePickerDialog.this);
                        dismiss();
                    }
                });
                break;
            case 1:
                // theme management
                title.setText(StringIds.manage_themes);
                skip.setVisibility(View.GONE);
                neverShowCheckBox.setVisibility(View.GONE);
                break;
        }

        // Starts a fresh load each time the view is created. The callback writes into the views
        // found above.
        loadThemes();
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Lets the adapter release what it holds once the dialog closes.
        if (adapter != null) adapter.release();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplied on each resume so the dialog always spans the screen width and wraps its
        // content height.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
    }

    /**
     * Only valid after onCreateView has run, and only meaningful for type 2, the one mode where
     * the checkbox is shown.
     */
    public boolean isNeverShowChecked() {
        return neverShowCheckBox.isChecked();
    }
}
