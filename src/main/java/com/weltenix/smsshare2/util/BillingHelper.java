package com.weltenix.smsshare2.util;

import android.app.Activity;
import android.content.Context;

import com.weltenix.unlockerintegrator.UnlockerManager;

import org.greenrobot.eventbus.EventBus;
import org.onepf.opfiab.BillingStandIn;
import org.onepf.opfiab.model.event.billing.PurchaseResponse;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Premium is the premium item bought in the store (the OPFIab billing service) or the app unlocked
 * by the unlocker app. A change of it is posted as a sticky PremiumChangedEvent, a failed purchase
 * as a PurchaseErrorEvent.
 */
public class BillingHelper {
    private static final String SKU_PREMIUM = "premium";

    private static BillingHelper instance;

    // The store's price of the premium item; null (0) while the store has not given it.
    public BigDecimal price;
    public Currency currency;
    public float priceAmount;
    public String priceText;

    // The state last posted
    private boolean premium;

    public static void init(Context context) {
        instance = new BillingHelper();
    }

    public static BillingHelper getInstance() {
        return instance;
    }

    public void start() {
        updatePremium();
    }

    public boolean isPremium() {
        return BillingStandIn.isOwned(SKU_PREMIUM)
                || (UnlockerManager.isInitialized() && UnlockerManager.getInstance().isUnlocked());
    }

    public void purchasePremium(Activity activity) {
        BillingStandIn.purchase(SKU_PREMIUM, new BillingStandIn.PurchaseListener() {
            @Override
            public void onSuccess() {
                AnalyticsEvents.logPurchaseSuccess();
                updatePremium();
            }

            @Override
            public void onError(PurchaseResponse response) {
                AnalyticsEvents.logPurchaseFailure();
                EventBus.getDefault().post(new PurchaseErrorEvent(response));
            }
        });
    }

    /**
     * The unlocker app is there: its server says whether this device is unlocked.
     */
    public void onUnlockerReady() {
        UnlockerManager.getInstance().fetchClientData(new Runnable() {
            @Override
            public void run() {
                updatePremium();
            }
        }, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    private void updatePremium() {
        boolean now = isPremium();
        if (now != premium) {
            premium = now;
            EventBus.getDefault().postSticky(new PremiumChangedEvent());
        }
    }

    public static class PremiumChangedEvent {
    }

    public static class PurchaseErrorEvent {
        public final PurchaseResponse response;

        public PurchaseErrorEvent(PurchaseResponse response) {
            this.response = response;
        }
    }
}
