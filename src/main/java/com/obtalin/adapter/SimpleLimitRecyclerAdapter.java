/*
 * Base for recycler adapters created without a fragment. replaceData swaps the contents of
 * dataList without notifying, and a null list empties it. appendData passes only non-empty lists
 * on to the parent. getLayoutRes always returns 0.
 */
package com.obtalin.adapter;

import androidx.fragment.app.Fragment;

import com.obtalin.util.AppUtils;

import java.util.List;

public abstract class SimpleLimitRecyclerAdapter<BEAN> extends BaseRecyclerAdapter<BEAN> {
    protected SimpleLimitRecyclerAdapter() {
        super((Fragment) null);
    }

    @Override
    public final void replaceData(List<BEAN> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
    }

    @Override
    public final void appendData(List<BEAN> list) {
        if (AppUtils.isNonEmpty(list)) {
            super.appendData(list);
        }
    }

    @Override
    public final int getLayoutRes(int viewType) {
        return 0;
    }
}
