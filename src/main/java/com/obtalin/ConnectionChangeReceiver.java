/*
 * Turns connectivity broadcasts into an EventBus event, code 2091, that carries whether the device
 * is connected. Wifi is checked first, and mobile data is consulted only when wifi is not
 * connected; a missing mobile network counts as disconnected.
 */
package com.obtalin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obtalin.event.EventData;

import de.greenrobot.event.EventBus;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = true;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (NetworkInfo.State.CONNECTED != manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()) {
            NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            connected = info != null && NetworkInfo.State.CONNECTED == info.getState();
        }
        EventBus.getDefault().post(new EventData(2091, connected));
    }

}
