/*
 * Shortcuts over RecyclerViewHelper: a grid with spacing, and a plain getter for the layout
 * manager.
 */
package com.utils;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid set-up for RecyclerView.
 */
public class RecyclerUtils {

    public static void initGrid(RecyclerView recyclerView, int spanCount, int spacing) {
        // Each call adds another spacing decoration on top of any already attached.
        RecyclerViewHelper.setupGridListWithSpacing(recyclerView, spanCount, spacing);
    }

    public static RecyclerView.LayoutManager getLayoutManager(RecyclerView recyclerView) {
        return recyclerView.getLayoutManager();
    }
}
