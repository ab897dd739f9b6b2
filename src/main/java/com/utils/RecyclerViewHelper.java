/*
 * Gives a RecyclerView a vertical, horizontal or grid layout manager, optionally with a divider or
 * a spacing decoration, and can turn off change animations. The init and initX methods are other
 * names for the setup methods.
 */
package com.utils;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

/**
 * Common RecyclerView set-ups: vertical, horizontal and grid lists.
 */
public class RecyclerViewHelper {

    public static void init(RecyclerView recyclerView) {
        setupVerticalList(recyclerView);
    }

    public static void setupVerticalList(RecyclerView recyclerView) {
        // With reverseLayout false, item 0 stays at the top.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false));
    }

    public static void initVerticalList(RecyclerView recyclerView) {
        setupVerticalList(recyclerView);
    }

    public static void setupVerticalListWithDivider(RecyclerView recyclerView) {
        setupVerticalList(recyclerView);
        // addItemDecoration adds another decoration on each call, so calling this twice on one
        // view draws two dividers.
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
    }

    public static void setupHorizontalList(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.HORIZONTAL, false));
    }

    public static void setupGridList(RecyclerView recyclerView, int spanCount) {
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), spanCount));
    }

    public static void initGridList(RecyclerView recyclerView) {
        // Defaults to four columns.
        setupGridList(recyclerView, 4);
    }

    public static void setupGridListWithSpacing(RecyclerView recyclerView, int spanCount, int spacing) {
        setupGridList(recyclerView, spanCount);
        // The same spanCount goes to both the layout manager and the spacing decoration.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, false));
    }

    /** Stops the change animation, so items updated in place don't flash. */
    public static void resetItemAnimator(RecyclerView recyclerView) {
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Any other kind of animator is left unchanged.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }
}
