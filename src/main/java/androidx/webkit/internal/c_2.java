package androidx.webkit.internal;

import android.app.Activity;

public final class c_2 {
    public static void b() {}

    public static void c(final Activity activity) {
        // Lets this activity show on top of the lock screen.
        activity.setShowWhenLocked(true);
    }
}
