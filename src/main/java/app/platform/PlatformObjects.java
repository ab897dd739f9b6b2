/*
 * Static wrappers that set a job's battery requirement, read green and blue color components,
 * create a default-importance notification channel or a job work item, and clear a bitmap option.
 * Each one forwards to a single platform call or field and keeps no state.
 */
package app.platform;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;

public final class PlatformObjects {
    public static void setBatteryNotLowRequirement(JobInfo.Builder b, boolean v) {
        b.setRequiresBatteryNotLow(v);
    }

    public static float getGreenComponent(Color c) {
        // For RGB colors, index 1 is green and index 2, used below, is blue.
        return c.getComponent(1);
    }

    public static float getBlueComponent(Color c) {
        return c.getComponent(2);
    }

    public static NotificationChannel createNotificationChannel(String id, String name) {
        // Unlike createNotificationChannelWithImportance, this always uses IMPORTANCE_DEFAULT.
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static JobWorkItem createJobWorkItem(Intent intent) {
        return new JobWorkItem(intent);
    }

    public static void clearOutConfig(BitmapFactory.Options opts) {
        // Resets the decoded config field so that the options object holds no config value left
        // from an earlier decode.
        opts.outConfig = null;
    }
}
