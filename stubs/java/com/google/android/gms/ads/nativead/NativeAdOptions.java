// Stand-in for Google Mobile Ads (AdMob) NativeAdOptions: the SDK is not served at a usable version.
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {
    public static class Builder {
        public Builder setMediaAspectRatio(int mediaAspectRatio) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
