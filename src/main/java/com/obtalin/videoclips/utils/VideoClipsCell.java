/*
 * Creates a centre-cropped ImageView per cell, then binds it by setting its height from the
 * strip's item width and loading the work's cover through Glide.
 */
package com.obtalin.videoclips.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.obtalin.videoclips.model.VideoClipsInfo;
import com.utils.FinityItemLayout;

/**
 * A cover cell of the new-clips strip, 4:5 portrait like the list's cells.
 */
public class VideoClipsCell implements FinityItemLayout.OnCustomCell<View, VideoClipsInfo> {
    public RequestManager requestManager;

    @Override
    public final View createView(ViewGroup parent) {
        ImageView view = new ImageView(parent.getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return view;
    }

    @Override
    public final void bindView(int position, int itemWidth, VideoClipsInfo info, View view) {
        bind(position, itemWidth, info, view);
    }

    public void bind(int position, int itemWidth, VideoClipsInfo info, View itemView) {
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        // Height is 1.25 times the width, so a 200px-wide cell is 250px tall; the view must
        // already have layout params.
        lp.height = (int) (itemWidth * 1.25f);
        itemView.setLayoutParams(lp);
        // Nothing loads until requestManager is set, and a row without a summary keeps whatever
        // image the view already had.
        if (requestManager != null && info.summary != null) {
            requestManager.load(info.summary.photo).into((ImageView) itemView);
        }
    }
}
