package com.google.gson.internal.bind;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/** The app's notification-channel helpers that the shrinker moved into this package. */
public final class b {
    public static final String DEFAULT_CHANNEL = "default";

    public static NotificationChannel f(NotificationManager manager) {
        return manager.getNotificationChannel(DEFAULT_CHANNEL);
    }

    //channel of the keep-alive notification (AppService)
    public static NotificationChannel g(String name) {
        return new NotificationChannel("KeepAlive", name, NotificationManager.IMPORTANCE_LOW);
    }
}
