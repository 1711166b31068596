/*
 * Butter Knife-style binding for ConversationsActivity, the list of conversations with ads, a
 * select menu, a filter bar, a tooltip and an error state. The constructor finds each required
 * view by id in the inflated layout, assigns it to the activity's fields, and attaches debounced
 * click listeners that forward to handler methods on the activity. unbind clears those fields and
 * removes every listener, and it may run only once. Private View fields keep the clickable views
 * reachable after the activity's fields are cleared, so their listeners can still be removed.
 */
package com.weltenix.smsshare2;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import app.resources.ViewIds;

public class ConversationsActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. A null value means the bindings were already
   * released.
   */
  private ConversationsActivity target;

  /**
   * Like the other private View fields, this exists only so unbind can detach the click listener.
   */
  private View removeAdsView;

  private View selectMenuContainerView;

  private View closeFilterView;

  private View filterContainerView;

  private View selectMenuButtonView;

  private View selectAllView;

  private View deselectAllView;

  private View selectByDateView;

  private View settingsView;

  private View shareView;

  private View retryView;

  @UiThread
  public ConversationsActivity_ViewBinding(final ConversationsActivity target, View source) {
    this.target = target;

    // Holds the current view while it is both assigned and given a listener, then is reused for
    // the next one.
    View view;
    target.mProgressBar = Utils.findRequiredViewAsType(source, ViewIds.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mConversations = Utils.findRequiredViewAsType(source, ViewIds.conversations, "field 'mConversations'", XRecyclerView.class);
    target.mAdView = Utils.findRequiredViewAsType(source, ViewIds.adView, "field 'mAdView'", AdView.class);
    // The remove-ads view is assigned to a field and also calls onRemoveAdsClick.
    view = Utils.findRequiredView(source, ViewIds.removeAds, "field 'mRemoveAds' and method 'onRemoveAdsClick'");
    target.mRemoveAds = view;
    removeAdsView = view;
    // Clicks arriving before the main thread runs its next posted task are dropped, so rapid taps
    // reach the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRemoveAdsClick();
      }
    });
    // Tapping the container around the select menu calls onSelectMenuBackClicked.
    view = Utils.findRequiredView(source, ViewIds.select_menu_container, "field 'mSelectMenuContainer' and method 'onSelectMenuBackClicked'");
    target.mSelectMenuContainer = view;
    selectMenuContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectMenuBackClicked();
      }
    });
    target.mSelectMenu = Utils.findRequiredView(source, ViewIds.select_menu, "field 'mSelectMenu'");
    target.mToolTip = Utils.findRequiredView(source, ViewIds.tooltip, "field 'mToolTip'");
    target.mErrorContainer = Utils.findRequiredView(source, ViewIds.error_container, "field 'mErrorContainer'");
    target.mErrorView = Utils.findRequiredViewAsType(source, ViewIds.error, "field 'mErrorView'", TextView.class);
    target.mToolTipClose = Utils.findRequiredView(source, ViewIds.close_tooltip, "field 'mToolTipClose'");
    target.mToolTipText = Utils.findRequiredViewAsType(source, ViewIds.tooltip_text, "field 'mToolTipText'", TextView.class);
    target.mBottomBar = Utils.findRequiredView(source, ViewIds.bottom_bar, "field 'mBottomBar'");
    // The filter container is stored for the activity and opens the filter through
    // onFilterClicked.
    view = Utils.findRequiredView(source, ViewIds.filter_container, "field 'mFilterContainer' and method 'onFilterClicked'");
    target.mFilterContainer = view;
    filterContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFilterClicked();
      }
    });
    // The close button has its own listener, onCloseFilterClicked, separate from the filter
    // container's onFilterClicked.
    view = Utils.findRequiredView(source, ViewIds.close_filter, "field 'mFilterClose' and method 'onCloseFilterClicked'");
    target.mFilterClose = view;
    closeFilterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseFilterClicked();
      }
    });
    // The filter text is a field only and gets no listener.
    target.mFilterText = Utils.findRequiredViewAsType(source, ViewIds.filter_text, "field 'mFilterText'", TextView.class);
    view = Utils.findRequiredView(source, ViewIds.select_menu_button, "method 'onSelectMenuClicked'");
    selectMenuButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectMenuClicked();
      }
    });
    view = Utils.findRequiredView(source, ViewIds.select_all, "method 'onSelectAllClicked'");
    selectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectAllClicked();
      }
    });
    view = Utils.findRequiredView(source, ViewIds.deselect_all, "method 'onDeselectAllClicked'");
    deselectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeselectAllClicked();
      }
    });
    view = Utils.findRequiredView(source, ViewIds.select_by_date, "method 'onSelectByDateClicked'");
    selectByDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectByDateClicked();
      }
    });
    view = Utils.findRequiredView(source, ViewIds.settings, "method 'onSettingsClicked'");
    settingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSettingsClicked();
      }
    });
    view = Utils.findRequiredView(source, ViewIds.share, "method 'onShareClicked'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClicked();
      }
    });
    // retry is wired to onRetryClicked but has no activity field, so only retryView refers to it.
    view = Utils.findRequiredView(source, ViewIds.retry, "method 'onRetryClicked'");
    retryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRetryClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ConversationsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mConversations = null;
    target.mAdView = null;
    target.mRemoveAds = null;
    target.mSelectMenuContainer = null;
    target.mSelectMenu = null;
    target.mToolTip = null;
    target.mErrorContainer = null;
    target.mErrorView = null;
    target.mToolTipClose = null;
    target.mToolTipText = null;
    target.mBottomBar = null;
    target.mFilterContainer = null;
    target.mFilterClose = null;
    target.mFilterText = null;

    // Each of the eleven listener views set up in the constructor is detached and its private
    // reference dropped. A view missed here would keep its listener, which refers to the activity.
    removeAdsView.setOnClickListener(null);
    removeAdsView = null;
    selectMenuContainerView.setOnClickListener(null);
    selectMenuContainerView = null;
    filterContainerView.setOnClickListener(null);
    filterContainerView = null;
    closeFilterView.setOnClickListener(null);
    closeFilterView = null;
    selectMenuButtonView.setOnClickListener(null);
    selectMenuButtonView = null;
    selectAllView.setOnClickListener(null);
    selectAllView = null;
    deselectAllView.setOnClickListener(null);
    deselectAllView = null;
    selectByDateView.setOnClickListener(null);
    selectByDateView = null;
    settingsView.setOnClickListener(null);
    settingsView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    retryView.setOnClickListener(null);
    retryView = null;
  }
}
