// Stand-in for androidx.activity SystemBarStyle (activity 1.8+). activity 1.8 needs androidx.core 1.9+, whose
// resources (android:lStar) don't link with Debian's aapt, so the build stays on activity 1.2.4.
package androidx.activity;

import android.content.res.Resources;

import kotlin.jvm.functions.Function1;

public final class SystemBarStyle {
    final int lightScrim;
    final int darkScrim;
    final Function1<Resources, Boolean> detectDarkMode;

    private SystemBarStyle(int lightScrim, int darkScrim, Function1<Resources, Boolean> detectDarkMode) {
        this.lightScrim = lightScrim;
        this.darkScrim = darkScrim;
        this.detectDarkMode = detectDarkMode;
    }

    /**
     * This stub has no overload without detectDarkMode; the library's default reads night mode
     * from the configuration's uiMode.
     */
    public static SystemBarStyle auto(int lightScrim, int darkScrim, Function1<Resources, Boolean> detectDarkMode) {
        return new SystemBarStyle(lightScrim, darkScrim, detectDarkMode);
    }

    public static SystemBarStyle dark(int scrim) {
        return new SystemBarStyle(scrim, scrim, resources -> true);
    }

    public static SystemBarStyle light(int scrim, int darkScrim) {
        return new SystemBarStyle(scrim, darkScrim, resources -> false);
    }
}
