/*
 * Static one-line wrappers around Android platform calls. They cover job storage requirements,
 * configuration color mode, the activity launch display, color alpha, receiver registration with
 * flags, notification channel creation, bitmap color-space options and the job service engine's
 * binder. Each one forwards its arguments unchanged and keeps no state.
 */
package app.platform;

import android.app.ActivityOptions;
import android.app.NotificationChannel;
import android.app.job.JobInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.IBinder;

import androidx.core.app.JobIntentService;

public final class PlatformConfigurator {
    public static void setStorageNotLowRequirement(JobInfo.Builder b, boolean v) {
        b.setRequiresStorageNotLow(v);
    }

    public static void setColorMode(Configuration config, int mode) {
        config.colorMode = mode;
    }

    public static void setLaunchDisplay(ActivityOptions options, int id) {
        options.setLaunchDisplayId(id);
    }

    public static float getAlphaComponent(Color c) {
        // Component index 3 is the alpha value for colors with three color components, such as
        // RGB.
        return c.getComponent(3);
    }

    public static void registerReceiverWithFlags(Context ctx, BroadcastReceiver receiver,
            IntentFilter filter, int flags) {
        // The flags reach Context.registerReceiver unchanged.
        ctx.registerReceiver(receiver, filter, flags);
    }

    public static NotificationChannel createNotificationChannelWithImportance(int importance, String id,
            String name) {
        // Importance comes first here but last in the NotificationChannel constructor, so callers
        // must not copy the constructor's argument order.
        return new NotificationChannel(id, name, importance);
    }

    public static void clearPreferredColorSpace(BitmapFactory.Options opts) {
        opts.inPreferredColorSpace = null;
    }

    public static IBinder getEngineBinder(JobIntentService.JobServiceEngineImpl e) {
        return e.getBinder();
    }

    public static void doNothing() {
    }
}
