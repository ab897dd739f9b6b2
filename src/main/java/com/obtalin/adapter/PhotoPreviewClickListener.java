/*
 * Opens the full-screen picture viewer over the adapter's whole dataList, starting at the position
 * fixed when this listener was built.
 */
package com.obtalin.adapter;

import android.view.View;

import com.obtalin.activity.PictureActivity;

public final class PhotoPreviewClickListener implements View.OnClickListener {
    public final PhotoAdapter adapter;
    public final int position;

    public PhotoPreviewClickListener(PhotoAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        PictureActivity.start(position, adapter.dataList);
    }
}
