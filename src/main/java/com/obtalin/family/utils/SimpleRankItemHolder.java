/*
 * Binds one ranking row from an IRankInfo, showing its name, avatar and formatted total with the
 * rank number hidden. The item is chosen from the adapter's logical type for the position, and
 * subclasses add their own fields through onBindExtra, which bind calls last.
 */
package com.obtalin.family.utils;

import android.view.View;
import android.widget.FrameLayout;

import com.obtalin.component.AvatarView;
import com.obtalin.family.adapter.BaseRankAdapter;
import com.obtalin.family.model.IRankInfo;

import com.obtalin.util.Util;

public class SimpleRankItemHolder extends BaseRankAdapter.ItemRankHolder<IRankInfo> {
    /**
     * Passes null for both base constructor arguments; bind returns early while the inherited
     * adapter is null.
     */
    protected SimpleRankItemHolder() {
        super(null, null);
    }

    public AvatarView avatarView;

    @Override
    public void bind(int position) {
        super.bind(position);
        if(adapter == null)
            return;
        IRankInfo item = null;
        // Logical types 0 and 1 always read items 0 and 1 whatever the position; any other type
        // reads the item at the position itself.
        switch (adapter.getLogicalType(position)){
            case 0:
                item = adapter.getItem(0);
                break;
            case 1:
                item = adapter.getItem(1);
                break;
            default:
                item = adapter.getItem(position);
                break;
        }
        // A null item leaves the row exactly as it was.
        if(item == null)
            return;
        numberView.setVisibility(View.GONE);
        nameView.setText(item.getName());
        // The first bind creates an avatar that fills the container and adds it; later binds reuse
        // child 0 of the container, so this avatar must stay the container's first child.
        if(avatarView == null) {
            avatarView = new AvatarView(getContext());
            avatarView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            avatarContainer.addView(avatarView);
        }else{
            avatarView = (AvatarView) avatarContainer.getChildAt(0);
        }
        avatarView.loadAvatar(item.getAvatar());
        totalView.setText(Util.formatCount(item.getTotal(), ""));
        onBindExtra(position, item);
    }

    /**
     * Empty hook for subclasses, called after the shared fields are set, with the same item that
     * bind chose.
     */
    protected void onBindExtra(int position, IRankInfo item){

    }
}
