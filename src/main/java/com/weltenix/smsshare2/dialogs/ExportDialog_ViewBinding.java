/*
 * Connects an ExportDialog to its inflated view. The constructor looks up each required view in
 * source, stores it in the matching field of the target, and wires four clickable views (share,
 * options, file container and close) to the target's handler methods. unbind reverses this by
 * clearing the fields and removing the click listeners, and it may be called only once. The
 * description strings passed to Utils name the field or method in the error raised when a required
 * view is missing or has the wrong type.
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
import com.weltenix.smsshare2.widgets.CustomFontAutofitTextView;
import com.weltenix.smsshare2.widgets.SquareLottieAnimationView;

import app.resources.ViewIds;

public class ExportDialog_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null and uses that to reject a second call.
   */
  private ExportDialog target;

  /**
   * Clickable views are kept here rather than on the target, so unbind can detach their listeners.
   */
  private View shareView;

  private View optionsView;

  private View fileContainerView;

  private View closeView;

  @UiThread
  public ExportDialog_ViewBinding(final ExportDialog target, View source) {
    this.target = target;

    View view;
    // Typed lookups cast to the declared class; the plain findRequiredView calls keep their views
    // as View.
    target.mMediaIndicator = Utils.findRequiredViewAsType(source, ViewIds.media, "field 'mMediaIndicator'", TextView.class);
    target.mMediaIcon = Utils.findRequiredViewAsType(source, ViewIds.media_icon, "field 'mMediaIcon'", CustomFontAutofitTextView.class);
    target.mRestoreIndicator = Utils.findRequiredViewAsType(source, ViewIds.restore, "field 'mRestoreIndicator'", TextView.class);
    target.mRestoreIcon = Utils.findRequiredViewAsType(source, ViewIds.restore_icon, "field 'mRestoreIcon'", CustomFontAutofitTextView.class);
    target.mProgressBack = Utils.findRequiredView(source, ViewIds.progress_back, "field 'mProgressBack'");
    target.mDialogBack = Utils.findRequiredView(source, ViewIds.dialog_back, "field 'mDialogBack'");
    target.mAnimBack = Utils.findRequiredView(source, ViewIds.anim_back, "field 'mAnimBack'");
    target.mIconAnim = Utils.findRequiredViewAsType(source, ViewIds.anim, "field 'mIconAnim'", SquareLottieAnimationView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, ViewIds.progress, "field 'mProgress'", NumberProgressBar.class);
    target.mIndProgress = Utils.findRequiredViewAsType(source, ViewIds.ind_progress, "field 'mIndProgress'", ProgressBar.class);
    target.mProgressTitle = Utils.findRequiredViewAsType(source, ViewIds.progress_title, "field 'mProgressTitle'", TextView.class);
    target.mProgressDesc = Utils.findRequiredViewAsType(source, ViewIds.progress_desc, "field 'mProgressDesc'", TextView.class);
    target.mMainView = Utils.findRequiredView(source, ViewIds.main, "field 'mMainView'");
    target.mZipCancelButton = Utils.findRequiredViewAsType(source, ViewIds.zip_cancel, "field 'mZipCancelButton'", Button.class);
    view = Utils.findRequiredView(source, ViewIds.share, "method 'onShareClicked'");
    shareView = view;
    // DebouncingOnClickListener ignores clicks that arrive right after an accepted one until it
    // re-enables on a posted callback, so a quick double tap calls onShareClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClicked();
      }
    });
    view = Utils.findRequiredView(source, ViewIds.options, "method 'onOptionsClicked'");
    optionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOptionsClicked();
      }
    });
    view = Utils.findRequiredView(source, ViewIds.file_container, "method 'onFileClicked'");
    fileContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFileClicked();
      }
    });
    view = Utils.findRequiredView(source, ViewIds.close, "method 'onCloseClicked'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying to a local and nulling the field first makes a repeated call fail with
    // IllegalStateException instead of clearing twice.
    ExportDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMediaIndicator = null;
    target.mMediaIcon = null;
    target.mRestoreIndicator = null;
    target.mRestoreIcon = null;
    target.mProgressBack = null;
    target.mDialogBack = null;
    target.mAnimBack = null;
    target.mIconAnim = null;
    target.mProgress = null;
    target.mIndProgress = null;
    target.mProgressTitle = null;
    target.mProgressDesc = null;
    target.mMainView = null;
    target.mZipCancelButton = null;

    // The anonymous listeners capture the target, so removing them stops the views from calling
    // into an unbound dialog.
    shareView.setOnClickListener(null);
    shareView = null;
    optionsView.setOnClickListener(null);
    optionsView = null;
    fileContainerView.setOnClickListener(null);
    fileContainerView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
