/*
 * Lists pending applications with agree and reject buttons. Each row stores its position in the
 * button tags during bind. onClick reads the tag back, looks up the entry in the activity's
 * adapter list and calls the activity's reviewApply with the entry id and a decision flag. Clicks
 * act only when the activity field is set and its applyType is 0.
 */
package com.obtalin.family.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.adapter.EasyBothAdapter;
import com.obtalin.component.AvatarView;
import com.obtalin.family.activity.FamilyApplyActivity;
import com.obtalin.family.model.IFamilyApplyInfo;
import com.obtalin.util.BaseHolder;

import java.util.ArrayList;

public class FamilyApplyAdapter extends EasyBothAdapter {
    /**
     * Null by default; while it is null, both buttons do nothing.
     */
    public FamilyApplyActivity activity;
    /**
     * Raw list whose entries are cast to IFamilyApplyInfo on bind and on click.
     */
    public ArrayList items;

    @Override
    public final RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent; the holder then gives itself full-width, wrap-content params.
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_family_apply, null));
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
        ((ItemHolder)holder).bind(position);
    }

    public FamilyApplyAdapter(FragmentActivity activity) {
        super(activity);
    }

    public class ItemHolder extends BaseHolder implements View.OnClickListener {
        public final AvatarView avatar;
        public final TextView nameView;
        public final TextView levelView;
        public final Button agreeButton;
        public final Button rejectButton;
        public ItemHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            avatar = itemView.findViewById(R.id.avatar);
            nameView = itemView.findViewById(R.id.tv_name);
            levelView = itemView.findViewById(R.id.tv_level);
            agreeButton = itemView.findViewById(R.id.btn_agreed);
            // The holder handles both buttons itself and tells them apart by view id in onClick.
            agreeButton.setOnClickListener(this);
            rejectButton = itemView.findViewById(R.id.btn_reject);
            rejectButton.setOnClickListener(this);
        }

        @Override
        public final void bind(int position) {
            IFamilyApplyInfo memberInfo = items == null ? null : (IFamilyApplyInfo) items.get(position);
            if (memberInfo != null) {
                nameView.setText(memberInfo.getName());
                String content = null;
                if (TextUtils.isEmpty(content)) {
                    levelView.setVisibility(View.GONE);
                } else {
                    levelView.setText(content);
                    levelView.setVisibility(View.VISIBLE);
                }
                // The avatar is requested only for uids above zero.
                if (memberInfo.getUid() > 0) {
                    avatar.loadAvatar(getGlideManager(), memberInfo.getUid());
                }
            }
            // Tags are set even when no entry is found, so every bound row's buttons carry a tag
            // for onClick to parse.
            rejectButton.setTag(position);
            agreeButton.setTag(position);
        }

        @Override
        public final void onClick(View v) {
            if (v.getId() == R.id.btn_reject) {
                // The tag is the Integer stored in bind; toString and parseInt turn it back into
                // the position.
                int pos = Integer.parseInt(v.getTag().toString());
                // Reject passes 0 to reviewApply and agree passes 1.
                if (activity != null && activity.applyType == 0) {
                    // The list is read through the activity's adapter, so the tagged position must
                    // index that list.
                    ArrayList items = activity.adapter.items;
                    IFamilyApplyInfo info = items == null ? null : (IFamilyApplyInfo) items.get(pos);
                    if (info != null) {
                        activity.reviewApply(info.getId(), 0);
                    }
                }
            } else if (v.getId() == R.id.btn_agreed) {
                int pos = Integer.parseInt(v.getTag().toString());
                if (activity != null && activity.applyType == 0) {
                    ArrayList items = activity.adapter.items;
                    IFamilyApplyInfo info = items == null ? null : (IFamilyApplyInfo) items.get(pos);
                    if (info != null) {
                        activity.reviewApply(info.getId(), 1);
                    }
                }
            }
        }
    }

    public interface OnItemApplyClickListener {
    }
}
