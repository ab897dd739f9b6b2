// Stand-in for Google Mobile Ads (AdMob) MobileAds: the SDK is not served at a usable version.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
