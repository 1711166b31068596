/*
 * Reports app events to two analytics backends, Answers custom events and App.firebaseAnalytics,
 * under the same event names and attribute keys. Events without attributes go through logEvent,
 * which sends only the name to both. Events with attributes build an Answers CustomEvent and an
 * EventParams set side by side. Purchase outcomes go only to Answers, as a PurchaseEvent.
 */
package com.weltenix.smsshare2.util;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.sharer.ShareTypeName;

public class AnalyticsEvents {

    /**
     * Sends one bare event name to both backends; Firebase gets null parameters.
     */
    private static void logEvent(String eventName) {
        Answers.getInstance().logCustom(new CustomEvent(eventName));
        App.firebaseAnalytics.logEvent(eventName, null);
    }

    public static void logAllowPermissions() {
        logEvent("onAllowPermissions");
    }

    public static void logNoPermissions() {
        logEvent("NoPermissions");
    }

    public static void logOutOfMemory() {
        logEvent("OutOfMemory");
    }

    /**
     * The attachment type goes to both backends under the key Type.
     */
    public static void logParseAttachment(String type) {
        Answers.getInstance().logCustom(new CustomEvent("onParseAttachment")
                .putCustomAttribute("Type", type));
        EventParams params = new EventParams();
        params.putString("Type", type);
        App.firebaseAnalytics.logEvent("onParseAttachment", params.build());
    }

    /**
     * Price and currency from BillingHelper are attached only when set, so a success is still
     * logged with neither; nothing goes to Firebase.
     */
    public static void logPurchaseSuccess() {
        PurchaseEvent event = new PurchaseEvent().putSuccess(true);
        if (BillingHelper.getInstance().price != null) {
            event.putItemPrice(BillingHelper.getInstance().price);
        }
        if (BillingHelper.getInstance().currency != null) {
            event.putCurrency(BillingHelper.getInstance().currency);
        }
        Answers.getInstance().logPurchase(event);
    }

    public static void logPurchaseFailure() {
        Answers.getInstance().logPurchase(new PurchaseEvent()
                .putSuccess(false));
    }

    public static void logRemoveAdsClicked() {
        logEvent("Remove Ads Clicked");
    }

    public static void logPurchaseClickedFromSettings() {
        logEvent("Purchase Clicked (From Settings)");
    }

    /**
     * Answers receives IsPremium as the string "true" or "false", while Firebase receives it as a
     * boolean and Messages Count as an int; Format is the enum constant's name.
     */
    public static void logShared(boolean isPro, ShareTypeName shareType, int messagesCount) {
        Answers.getInstance().logCustom(new CustomEvent("Shared")
                .putCustomAttribute("Format", shareType.name())
                .putCustomAttribute("Messages Count", messagesCount)
                .putCustomAttribute("IsPremium", isPro + ""));
        EventParams params = new EventParams();
        params.putString("Format", shareType.name());
        params.putInt("Messages Count", messagesCount);
        params.putBoolean("IsPremium", isPro);
        App.firebaseAnalytics.logEvent("Shared", params.build());
    }

    public static void logShowedPurchasedDialog() {
        logEvent("Showed Purchased Dialog");
    }

    public static void logShowedRatingDialog() {
        logEvent("Showed Rating Dialog");
    }

    /**
     * Follows the same two-backend pattern as logParseAttachment, keyed Name.
     */
    public static void logThemeLoaded(String themeName) {
        Answers.getInstance().logCustom(new CustomEvent("ThemeLoaded")
                .putCustomAttribute("Name", themeName));
        EventParams params = new EventParams();
        params.putString("Name", themeName);
        App.firebaseAnalytics.logEvent("ThemeLoaded", params.build());
    }

}
