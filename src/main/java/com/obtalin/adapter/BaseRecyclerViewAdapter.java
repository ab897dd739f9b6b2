/*
 * Minimal RecyclerView adapter base that holds a host activity or fragment, or neither, and lazily
 * provides a Glide RequestManager tied to that host.
 */
package com.obtalin.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.obtalin.AppApplication;
import com.obtalin.activity.BaseActivity;
import com.obtalin.manager.ActivityManager;

public abstract class BaseRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public FragmentActivity activity;
    public Fragment fragment;
    public RequestManager glideManager;

    public BaseRecyclerViewAdapter() {
    }

    public BaseRecyclerViewAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    public BaseRecyclerViewAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The first call fixes the manager: fragment, else activity, else ActivityManager's top
     * activity, else the application context. Later changes to the fields do not replace it.
     */
    public final RequestManager getGlideManager() {
        if (glideManager == null) {
            if (fragment != null) {
                glideManager = Glide.with(fragment);
            } else if (activity != null) {
                glideManager = Glide.with(activity);
            } else {
                BaseActivity activity1 = ActivityManager.getInstance().getTopActivity();
                if (activity1 != null) {
                    glideManager = Glide.with(activity1);
                } else {
                    glideManager = Glide.with(AppApplication.getAvalibleContext());
                }
            }
        }
        return glideManager;
    }
}
