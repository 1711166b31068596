/*
 * Dialog fragment that declares the views and click handlers of a share progress dialog: a numeric
 * and an indeterminate progress bar, two status labels, and cancel and run-in-background buttons,
 * which ShareProgressDialog_ViewBinding assigns and wires.
 */
package com.weltenix.smsshare2.dialogs;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.StatelessDialogFragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.daimajia.numberprogressbar.NumberProgressBar;

public class ShareProgressDialog extends StatelessDialogFragment {
    @BindView(4562) NumberProgressBar mProgressBar;
    @BindView(3465) ProgressBar mIndProgressBar;
    @BindView(4727) TextView mStatus2;
    @BindView(4726) TextView mStatus;
    @BindView(2463) Button mCancel;
    @BindView(2422) Button mRunInBack;

    @OnClick(2422)
    public void onBackgroundClicked() {
        throw null;
    }

    @OnClick(2463)
    public void onCancelClicked() {
        throw null;
    }
}
