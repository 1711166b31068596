// Stand-in for MobileAds (com.google.android.gms.ads, not served): no ad SDK is started.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
