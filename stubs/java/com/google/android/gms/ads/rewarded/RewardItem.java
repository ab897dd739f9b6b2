// Stand-in for Google Mobile Ads (AdMob) RewardItem: the SDK is not served at a usable version.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
