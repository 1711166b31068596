/*
 * Connects a PurchaseDialog to its inflated layout. The constructor finds each required view,
 * casting the text views to TextView, and assigns them to the dialog's public fields. Clicks on
 * the close and purchase views go through debouncing listeners to onCloseClicked and
 * onPurchaseClicked. Both views are kept so that unbind can detach those listeners. unbind
 * releases everything and can run only once.
 */
package com.weltenix.smsshare2.dialogs;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltenix.smsshare2.R;

public class PurchaseDialog_ViewBinding implements Unbinder {
  private PurchaseDialog target;

  private View closeView;

  private View purchaseView;

  @UiThread
  public PurchaseDialog_ViewBinding(final PurchaseDialog target, View source) {
    this.target = target;

    View view;
    target.mWarningDescView = Utils.findRequiredViewAsType(source, R.id.warning_desc, "field 'mWarningDescView'", TextView.class);
    target.mFreeView = Utils.findRequiredView(source, R.id.free, "field 'mFreeView'");
    target.mFreeSepView = Utils.findRequiredView(source, R.id.free_separator, "field 'mFreeSepView'");
    target.mPromoPriceView = Utils.findRequiredViewAsType(source, R.id.purchase_promo, "field 'mPromoPriceView'", TextView.class);
    target.mPromoLabelView = Utils.findRequiredView(source, R.id.promo_label, "field 'mPromoLabelView'");
    target.mPurchaseTextView = Utils.findRequiredViewAsType(source, R.id.purchase_text, "field 'mPurchaseTextView'", TextView.class);
    target.mPurchaseContainerView = Utils.findRequiredView(source, R.id.purchase_container, "field 'mPurchaseContainerView'");
    view = Utils.findRequiredView(source, R.id.close, "method 'onCloseClicked'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClicked();
      }
    });
    // The purchase view reuses the local view variable; closeView already holds the close button,
    // so its listener can still be removed later.
    view = Utils.findRequiredView(source, R.id.purchase, "method 'onPurchaseClicked'");
    purchaseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPurchaseClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PurchaseDialog target = this.target;
    // target is cleared before the fields, so a repeated unbind fails here with an
    // IllegalStateException instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWarningDescView = null;
    target.mFreeView = null;
    target.mFreeSepView = null;
    target.mPromoPriceView = null;
    target.mPromoLabelView = null;
    target.mPurchaseTextView = null;
    target.mPurchaseContainerView = null;

    // Removing the click listeners stops the button views from calling back into the released
    // dialog.
    closeView.setOnClickListener(null);
    closeView = null;
    purchaseView.setOnClickListener(null);
    purchaseView = null;
  }
}
