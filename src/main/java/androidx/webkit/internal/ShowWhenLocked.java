/*
 * Marks an activity as visible over the lock screen; noop does nothing at all.
 */
package androidx.webkit.internal;

import android.app.Activity;

public final class ShowWhenLocked {
    public static void noop() {}

    public static void enable(final Activity activity) {
        // Lets this activity show on top of the lock screen.
        activity.setShowWhenLocked(true);
    }
}
