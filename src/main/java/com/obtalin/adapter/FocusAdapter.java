/*
 * Adapts the follow-list adapter for followed users: each row shows an icon for whether that
 * user's posts are visible, and the follow icon reflects the relationship type.
 */
package com.obtalin.adapter;

import android.view.View;
import android.widget.ImageView;

import com.obtalin.R;
import com.obtalin.activity.BaseRefreshActivity;
import com.obtalin.model.UserInfo;

public class FocusAdapter extends AttentionAdapter {
    @Override
    public final void bindExtra(Holder holder, UserInfo userInfo) {
        ImageView dymicImgView = holder.dynamicIcon;
        dymicImgView.setVisibility(View.VISIBLE);

        // The icon shows the current seeDynamic value, and taps go to DynamicShowToggleListener
        // with the same user record.
        if (userInfo.seeDynamic) {
            dymicImgView.setImageResource(R.drawable.friend_circle_visible);
        } else {
            dymicImgView.setImageResource(R.drawable.friend_circle_invisible);
        }
        dymicImgView.setOnClickListener(new DynamicShowToggleListener(userInfo));
    }

    @Override
    public final void bindAttentionClick(int position, UserInfo userInfo, ImageView attentionImgView) {
        if (attentionImgView.getVisibility() != View.VISIBLE) {
            attentionImgView.setVisibility(View.VISIBLE);
        }

        // Type 3 shows the friend icon and type 1 the followed icon, each set after the base
        // binding so it replaces any icon the base sets. Any other type shows add-follow and binds
        // the follow listener instead of the base handler.
        if (userInfo.fanType == 3) {
            super.bindAttentionClick(position, userInfo, attentionImgView);
            attentionImgView.setImageResource(R.drawable.card_icon_friend);
        } else if (userInfo.fanType == 1) {
            super.bindAttentionClick(position, userInfo, attentionImgView);
            attentionImgView.setImageResource(R.drawable.card_icon_attention);
        } else {
            attentionImgView.setImageResource(R.drawable.add_focus_icon);
            attentionImgView.setOnClickListener(new FocusFollowClickListener(userInfo));
        }
    }

    public FocusAdapter(BaseRefreshActivity activity) {
        super(activity);
    }

    public FocusAdapter() {
        super(null);
        throw null;
    }
}
