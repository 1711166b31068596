/*
 * Binder that looks up the date label and the two line views by id inside the source view and
 * stores them in the target's fields. unbind clears those fields.
 */
package com.weltenix.smsshare2.widgets;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import app.resources.ViewIds;

public class DateHeaderView_ViewBinding implements Unbinder {
  private DateHeaderView target;

  @UiThread
  public DateHeaderView_ViewBinding(DateHeaderView target, View source) {
    this.target = target;

    target.mDateView = Utils.findRequiredViewAsType(source, ViewIds.date, "field 'mDateView'", CustomFontAutofitTextView.class);
    target.mLine1 = Utils.findRequiredView(source, ViewIds.line1, "field 'mLine1'");
    target.mLine2 = Utils.findRequiredView(source, ViewIds.line2, "field 'mLine2'");
  }

  @Override
  @CallSuper
  public void unbind() {
    DateHeaderView target = this.target;
    // A second unbind throws, because the first one drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDateView = null;
    target.mLine1 = null;
    target.mLine2 = null;
  }
}
