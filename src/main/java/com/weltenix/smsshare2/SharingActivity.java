/*
 * Shared behaviour for the list screens: after the subclass binds its views it must call
 * initSharing, which shows or hides the ads, creates the ShareController and shows the promotion.
 * The controller then receives the event-bus lifecycle, the permission results and the theme
 * picker's callbacks. The billing and preference events refresh the ads and the theme on the main
 * thread.
 */
package com.weltenix.smsshare2;

import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdView;
import com.weltenix.smsshare2.dialogs.ErrorDialogs;
import com.weltenix.smsshare2.dialogs.PurchaseDialog;
import com.weltenix.smsshare2.promo.PromoTooltips;
import com.weltenix.smsshare2.sharedialog.ShareTypeDialog;
import com.weltenix.smsshare2.sharer.ShareController;
import com.weltenix.smsshare2.theming.ThemeHost;
import com.weltenix.smsshare2.theming.ThemePickerDialog;
import com.weltenix.smsshare2.util.AnalyticsEvents;
import com.weltenix.smsshare2.util.BillingHelper;
import com.weltenix.smsshare2.util.PreferencesHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the two lists: each owns a ShareController that exports its selection and hosts the
 * format and theme pickers; both show the ads and the remove-ads button while unpaid, and the
 * sister apps' promotion. The views are bound by the subclasses' bindings.
 */
public abstract class SharingActivity extends BaseActivity implements ShareTypeDialog.Host, ThemeHost, PurchaseDialog.PurchaseListener {
    /**
     * Set by the subclasses' view bindings; updateAds dereferences mAdView and mRemoveAds, so they
     * must be bound before initSharing.
     */
    AdView mAdView;
    View mRemoveAds;
    View mToolTip;
    View mToolTipClose;
    TextView mToolTipText;

    /**
     * Null until initSharing runs; onStart, onStop and the forwarding methods use it without a
     * check, so initSharing must come before the first onStart.
     */
    ShareController shareController;

    /**
     * Called once the views are bound.
     */
    void initSharing() {
        updateAds();
        shareController = new ShareController(this);
        PromoTooltips.showPromo(this, mToolTip, mToolTipText, mToolTipClose);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means the controller only receives
        // bus events while the screen is visible.
        shareController.registerBus();
    }

    @Override
    protected void onStop() {
        shareController.unregisterBus();
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The controller is the one that asks for permissions, so it gets every result after the
        // base class has seen it.
        shareController.onPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public ShareController getShareController() {
        return shareController;
    }

    @Override
    public void onThemeChosen(ThemePickerDialog dialog, String theme) {
        shareController.onThemeChosen(dialog, theme);
    }

    @Override
    public void onThemeDialogDismissed(ThemePickerDialog dialog) {
        shareController.onThemeDialogDismissed(dialog);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        PromoTooltips.addMenuItems(this, menu);
        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        PromoTooltips.showTooltips(this, 0, menu);
        return super.onMenuOpened(featureId, menu);
    }

    void onRemoveAdsClick() {
        AnalyticsEvents.logRemoveAdsClicked();
        PurchaseDialog.showDialog(this);
    }

    @Override
    public void onPurchaseRequested(PurchaseDialog dialog) {
        // The outcome is not returned here; a premium change arrives later as a
        // PremiumChangedEvent, handled below.
        BillingHelper.getInstance().purchasePremium(this);
    }

    @Override
    public void onWarningLinkClicked(PurchaseDialog dialog) {
        ErrorDialogs.startFaqActivity(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPremiumChanged(BillingHelper.PremiumChangedEvent event) {
        updateAds();
    }

    /**
     * Saved settings (a theme or background picked in the settings screen) show at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPreferencesChanged(PreferencesHelper.PreferencesChangedEvent event) {
        reloadTheme();
    }

    /**
     * Ads and the remove-ads button show while unpaid.
     */
    private void updateAds() {
        // GONE rather than INVISIBLE, so the banner and the button take no space once premium.
        int visibility = BillingHelper.getInstance().isPremium() ? View.GONE : View.VISIBLE;
        mAdView.setVisibility(visibility);
        mRemoveAds.setVisibility(visibility);
    }
}
