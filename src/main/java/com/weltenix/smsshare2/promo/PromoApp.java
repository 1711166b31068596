/*
 * Describes an app to promote: its package, its label and tooltip string resources, and an
 * optional companion package it depends on. Both checks query the package manager through
 * MiscUtils.
 */
package com.weltenix.smsshare2.promo;

import android.content.Context;

import com.weltenix.smsshare2.util.MiscUtils;

public class PromoApp {
    public final String packageName;
    public final int labelRes;
    public final int tooltipRes;
    public final String altPackage;

    public PromoApp(String packageName, int labelRes, int tooltipRes, String altPackage) {
        this.packageName = packageName;
        this.labelRes = labelRes;
        this.tooltipRes = tooltipRes;
        this.altPackage = altPackage;
    }

    /**
     * An entry without a companion package always counts as satisfied.
     */
    public boolean isAltInstalled(Context c) {
        return altPackage == null || MiscUtils.isPackageInstalled(altPackage, c.getPackageManager());
    }

    public boolean isInstalled(Context c) {
        return MiscUtils.isPackageInstalled(packageName, c.getPackageManager());
    }
}
