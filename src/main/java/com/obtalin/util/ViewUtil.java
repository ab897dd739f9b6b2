/*
 * Starts a list layout's pull-to-refresh when the screen asks for it. All other methods are
 * aliases of setupRefresh; those without the flag pass false and so do nothing.
 */
package com.obtalin.util;

import com.obtalin.component.ultraptr.PtrClassicFrameLayout;

/**
 * Pull-to-refresh settings shared by the list screens.
 */
public class ViewUtil {
    // autoRefresh: the screens that pass true start no first load of their own; the refresh is
    // posted, so it reaches the handler the screen sets on the layout right after this call.
    public static void setupRefresh(PtrClassicFrameLayout layout, boolean autoRefresh) {
        // Only the true case acts; false leaves the layout unchanged.
        if (autoRefresh) {
            layout.autoRefresh(false);
        }
    }

    public static void setupPtrLayout(PtrClassicFrameLayout layout, boolean autoRefresh) {
        setupRefresh(layout, autoRefresh);
    }

    public static void setupPtrFrameLayout(PtrClassicFrameLayout layout, boolean autoRefresh) {
        setupRefresh(layout, autoRefresh);
    }

    public static void applyRefreshStyle(PtrClassicFrameLayout layout, boolean autoRefresh) {
        setupRefresh(layout, autoRefresh);
    }

    public static void setupHeader(PtrClassicFrameLayout layout) {
        setupRefresh(layout, false);
    }

    public static void applyDefaultRefreshStyle(PtrClassicFrameLayout layout) {
        setupRefresh(layout, false);
    }
}
