/*
 * Adapter with layout resource 0 and an empty bindItem, so its rows bind nothing.
 */
package com.obtalin.adapter;

import androidx.fragment.app.Fragment;

public class EmptyAdapter<T> extends BaseRecyclerAdapter<T> {
    public EmptyAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public final int getLayoutRes(int viewType) {
        return 0;
    }

    @Override
    public final void bindItem(Holder holder, T entry, int pos, int viewType) {

    }
}
