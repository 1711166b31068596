package com.weltenix.smsshare2.dialogs;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.StatelessDialogFragment;

import com.daimajia.numberprogressbar.NumberProgressBar;

import app.resources.Layout;
import app.resources.ViewIds;

/**
 * Shows file progress and total progress
 */
public class DoubleProgressDialog extends StatelessDialogFragment {
    /**
     * These are held in fields so that setters called before the view exists are applied in
     * onCreateView.
     */
    private String title;
    private String subtitle;
    private String fileProgressText;
    private String totalProgressText;

    public interface ProgressListener {
        void onCancel();
        void onBackground();
    }

    private ProgressListener listener;
    private View backgroundView;
    private View cancelView;
    private boolean cancelVisible;
    private boolean backgroundVisible;

    /**
     * The layout must contain every id below. refresh and updateButtons use these fields without
     * null checks once totalProgressContainer or backgroundView is set.
     */
    private void bindViews(View view) {
        totalProgressContainer = view.findViewById(ViewIds.total_progress_container);
        fileProgress = (NumberProgressBar) view.findViewById(ViewIds.progress);
        totalProgress = (NumberProgressBar) view.findViewById(ViewIds.total_progress);

        fileIndProgress = (ProgressBar) view.findViewById(ViewIds.file_ind_progress);

        titleView = (TextView) view.findViewById(ViewIds.title);
        subtitleView = (TextView) view.findViewById(ViewIds.subtitle);
        progressContainer = view.findViewById(ViewIds.progress_container);
        fileProgressLabel = (TextView) view.findViewById(ViewIds.progress_text);
        totalProgressLabel = (TextView) view.findViewById(ViewIds.total_progress_text);

        backgroundView = view.findViewById(ViewIds.background);
        cancelView = view.findViewById(ViewIds.cancel);
    }

    private void updateButtons() {
        // A non-null backgroundView means the view is bound. Until then only the flags are stored,
        // and onCreateView applies them.
        if (backgroundView != null) {
            backgroundView.setVisibility(backgroundVisible ? View.VISIBLE : View.GONE);
            cancelView.setVisibility(cancelVisible ? View.VISIBLE : View.GONE);

            backgroundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, taps do nothing.
                    if (listener != null) listener.onBackground();
                }
            });
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onCancel();
                }
            });
        }
    }

    /**
     * Both bars start at 0 of 100.
     */
    private int totalMax = 100;
    private int totalValue = 0;

    private int fileMax = 100;
    private int fileValue = 0;
    private boolean totalVisible = false;
    TextView titleView;
    TextView subtitleView;
    View progressContainer;
    TextView fileProgressLabel;
    TextView totalProgressLabel;

    View totalProgressContainer;
    NumberProgressBar fileProgress;
    NumberProgressBar totalProgress;
    ProgressBar fileIndProgress;

    public void setTotalMax(int maxValue) {
        this.totalMax = maxValue;
        refresh();
    }

    public void setTotalValue(int value) {
        this.totalValue = value;
        refresh();
    }

    public void showIn(AppCompatActivity activity) {
        // State loss is allowed so that showing after onSaveInstanceState does not throw
        // IllegalStateException. The dialog may then be missing after a restore.
        showAllowingStateLoss(activity.getSupportFragmentManager(), "fragment_double_progress");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is created, to take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        if (dialog.getWindow() != null) {
            // requestFeature must run before any content is set. The transparent window lets the
            // layout's own background show.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        // Back and outside taps cannot close the dialog. Only the buttons, through listener, lead
        // out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(Layout.dialog_double_progress, container, false);
        bindViews(fragment);

        if (title != null) titleView.setText(title);
        if (subtitle != null) subtitleView.setText(subtitle);

        refresh();

        updateButtons();

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void refresh() {
        // Before onCreateView the container is null, so values are only stored and applied later.
        if (totalProgressContainer != null) {
            totalProgressContainer.setVisibility(totalVisible ? View.VISIBLE : View.GONE);

            totalProgress.setMax(totalMax);
            totalProgress.setProgress(totalValue);

            fileProgressLabel.setText(fileProgressText);
            totalProgressLabel.setText(totalProgressText);

            // fileValue -1 means indeterminate: the spinner is shown, the bar is hidden, and the
            // bar's values are left as they were.
            if (fileValue != -1) {
                fileProgress.setMax(fileMax);
                fileProgress.setProgress(fileValue);
            }

            fileIndProgress.setVisibility(fileValue == -1 ? View.VISIBLE : View.GONE);
            fileProgress.setVisibility(fileValue == -1 ? View.GONE : View.VISIBLE);
        }
    }

    public void setFileIndeterminate(boolean state) {
        // Passing false does not clear -1. A later setFileValue with a real value is needed to
        // leave indeterminate mode.
        if (state) {
            setFileValue(-1);
        }
        refresh();
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void setFileMax(int fileMax) {
        this.fileMax = fileMax;
        refresh();
    }

    public void setFileValue(int fileValue) {
        this.fileValue = fileValue;
        refresh();
    }

    public void setFileProgressText(String text) {
        fileProgressText = text;
        refresh();
    }

    public void setCancelVisible(boolean visible) {
        cancelVisible = visible;
        updateButtons();
    }

    public void setBackgroundVisible(boolean visible) {
        backgroundVisible = visible;
        updateButtons();
    }

    public void setTotalVisible(boolean totalVisible) {
        this.totalVisible = totalVisible;
        refresh();
    }

    /**
     * The parameter named title sets the subtitle.
     */
    public void setSubtitle(String title) {
        this.subtitle = title;
        if (subtitleView != null) subtitleView.setText(title);
    }

    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) titleView.setText(title);
    }
}
