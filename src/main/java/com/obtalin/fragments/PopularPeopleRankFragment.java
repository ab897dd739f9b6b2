/*
 * Shows a ranking of popular people, built on RankFragment. onLoadStart and loadRanks do nothing,
 * so the rows arrive only through updateRankList. That method creates the adapter on first use and
 * switches the loading layout between the list, empty and failure views. Each PopularPeopleHolder
 * shows a nickname, a formatted popularity count with a hot icon, and an avatar loaded with Glide.
 * onDestroyView drops the adapter, so the next update builds a new one for the recreated
 * RecyclerView.
 */
package com.obtalin.fragments;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.obtalin.R;
import com.obtalin.component.AvatarView;
import com.obtalin.family.activity.RankFragment;
import com.obtalin.family.adapter.BaseRankAdapter;
import com.obtalin.family.views.TipContentView;
import com.obtalin.model.PopularPeople;
import com.obtalin.util.BaseHolder;
import com.obtalin.util.Util;

import java.util.ArrayList;
import java.util.List;

import app.family.listeners.FamilyRankItemAdapter;

public class PopularPeopleRankFragment extends RankFragment<PopularPeople> {

    @Override
    public final void onLoadStart() {
    }

    @Override
    public final BaseHolder createHolder(ViewGroup parent, int viewType, int layoutRes) {
        // Inflating with a null parent means the layout params declared on the item root are not
        // applied.
        return new PopularPeopleHolder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, null), rankAdapter);
    }    

    @Override
    public final void loadRanks() {

    }
     

    @Override
    public final void showEmptyTip() {
        ((TipContentView) loadingLayout.getEmptyView()).showMessage(getString(R.string.tip_no_people_on_rank));
    }


    /**
     * A failed load shows the failure view whatever the list holds, while a successful null list
     * is treated as empty.
     */
    public final void updateRankList(List dataList, boolean success) {
        if (success) {
            if (dataList == null) {
                dataList = new ArrayList();
            }
            if (rankAdapter == null) {
                // The fragment is passed twice, once for each of the adapter's two constructor
                // arguments.
                rankAdapter = new FamilyRankItemAdapter(this, this);
                recyclerView.setAdapter(rankAdapter);
            }
            // The list is assigned directly to the adapter rather than copied.
            rankAdapter.items = dataList;
            rankAdapter.notifyDataSetChanged();
            // An empty successful result shows the empty view, whose tip text comes from
            // showEmptyTip.
            if (rankAdapter != null && rankAdapter.getItemCount() != 0){
                if (loadingLayout != null) {
                    loadingLayout.showTargetView();
                }
            } else {
                if (loadingLayout != null) {
                    loadingLayout.showEmptyView();
                }
            }
        } else {
            if (loadingLayout != null) {
                loadingLayout.showFailureView();
            }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Without this reset the next updateRankList would keep an adapter that is still attached
        // to the destroyed RecyclerView.
        rankAdapter = null;
    }

    public final class PopularPeopleHolder extends BaseRankAdapter.ItemRankHolder<PopularPeople> {
        public AvatarView avatarView;
        public PopularPeopleHolder(View v, FamilyRankItemAdapter adapter) {
            super(v, (BaseRankAdapter<PopularPeople>) (BaseRankAdapter) adapter);
            // setCompoundDrawables draws using the drawable's bounds, so they are set to its
            // intrinsic size first.
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.ico_family_small_hot); 
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            totalView.setCompoundDrawables(drawable, null, null, null);
        }


        @Override
        public final void bind(int position) {
            super.bind(position);
            // contentView stays visible when the adapter or item is missing, and is hidden once an
            // item is bound.
            contentView.setVisibility(View.VISIBLE);
            if (adapter == null) {
                return;
            }
            PopularPeople item = null;
            // Logical types 0 and 1 always bind items 0 and 1, whatever the position; for example,
            // a row of type 1 at position 4 shows item 1. All other types bind the item at the
            // row's own position.
            switch (adapter.getLogicalType(position)) {
                case 0: {
                    item = adapter.getItem(0);
                    break;
                }
                case 1: {
                    item = adapter.getItem(1);
                    break;
                }
                default: {
                    item = adapter.getItem(position);
                    break;
                }
            }
            if(item == null){
                return;
            }
            nameView.setText(item.nickname);
            contentView.setVisibility(View.GONE);
            // The count is formatted with an empty suffix.
            String popularity = Util.formatCount(item.popularity, "");
            totalView.setText(popularity);
            // The avatar view is created once per holder and added to avatarContainer; on later
            // binds it is read back as the container's first child.
            if (avatarView == null) {
                avatarView = new AvatarView(getContext());
                avatarView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                avatarContainer.addView(avatarView);
            } else {
                avatarView = (AvatarView)avatarContainer.getChildAt(0);
            }
            Glide.with(PopularPeopleRankFragment.this).load(item.head).placeholder(
                                            R.drawable.default_avatar).error(R.drawable.default_avatar).dontAnimate().into(
                                            avatarView);
            // The bound item is stored on the avatar view under the tv_name id key.
            avatarView.setTag(R.id.tv_name, item);
            avatarView.setUid(item.uid);
            avatarView.setName(item.nickname);
        }
    }
}
