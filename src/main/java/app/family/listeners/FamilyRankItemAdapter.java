/*
 * Builds rank list rows for a RankFragment. The fragment may supply its own row holders, and the
 * base adapter's holders are used otherwise; the class also names the three row layouts the base
 * class draws from.
 */
package app.family.listeners;

import android.view.ViewGroup;

import com.obtalin.R;
import com.obtalin.family.activity.RankFragment;
import com.obtalin.family.adapter.FamilyRankAdapter;
import com.obtalin.util.BaseHolder;

public final class FamilyRankItemAdapter extends FamilyRankAdapter<Object> {
    public final RankFragment fragment;

    /**
     * rankFragment supplies custom holders, while parentFragment is handed to the base adapter.
     */
    public FamilyRankItemAdapter(RankFragment rankFragment, RankFragment parentFragment) {
        super(parentFragment);
        this.fragment = rankFragment;
    }

    @Override
    public final BaseHolder createItemHolder(ViewGroup parent, int viewType, int position) {
        // A null from the fragment means it has no custom holder for this viewType and position,
        // so the base adapter builds one.
        BaseHolder createHolder = this.fragment.createRankHolder(parent, viewType, position);
        if (createHolder == null) {
            createHolder = super.createItemHolder(parent, viewType, position);
        }
        return createHolder;
    }

    @Override
    public final int getDefaultLayoutRes() {
        return R.layout.item_simple_rank;
    }

    @Override
    public final int getSecondLayoutRes() {
        return R.layout.item_simple_rank_one;
    }

    @Override
    public final int getFirstLayoutRes() {
        return R.layout.item_simple_rank_two;
    }
}
