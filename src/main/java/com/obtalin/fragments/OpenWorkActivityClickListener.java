/*
 * Click handler that opens WorkActivity through ActivityManager; HomeFragment attaches it to the
 * now-playing button.
 */
package com.obtalin.fragments;

import android.view.View;

import com.obtalin.activity.WorkActivity;
import com.obtalin.manager.ActivityManager;

public final class OpenWorkActivityClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        ActivityManager.startActivityOfClass(WorkActivity.class);
    }
}
