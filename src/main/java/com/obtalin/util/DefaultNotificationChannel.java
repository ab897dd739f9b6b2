/*
 * Builds the default channel object; the channel takes effect only once it is passed to
 * NotificationManager.createNotificationChannel.
 */
package com.obtalin.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/** The app's default notification channel. */
public final class DefaultNotificationChannel {
    public static NotificationChannel create() {
        return new NotificationChannel(NotificationChannels.DEFAULT_CHANNEL, "Default", NotificationManager.IMPORTANCE_DEFAULT);
    }
}
