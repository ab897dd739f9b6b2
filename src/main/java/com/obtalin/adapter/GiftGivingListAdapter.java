/*
 * Shows a gift-giver ranking in which the first three entries of the list fill fixed slots in a
 * header and the rest appear as list rows ranked from 4. The constructor builds the header from
 * the list as it stands then and hands it to the base adapter through headerView. getDataCount and
 * RankHolder.bind then shift every row position by three to index the same list.
 */
package com.obtalin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.component.AvatarView;
import com.obtalin.model.gson.GiftPeopleInfo;
import com.obtalin.util.BaseHolder;
import com.obtalin.util.Util;

import java.lang.reflect.Field;
import java.util.List;

public class GiftGivingListAdapter extends EasyBothAdapter {
    /**
     * Givers in rank order; a null list is treated as empty wherever it is read.
     */
    public final List<GiftPeopleInfo> giftList;
    public final View headView;

    public GiftGivingListAdapter(FragmentActivity context, List<GiftPeopleInfo> giftList) {
        super(context);
        this.giftList = giftList;
        headView = LayoutInflater.from(context).inflate(R.layout.item_gift_giving_list_head, null);
        // The header is inflated without a parent, so it is given explicit full-width, wrap-height
        // parameters.
        headView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerView = headView;
        fillHeadViews(headView);
    }

    @Override
    public final RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new RankHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_giving_list, null));
    }

    /**
     * Fills slots 1 to 3 from list indices 0 to 2, or fewer: two givers fill slots 1 and 2 and
     * leave slot 3 untouched.
     */
    public final void fillHeadViews(View headView) {
        int count = giftList == null ? 0 : giftList.size();
        if (count < 3) {
            for (int i = 0; i < count; i++) {
                GiftPeopleInfo giftInfo = giftList == null ? null : giftList.get(i);
                fillHeadItem(headView, giftInfo, i + 1);
            }
        } else {
            for (int i = 0; i < 3; i++) {
                GiftPeopleInfo giftInfo = giftList == null ? null : giftList.get(i);
                fillHeadItem(headView, giftInfo, i + 1);
            }
        }
    }

    /**
     * Builds resource names such as ll_head_2 and ll_content_2 and reads the matching static field
     * of R.id by reflection; getInt ignores its argument for a static field. Child 1 of the head
     * layout is the avatar, and children 0 and 1 of the content layout are the name and the
     * formatted cost.
     */
    public final void fillHeadItem(View headView, GiftPeopleInfo giftInfo, int position) {
        if (headView == null || giftInfo == null) {
            return;
        }

        String idname = "ll_head_" + position;
        int id = 0;
        try {
            Field f = R.id.class.getDeclaredField(idname);
            id = f.getInt(idname);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LinearLayout ll_head = (LinearLayout) headView.findViewById(id);
        ll_head.setVisibility(View.VISIBLE);
        AvatarView avatar = (AvatarView) ll_head.getChildAt(1);
        avatar.loadAvatar(this.getGlideManager(), giftInfo.uid);

        String id_name = "ll_content_" + position;
        int id2 = 0;
        try {
            Field f = R.id.class.getDeclaredField(id_name);
            id2 = f.getInt(id_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LinearLayout ll_content = (LinearLayout) headView.findViewById(id2);
        ll_content.setVisibility(View.VISIBLE);
        ((TextView) ll_content.getChildAt(0)).setText(giftInfo.name);
        ((TextView) ll_content.getChildAt(1)).setText(Util.formatCount(giftInfo.cost, ""));
    }

    /**
     * Only entries after the first three become rows: five givers give 2 rows, and zero to three
     * givers give none.
     */
    @Override
    public final int getDataCount() {
        int count = giftList == null ? 0 : giftList.size();
        if (count < 3) {
            return 0;
        }
        return count - 3;
    }

    @Override
    public final void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseHolder) holder).bind(position);
    }

    public final class RankHolder extends BaseHolder {
        public final TextView rankText;
        public final AvatarView avatar;
        public final TextView nameText;
        public final TextView goodText;

        public RankHolder(View itemView) {
            super(itemView);
            rankText = itemView.findViewById(R.id.tv_rank_number);
            avatar = itemView.findViewById(R.id.img_avatar);
            nameText = itemView.findViewById(R.id.tv_name);
            goodText = itemView.findViewById(R.id.tv_good_total);
        }

        /**
         * Row p shows list index p + 3 as rank p + 4, because ranks 1 to 3 sit in the header. With
         * five givers, row 0 shows index 3 as rank 4, and row 1 shows index 4 as rank 5 and gets
         * the bottom background.
         */
        @Override
        public final void bind(int position) {
            if (position == (getDataCount() - 1)) {
                itemView.setBackgroundResource(R.drawable.item_gift_giving_list_bottom_bg);
            } else {
                itemView.setBackgroundResource(R.drawable.item_gift_giving_list_middle_bg);
            }

            int newPos = position + 3;
            rankText.setText(String.valueOf(position + 4));
            GiftPeopleInfo giftInfo = giftList == null ? null : giftList.get(newPos);
            if (giftInfo != null) {
                nameText.setText(giftInfo.name);
                String text = Util.formatCount(giftInfo.cost, "");
                goodText.setText(text);
                avatar.loadAvatar(getGlideManager(), giftInfo.uid);
            }
        }

    }

}
