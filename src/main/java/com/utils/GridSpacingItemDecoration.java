package com.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    public final int spanCount;
    public final boolean includeEdge;
    public final int spacing;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // Column is taken from the adapter position, so every row is assumed to fill spanCount
        // spans.
        int column = position % spanCount; // item column

        if (includeEdge) {
            // Left plus right is spacing * (spanCount + 1) / spanCount for every column, so all
            // columns come out the same width. With spanCount 3 and spacing 30, the columns get
            // left/right 30/10, 20/20, 10/30.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // Left plus right is spacing * (spanCount - 1) / spanCount for every column. With
            // spanCount 3 and spacing 30, the columns get 0/20, 10/10, 20/0, leaving the outer
            // edges flush.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            // The first row gets no top gap; later rows get one above, so spacing appears only
            // between rows.
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
