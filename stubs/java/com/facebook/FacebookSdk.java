// Stand-in for the Facebook SDK: sign-in and sharing need Facebook's servers, which can't be reached here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /**
     * Empty in this stub, while the SDK initializes itself from the app's metadata.
     */
    public static void sdkInitialize(Context context) {
    }
}
