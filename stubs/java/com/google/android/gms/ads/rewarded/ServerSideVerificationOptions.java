// Stand-in for Google Mobile Ads (AdMob) ServerSideVerificationOptions: the SDK is not served at a usable version.
package com.google.android.gms.ads.rewarded;

public final class ServerSideVerificationOptions {
    public static final class Builder {
        public Builder setCustomData(String customData) {
            return this;
        }

        public Builder setUserId(String userId) {
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions();
        }
    }
}
