// Stand-in for timehop StickyHeadersRecyclerView (the served 0.4.3 is built on the support-v7 RecyclerView; this one
// is on androidx). An item whose header id differs from the item before it starts a section; a negative id has no header.
package com.timehop.stickyheadersrecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface StickyRecyclerHeadersAdapter<VH extends RecyclerView.ViewHolder> {
    long getHeaderId(int position);

    VH onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(VH holder, int position);

    int getItemCount();
}
