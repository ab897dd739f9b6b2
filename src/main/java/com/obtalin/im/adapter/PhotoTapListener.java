/*
 * Tap handler for zoomable photos: it finds the activity that hosts the tapped image view and
 * finishes it, and does nothing when no activity is found.
 */
package com.obtalin.im.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.obtalin.component.photoview.PhotoViewAttacher;
import com.obtalin.util.ActivityUtils;

public final class PhotoTapListener implements PhotoViewAttacher.OnViewTapListener {
    @Override
    public void onViewTap(ImageView view) {
        Activity activity = ActivityUtils.getActivity(view);
        if(activity != null){
            activity.finish();
        }
    }
}
