/*
 * Bridges permission results to a Runnable: on a grant of any type the stored action runs, and
 * other callbacks keep the base listener's behaviour.
 */
package com.obtalin.fragments;

import com.obtalin.util.PermissionUtils;

public final class PermissionCallback extends PermissionUtils.SimplePermissionListener {
    public final Runnable action;

    public PermissionCallback(Runnable action) {
        this.action = action;
    }

    @Override
    public final void onPermissionGranted(int type) {
        action.run();
    }
}
