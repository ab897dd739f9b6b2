// Stand-in for Google Mobile Ads (AdMob) AdRequest: the SDK is not served at a usable version.
package com.google.android.gms.ads;

import android.content.Context;

public class AdRequest {
    public boolean isTestDevice(Context context) {
        return false;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
