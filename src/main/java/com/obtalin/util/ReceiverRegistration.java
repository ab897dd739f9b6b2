/*
 * Registers a broadcast receiver with RECEIVER_NOT_EXPORTED, so it gets broadcasts from the app
 * itself and the system but not from other apps.
 */
package com.obtalin.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/** The app's receiver helper. */
public final class ReceiverRegistration {
    public static void registerNotExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}
