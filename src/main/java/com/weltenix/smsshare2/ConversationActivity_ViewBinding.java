/*
 * Butter Knife-style binding for ConversationActivity. The constructor finds each required view in
 * the inflated layout, stores it in the activity's fields, and attaches debounced click listeners
 * that call the activity's handler methods. unbind reverses this: it clears the activity's view
 * fields and detaches every listener. The binding is built on the UI thread after the layout
 * exists and can be unbound exactly once. Views that carry a click handler are also kept in
 * private fields so unbind can reach them, even when the activity has no field for them.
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

import com.weltenix.smsshare2.imagecache.RecyclingRecyclerView;
import com.google.android.gms.ads.AdView;

import app.resources.ViewIds;

import ru.noties.sbv.ScrollingBackgroundView;

public class ConversationActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound. unbind sets it to null, and that is how a second unbind is detected.
   */
  private ConversationActivity target;

  /**
   * This and the following private View fields exist only so unbind can remove their click
   * listeners.
   */
  private View removeAdsView;

  private View selectMenuContainerView;

  private View shareView;

  private View selectMenuButtonView;

  private View selectAllView;

  private View deselectAllView;

  private View selectByDateView;

  private View settingsView;

  /**
   * findRequiredView throws when an id is missing from source, and the description string names
   * the field or method for that error. findRequiredViewAsType also fails when the view is not of
   * the given class.
   */
  @UiThread
  public ConversationActivity_ViewBinding(final ConversationActivity target, View source) {
    this.target = target;

    // Reused as a temporary for every view that needs both a field and a listener, or only a
    // listener.
    View view;
    target.mProgressBar = Utils.findRequiredViewAsType(source, ViewIds.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mMessagesView = Utils.findRequiredViewAsType(source, ViewIds.conversations, "field 'mMessagesView'", RecyclingRecyclerView.class);
    target.mBackgroundView = Utils.findRequiredView(source, ViewIds.background, "field 'mBackgroundView'");
    target.mAdView = Utils.findRequiredViewAsType(source, ViewIds.adView, "field 'mAdView'", AdView.class);
    // removeAds is both assigned to an activity field and wired to onRemoveAdsClick.
    view = Utils.findRequiredView(source, ViewIds.removeAds, "field 'mRemoveAds' and method 'onRemoveAdsClick'");
    target.mRemoveAds = view;
    removeAdsView = view;
    // The debouncing listener drops further clicks until the main thread has run its next posted
    // task, so a quick double tap calls onRemoveAdsClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRemoveAdsClick();
      }
    });
    target.mErrorContainer = Utils.findRequiredView(source, ViewIds.error_container, "field 'mErrorContainer'");
    target.mErrorView = Utils.findRequiredViewAsType(source, ViewIds.error, "field 'mErrorView'", TextView.class);
    // mRetryButton gets a field but no click listener in this binding.
    target.mRetryButton = Utils.findRequiredView(source, ViewIds.retry, "field 'mRetryButton'");
    target.mBottomBar = Utils.findRequiredView(source, ViewIds.bottom_bar, "field 'mBottomBar'");
    target.mToolTip = Utils.findRequiredView(source, ViewIds.tooltip, "field 'mToolTip'");
    target.mToolTipClose = Utils.findRequiredView(source, ViewIds.close_tooltip, "field 'mToolTipClose'");
    target.mToolTipText = Utils.findRequiredViewAsType(source, ViewIds.tooltip_text, "field 'mToolTipText'", TextView.class);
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
    target.mScrollingBackgroundView = Utils.findRequiredViewAsType(source, ViewIds.scrolling_background_view, "field 'mScrollingBackgroundView'", ScrollingBackgroundView.class);
    // share has no activity field, so only the private shareView keeps a reference to it.
    view = Utils.findRequiredView(source, ViewIds.share, "method 'onShareClicked'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClicked();
      }
    });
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
  }

  @Override
  @CallSuper
  public void unbind() {
    ConversationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mMessagesView = null;
    target.mBackgroundView = null;
    target.mAdView = null;
    target.mRemoveAds = null;
    target.mErrorContainer = null;
    target.mErrorView = null;
    target.mRetryButton = null;
    target.mBottomBar = null;
    target.mToolTip = null;
    target.mToolTipClose = null;
    target.mToolTipText = null;
    target.mSelectMenuContainer = null;
    target.mSelectMenu = null;
    target.mScrollingBackgroundView = null;

    // Every view given a listener in the constructor is detached here. A view bound in the
    // constructor but left out here would keep its listener, and with it the activity.
    removeAdsView.setOnClickListener(null);
    removeAdsView = null;
    selectMenuContainerView.setOnClickListener(null);
    selectMenuContainerView = null;
    shareView.setOnClickListener(null);
    shareView = null;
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
  }
}
