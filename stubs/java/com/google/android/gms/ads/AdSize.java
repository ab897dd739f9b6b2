// Stand-in for Google Mobile Ads (AdMob) AdSize: the SDK is not served at a usable version.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
