/*
 * Variant of the attention adapter for a fans list. Users with fanType 3 keep the parent's click
 * handling but show the friend icon. All other users show an add-focus icon and get a follow
 * click.
 */
package com.obtalin.adapter;

import android.view.View;
import android.widget.ImageView;

import com.obtalin.R;
import com.obtalin.activity.BaseRefreshActivity;
import com.obtalin.model.UserInfo;

public class FansAdapter extends AttentionAdapter {

    public FansAdapter() {
        super(null);
        throw null;
    }

    public FansAdapter(BaseRefreshActivity activity) {
        super(activity);
    }

    @Override
    public final void bindAttentionClick(int position, UserInfo user, ImageView attentionView) {
        // Forced visible because a recycled view may have been hidden earlier.
        if (attentionView.getVisibility() != View.VISIBLE) {
            attentionView.setVisibility(View.VISIBLE);
        }
        if (user.fanType == 3) {
            super.bindAttentionClick(position, user, attentionView);
            attentionView.setImageResource(R.drawable.card_icon_friend);
        } else {
            attentionView.setImageResource(R.drawable.add_focus_icon);
            attentionView.setOnClickListener(new FollowClickListener(user));
        }
    }
}
