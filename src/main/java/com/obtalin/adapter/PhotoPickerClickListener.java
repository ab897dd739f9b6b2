/*
 * Opens the image picker from the current top activity, allowing at most 5 images, and hands the
 * picked results to the adapter's selectListener.
 */
package com.obtalin.adapter;

import android.view.View;

import com.obtalin.manager.ActivityManager;
import com.obtalin.util.PhotoPickerHelper;

public final class PhotoPickerClickListener implements View.OnClickListener {
    public final PhotoAdapter adapter;

    public PhotoPickerClickListener(PhotoAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        //打开相册，选择图片
        PhotoPickerHelper.pickImages(ActivityManager.getInstance().getTopActivity(), 5, adapter.selectListener);
    }
}
