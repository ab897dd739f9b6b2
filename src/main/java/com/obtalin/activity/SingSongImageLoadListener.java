/*
 * Watches the singing screen's background image load. Once the load succeeds, it posts a refresh
 * task on the background view 300 ms later.
 */
package com.obtalin.activity;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;

import runnables.AutoRefreshRunnable;

public final class SingSongImageLoadListener implements RequestListener<Drawable> {
    public final SingSongActivity activity;

    public SingSongImageLoadListener(SingSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
        // Returning false lets the image library handle the failure itself, for example by showing
        // an error drawable.
        return false;
    }

    @Override
    public final boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
        SingSongActivity activity = this.activity;
        if (null != activity.backgroundView) {
            // This step is skipped if the background view has not been created yet.
            activity.backgroundView.postDelayed(
                new AutoRefreshRunnable(activity, 3),
                300
            );
        }
        // Returning false lets the image library still put the drawable into its target.
        return false;
    }
}
