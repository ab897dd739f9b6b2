// Stand-in for Google Mobile Ads (AdMob) MediaContent: the SDK is not served at a usable version.
package com.google.android.gms.ads;

public interface MediaContent {
    float getAspectRatio();
}
