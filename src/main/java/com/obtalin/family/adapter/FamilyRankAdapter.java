/*
 * Supplies the row layouts and the row holder for a ranked list whose layout choice and row
 * binding are driven by BaseRankAdapter. The adapter returns three layout ids for the base class
 * to pick from, and it inflates every row from the chosen id into a ChildHolder. ChildHolder binds
 * through the base holder and then always shows contentView.
 */
package com.obtalin.family.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obtalin.R;
import com.obtalin.family.model.RankInfo;
import com.obtalin.util.BaseHolder;

public class FamilyRankAdapter<T> extends BaseRankAdapter<T> {

    public FamilyRankAdapter(Fragment fragment) {
        super(fragment);
    }

    public FamilyRankAdapter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public int getDefaultLayoutRes() {
        return R.layout.item_simple_rank;
    }

    @Override
    public int getSecondLayoutRes() {
        return R.layout.item_simple_rank_one;
    }

    /**
     * The "first" slot returns the "_two" layout and the "second" slot returns the "_one" layout.
     * BaseRankAdapter decides which rows use each slot.
     */
    @Override
    public int getFirstLayoutRes() {
        return R.layout.item_simple_rank_two;
    }

    @Override
    public BaseHolder createItemHolder(ViewGroup parent, int viewType, int layoutId) {
        // Each row is inflated with no parent, from whichever layout id the base class passed in,
        // and the holder keeps a reference to this adapter.
        return new ChildHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, null), this);
    }

    public static class ChildHolder extends BaseRankAdapter.ItemRankHolder<RankInfo> {

        public ChildHolder(View itemView, BaseRankAdapter adapter) {
            super(itemView, adapter);
        }

        @Override
        public final void bind(int position) {
            super.bind(position);
            // This runs after super.bind, so it overrides any visibility the base bind set on
            // contentView.
            contentView.setVisibility(View.VISIBLE);
        }
    }
}
