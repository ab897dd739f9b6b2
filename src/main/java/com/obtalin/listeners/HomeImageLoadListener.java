/*
 * Glide request listener for a home screen image. A successful load makes the fragment's floating
 * icon visible, and a failure leaves the icon as it is.
 */
package com.obtalin.listeners;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.obtalin.fragments.HomeFragment;

public final class HomeImageLoadListener implements RequestListener<Drawable> {
    public final HomeFragment homeFragment;

    public HomeImageLoadListener(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public final boolean onLoadFailed(@Nullable GlideException glideException, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
        // Returning false lets Glide go on with its normal failure handling for the target.
        return false;
    }

    @Override
    public final boolean onResourceReady(Drawable obj, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
        Drawable drawable = obj;
        // The loaded drawable itself is not used.
        homeFragment.floatIcon.setVisibility(View.VISIBLE);
        // Returning false lets Glide still set the drawable on the target.
        return false;
    }
}
