/*
 * Returns the notification channel registered under the default id, and builds a new
 * low-importance channel with the fixed id KeepAlive and a name chosen by the caller.
 */
package com.obtalin.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/** The app's notification-channel helpers. */
public final class NotificationChannels {
    public static final String DEFAULT_CHANNEL = "default";

    public static NotificationChannel getDefault(NotificationManager manager) {
        // Android returns null when no channel with this id has been created yet.
        return manager.getNotificationChannel(DEFAULT_CHANNEL);
    }

    //channel of the keep-alive notification (AppService)
    public static NotificationChannel keepAlive(String name) {
        return new NotificationChannel("KeepAlive", name, NotificationManager.IMPORTANCE_LOW);
    }
}
