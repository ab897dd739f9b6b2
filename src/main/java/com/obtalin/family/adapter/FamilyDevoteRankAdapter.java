/*
 * Shows a contribution ranking, with one row per entry in items. Rows 0 to 2 show a medal drawable
 * instead of text, and later rows show their one-based rank. Each row also shows the nickname, a
 * level icon when one exists, the formatted contribution and the avatar.
 */
package com.obtalin.family.adapter;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.adapter.EasyBothAdapter;
import com.obtalin.component.AvatarView;
import com.obtalin.component.DrawableCenterTextView;
import com.obtalin.family.model.FamilyContributeInfo;
import com.obtalin.family.utils.LevelHelper;
import com.obtalin.util.BaseHolder;
import com.obtalin.util.Util;

import java.util.ArrayList;

public class FamilyDevoteRankAdapter extends EasyBothAdapter {
    /**
     * Raw list cast to FamilyContributeInfo on bind; null counts as zero rows.
     */
    public ArrayList items;

    @Override
    public final RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_family_devote_rank, null));
    }

    @Override
    public final int getDataCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public final void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ItemHolder) holder).bind(position);
    }

    public FamilyDevoteRankAdapter(FragmentActivity activity) {
        super(activity);
    }

    public class ItemHolder extends BaseHolder implements View.OnClickListener {
        public final DrawableCenterTextView rankView;
        public final AvatarView avatar;
        public final TextView nameView;
        public final ImageView contentIcon;
        public final TextView countView;
        /**
         * Holds the three medal drawables keyed by positions 0 to 2, loaded once per holder.
         */
        public final SparseArray<Drawable> rankDrawables;

        public ItemHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            contentIcon = itemView.findViewById(R.id.tv_content);
            countView = itemView.findViewById(R.id.tv_count);
            nameView = itemView.findViewById(R.id.tv_name);
            rankView = itemView.findViewById(R.id.tv_rank);
            // Inflated without a parent, so the holder sets full-width, wrap-content params
            // itself.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            rankDrawables = new SparseArray<>();
            rankDrawables.put(0, getRankDrawable(R.drawable.rank_1));
            rankDrawables.put(1, getRankDrawable(R.drawable.rank_2));
            rankDrawables.put(2, getRankDrawable(R.drawable.rank_3));
        }

        @Override
        public final void bind(int position) {
            FamilyContributeInfo member = items == null ? null : (FamilyContributeInfo) items.get(position);
            if (member != null) {
                // Example: position 1 clears the text and shows the second medal, while position 4
                // removes any drawable and shows 5. Both branches clear the other form because
                // holders are reused across positions.
                if (position < 3) {
                    rankView.setText("");
                    rankView.setCompoundDrawables(rankDrawables.get(position), null, null, null);
                } else {
                    rankView.setCompoundDrawables(null, null, null, null);
                    rankView.setText(String.valueOf(position + 1));
                }
                nameView.setText(member.nickname);
                // Only a positive resource id is applied; otherwise the icon view is left as it
                // was.
                int resId = LevelHelper.getCharmLevelResId(member.level);
                if (resId > 0) {
                    contentIcon.setImageResource(resId);
                }
                // Formats the contribution through Util.formatCount with an empty string as the
                // second argument.
                String strCharm = Util.formatCount(member.contribute, "");
                countView.setText(strCharm);
                avatar.loadAvatar(getGlideManager(), member.uid);
            }

        }

        public final Drawable getRankDrawable(int resId) {
            Drawable drawable = ResourcesCompat.getDrawable(getContext().getResources(), resId, null);
            // Bounds are needed because setCompoundDrawables draws with the bounds as given; the
            // intrinsic size keeps the medal at its natural dimensions.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }

        @Override
        public final void onClick(View v) {
        }
    }
}
