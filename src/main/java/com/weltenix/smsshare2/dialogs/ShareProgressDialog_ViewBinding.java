/*
 * Binds a ShareProgressDialog to its inflated view. Four views are looked up and stored in the
 * target's fields, and the cancel and background buttons are both stored and wired to
 * onCancelClicked and onBackgroundClicked. unbind clears every field and listener, and it may run
 * only once.
 */
package com.weltenix.smsshare2.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.daimajia.numberprogressbar.NumberProgressBar;

import app.resources.ViewIds;

public class ShareProgressDialog_ViewBinding implements Unbinder {
  private ShareProgressDialog target;

  private View cancelView;

  private View backgroundView;

  @UiThread
  public ShareProgressDialog_ViewBinding(final ShareProgressDialog target, View source) {
    this.target = target;

    View view;
    target.mProgressBar = Utils.findRequiredViewAsType(source, ViewIds.progress, "field 'mProgressBar'", NumberProgressBar.class);
    target.mIndProgressBar = Utils.findRequiredViewAsType(source, ViewIds.ind_progress, "field 'mIndProgressBar'", ProgressBar.class);
    target.mStatus = Utils.findRequiredViewAsType(source, ViewIds.status, "field 'mStatus'", TextView.class);
    target.mStatus2 = Utils.findRequiredViewAsType(source, ViewIds.status2, "field 'mStatus2'", TextView.class);
    // A single lookup serves as both the field and the click target; castView then checks that the
    // view is a Button and fails with the field named in the message.
    view = Utils.findRequiredView(source, ViewIds.cancel, "field 'mCancel' and method 'onCancelClicked'");
    target.mCancel = Utils.castView(view, ViewIds.cancel, "field 'mCancel'", Button.class);
    cancelView = view;
    // Debounced, so a rapid double tap reaches the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, ViewIds.background, "field 'mRunInBack' and method 'onBackgroundClicked'");
    target.mRunInBack = Utils.castView(view, ViewIds.background, "field 'mRunInBack'", Button.class);
    backgroundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackgroundClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareProgressDialog target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mIndProgressBar = null;
    target.mStatus = null;
    target.mStatus2 = null;
    target.mCancel = null;
    target.mRunInBack = null;

    // Detaching the listeners stops the views from holding the target through the anonymous
    // classes.
    cancelView.setOnClickListener(null);
    cancelView = null;
    backgroundView.setOnClickListener(null);
    backgroundView = null;
  }
}
