/*
 * Promotes the apps listed in APPS in three ways: as extra menu items, as small tooltips inserted
 * under those items in an open popup menu, and as a one-off banner filled in by showPromo. Every
 * path skips the entry whose package is the running app's own. Tapping any of them goes through
 * openApp, which launches the app if it is installed and otherwise opens its store page.
 * Dismissing the banner stores a per-package flag in the default SharedPreferences, written by
 * markTooltipShown and read by isTooltipShown, so a dismissed app is not offered again.
 */
package com.weltenix.smsshare2.promo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.weltenix.smsshare2.util.MiscUtils;

import app.resources.StringIds;

import java.lang.reflect.Method;

public class PromoTooltips {

    /**
     * Order matters, because showPromo offers the first eligible entry. The last argument is the
     * companion package that must be installed for the entry to be promoted; null means none is
     * required.
     */
    public static final PromoApp[] APPS = new PromoApp[] {
            new PromoApp("com.weltenix.smsshare2", StringIds.menu_download_smsshare, StringIds.tooltip_download_smsshare, null),
            new PromoApp("com.weltenix.facebookexporter", StringIds.menu_download_facebook_exporter, StringIds.tooltip_download_facebook_exporter, "com.facebook.orca"),
            new PromoApp("com.weltenix.whatsappexporter", StringIds.menu_download_whatsappexporter, StringIds.tooltip_download_whatsappexporter, "com.whatsapp")
    };

    /**
     * Adds one item per other app, titled with its label resource; the click handler consumes the
     * event by returning true.
     */
    public static void addMenuItems(final Activity activity, Menu menu) {
        String thisPackageName = activity.getApplicationContext().getPackageName();
        for (final PromoApp app : APPS) {
            if (!app.packageName.equals(thisPackageName)) {
                MenuItem item = menu.add(app.labelRes);
                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        openApp(activity, app);
                        return true;
                    }
                });
            }

        }
    }

    @Nullable
    private static View findPopupRoot() {
        try {
            Class<?> wmgC = Class.forName("android.view.WindowManagerGlobal");
            Method getInstance = wmgC.getMethod("getInstance");
            // getInstance is static, so the receiver is null.
            Object wmg = getInstance.invoke(null, null);

            Method getViewRootNames = wmgC.getMethod("getViewRootNames");
            Method getRootView = wmgC.getMethod("getRootView", String.class);

            String[] viewRootNames = (String[]) getViewRootNames.invoke(wmg, null);
            for (String rootName : viewRootNames) {
                View root = (View) getRootView.invoke(wmg, rootName);
                if (rootName.contains("Popup")) {
                    return root;
                }
            }
        } catch (Exception e) { // NoSuchMethod, IllegalAccess, ClassNotFound(forName)
            Crashlytics.logException(e);
        }
        return null;
    }

    /**
     * Depth-first search for a leaf view whose getText result is a String equal to text.
     * Containers are searched child by child and are never matched themselves. A leaf with no
     * getText method, or whose text is not a String, throws inside the try and counts as no match;
     * a null root also ends up there and yields null.
     */
    private static View findViewWithText(View root, String text) {
        if (root instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) root;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                View result = findViewWithText(child, text);
                if (result != null) return result;
            }
            return null;
        }

        try {
            Method getText = root.getClass().getMethod("getText");
            if (getText != null) {
                String result = (String) getText.invoke(root);
                if (result.equals(text)) return root;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Launches the app when it is installed and has a launch intent; otherwise opens the store
     * listing for its package name in a viewer.
     */
    private static void openApp(Context context, PromoApp app) {
        if (MiscUtils.isPackageInstalled(app.packageName, context.getPackageManager())) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(app.packageName);
            if (intent != null) {
                context.startActivity(intent);
                return;
            }
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("https://play.google.com/store/apps/details?id=" + app.packageName));
        context.startActivity(intent);
    }

    /**
     * Posts the work 100 ms later on a Handler tied to the calling thread's Looper, so it must be
     * called from a thread that has one, normally the main thread. For each other app that is not
     * installed, it finds the popup menu entry showing the app's label and, if that entry's parent
     * is a RelativeLayout, adds a 10sp click_to_download label below it.
     */
    public static void showTooltips(final Activity activity, final int containerId, Menu menu) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // May be null; findViewWithText then returns null and nothing is added.
                    ViewGroup root = (ViewGroup) findPopupRoot();
                    String tooltipText = activity.getString(StringIds.click_to_download);

                    String thisPackageName = activity.getApplicationContext().getPackageName();

                    for (final PromoApp app : APPS) {
                        if (app.packageName.equals(thisPackageName)) continue;
                        if (app.isInstalled(activity)) continue;

                        String packageLabel = activity.getString(app.labelRes);
                        View packageItem = findViewWithText(root, packageLabel);
                        if (packageItem != null) {
                            ViewParent itemContainer = packageItem.getParent();
                            if (itemContainer instanceof RelativeLayout) {
                                RelativeLayout relItemContainer = (RelativeLayout) itemContainer;

                                // Checking for the tooltip text first keeps repeated calls from
                                // stacking duplicate labels under one item.
                                View existingTooltip = findViewWithText(relItemContainer, tooltipText);
                                if (existingTooltip != null) {
                                    // exists
                                    continue;
                                }

                                TextView tooltip = new TextView(activity);
                                tooltip.setText(tooltipText);
                                tooltip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                // Places the label directly below the matched item, inside the
                                // same RelativeLayout.
                                params.addRule(RelativeLayout.BELOW, packageItem.getId());

                                relItemContainer.addView(tooltip, params);
                            }

                        }
                    }

                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        }, 100);
    }

    private static void markTooltipShown(Context context, PromoApp app) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        // The key is per package, e.g. "app_tooltip_shown_com.weltenix.whatsappexporter". It must
        // stay identical to the key read in isTooltipShown.
        edit.putBoolean("app_tooltip_shown_" + app.packageName, true);
        // apply writes to disk asynchronously, but the in-memory value is visible to
        // isTooltipShown at once.
        edit.apply();
    }

    /** Try to show one of the supported apps based on which one is installed */
    public static boolean showPromo(final Context context, final View root, TextView label, View dismissButton) {
        // Picks the first other app that is not installed, whose companion is installed or not
        // needed, and whose banner has not been dismissed. For example, if the second entry is
        // installed while the third is not, has its companion present and has no stored flag, the
        // third is shown. Returns false and leaves root untouched when no entry qualifies.
        String thisPackageName = context.getApplicationContext().getPackageName();
        for (final PromoApp app : APPS) {
            if (!app.packageName.equals(thisPackageName)) {
                if (!app.isInstalled(context) && app.isAltInstalled(context) && !isTooltipShown(context, app)) {
                    label.setText(app.tooltipRes);
                    dismissButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Records the dismissal before hiding the banner, so later showPromo
                            // calls skip this app.
                            markTooltipShown(context, app);
                            root.setVisibility(View.GONE);
                        }
                    });
                    root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openApp(context, app);
                        }
                    });
                    root.setVisibility(View.VISIBLE);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Defaults to false, so an app that was never dismissed stays eligible; the key must match the
     * one written in markTooltipShown.
     */
    private static boolean isTooltipShown(Context context, PromoApp app) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("app_tooltip_shown_" + app.packageName, false);
    }
}
