/*
 * Forwards every broadcast it receives to the listener given at construction, ignoring the intent;
 * with a null listener, receiving does nothing.
 */
package com.obtalin.billingUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
    private final BroadcastListener listener;

    public interface BroadcastListener {
        void onReceived();
    }

    public IabBroadcastReceiver(BroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null)
            listener.onReceived();
    }

}
