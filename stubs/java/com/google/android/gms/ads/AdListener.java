// Stand-in for Google Mobile Ads (AdMob) AdListener: the SDK is not served at a usable version.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
