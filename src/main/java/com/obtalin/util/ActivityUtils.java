/*
 * Finds the Activity behind a view's context.
 */
package com.obtalin.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

public class ActivityUtils {
    //view 所在的 Activity，找不到时为 null
    public static Activity getActivity(View view) {
        Context context = view.getContext();
        // A view's context is often a wrapper, such as a theme wrapper, around the Activity, so
        // the chain of base contexts is followed until an Activity appears or the chain ends.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
