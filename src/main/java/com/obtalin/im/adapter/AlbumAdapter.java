/*
 * RecyclerView adapter that reports zero items, so RecyclerView never asks it to create or bind a
 * holder; onCreateViewHolder returns null and onBindViewHolder leaves the holder untouched.
 */
package com.obtalin.im.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class AlbumAdapter extends RecyclerView.Adapter {

    public class ItemHolder extends RecyclerView.ViewHolder {
        protected ItemHolder() {
            super(null);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public final int getItemCount() {
        return 0;
    }
}
