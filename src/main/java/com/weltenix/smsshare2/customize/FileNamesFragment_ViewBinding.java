/*
 * Connects a FileNamesFragment to its inflated layout. The constructor looks up the four required
 * EditText views, stores them in the fragment's fields, and routes clicks on the reset view to
 * onResetClicked through a debouncing listener. unbind undoes all of this and works only once per
 * binding.
 */
package com.weltenix.smsshare2.customize;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import res.R;

public class FileNamesFragment_ViewBinding implements Unbinder {
  private FileNamesFragment target;

  private View resetView;

  @UiThread
  public FileNamesFragment_ViewBinding(final FileNamesFragment target, View source) {
    this.target = target;

    View view;
    target.mConvName = Utils.findRequiredViewAsType(source, R.id.convName, "field 'mConvName'", EditText.class);
    target.mGroupName = Utils.findRequiredViewAsType(source, R.id.groupName, "field 'mGroupName'", EditText.class);
    target.mCustomGroupName = Utils.findRequiredViewAsType(source, R.id.customGroupName, "field 'mCustomGroupName'", EditText.class);
    target.mMultiFolderName = Utils.findRequiredViewAsType(source, R.id.multiFolderName, "field 'mMultiFolderName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.reset, "method 'onResetClicked'");
    resetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onResetClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FileNamesFragment target = this.target;
    // Clearing target first makes a second unbind fail here instead of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mConvName = null;
    target.mGroupName = null;
    target.mCustomGroupName = null;
    target.mMultiFolderName = null;

    resetView.setOnClickListener(null);
    resetView = null;
  }
}
