package com.google.android.exoplayer2;

import org.json.JSONObject;

/** The app's reply check that the shrinker moved into this package. */
public final class u0_2 {
    //server reply succeeded: code 0 (a missing code counts as failure)
    public static boolean l(JSONObject response) {
        return response != null && response.optInt("code", 1) == 0;
    }
}
