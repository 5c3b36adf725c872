/* Stand-in for the ads SDK's banner size (see MobileAds), in dp. */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    final int mHeight;

    public AdSize(int width, int height) {
        mHeight = height;
    }
}
