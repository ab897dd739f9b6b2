/*
 * Opens the full-screen picture viewer over the adapter's photos, starting at the clicked row.
 */
package com.obtalin.adapter;

import android.view.View;

import com.obtalin.activity.PictureActivity;

public final class SimplePicClickListener implements View.OnClickListener {
    public final SimplePicAdapter adapter;
    public final SimplePicAdapter.ViewHolder holder;

    public SimplePicClickListener(SimplePicAdapter adapter, SimplePicAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The position is read at click time, so it follows later moves; an unbound holder yields
        // RecyclerView.NO_POSITION (-1), which is passed on unchanged.
        PictureActivity.start(holder.getBindingAdapterPosition(), adapter.photos);
    }
}
