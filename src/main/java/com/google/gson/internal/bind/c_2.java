package com.google.gson.internal.bind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/** The app's receiver helper that the shrinker moved into this package. */
public final class c_2 {
    public static void t(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}
