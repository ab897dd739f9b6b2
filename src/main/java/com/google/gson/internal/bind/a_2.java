package com.google.gson.internal.bind;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/** The app's notification-channel helper that the shrinker moved into this package. */
public final class a_2 {
    public static NotificationChannel f() {
        return new NotificationChannel(b.DEFAULT_CHANNEL, "Default", NotificationManager.IMPORTANCE_DEFAULT);
    }
}
