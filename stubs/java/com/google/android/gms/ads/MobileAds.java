/*
 * Stand-in for the mobile ads SDK, which is not rebuilt here: it serves no ads, and the banner
 * is a plain box that says it is an ad space.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String sAppId;

    public static void initialize(Context context, String appId) {
        sAppId = appId;
    }

    static String getAppId() {
        return sAppId;
    }
}
