/*
 * RecyclerView counterpart of the ListView search adapter. It uses the same row layout, the same
 * red keyword highlight and the same follow button, but builds rows through EasyBothAdapter hooks
 * and binds them in ItemHolder.bind. There is no pluggable button behaviour: the button is always
 * a follow button based on InviteInfo.isFan, hidden on the current user's own row. bind reads
 * inviteInfos, keyword, resources and activity directly, so they must be set before rows are
 * bound.
 */
package com.obtalin.adapter;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obtalin.R;
import com.obtalin.activity.SearchNewActivity;
import com.obtalin.component.AvatarView;
import com.obtalin.im.model.InviteInfo;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.util.BaseHolder;

import java.util.ArrayList;

public class SearchUserAdapter2 extends EasyBothAdapter {
    /**
     * Raw list of InviteInfo elements. bind casts each element, and null counts as no rows.
     */
    public ArrayList inviteInfos;
    /**
     * Search text, compared with the lower-cased nickname and as-is with the id text, so it must
     * be lower case to match names.
     */
    public String keyword;
    public Resources resources;
    /**
     * Owner of the Glide avatar requests, which ties those loads to this activity's lifecycle.
     */
    public SearchNewActivity activity;

    // Not usable; always throws.
    public SearchUserAdapter2() {
        super((Fragment) null);
        throw null;
    }

    public SearchUserAdapter2(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public final int getDataCount() {
        return inviteInfos == null ? 0 : inviteInfos.size();
    }

    @Override
    public final void bindItemViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((BaseHolder) holder).bind(position);
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent to get proper layout params, but not attached, because the
        // recycler attaches it.
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.add_user_item, parent, false));
    }

    public class ItemHolder extends BaseHolder {
        public final AvatarView avatar;
        public final TextView tvName;
        public final TextView tvId;
        public final TextView tvAccept;

        public ItemHolder(View itemView) {
            super(itemView);
            this.avatar = itemView.findViewById(R.id.icon);
            this.tvName = itemView.findViewById(R.id.name);
            this.tvId = itemView.findViewById(R.id.id);
            this.tvAccept = itemView.findViewById(R.id.accept);
        }

        @Override
        public final void bind(int position) {
            Resources resources = SearchUserAdapter2.this.resources;
            final InviteInfo info = (InviteInfo) inviteInfos.get(position);
            // A null entry skips binding and leaves the recycled row's views as they were.
            if (info == null)
                return;

            if (info.nickname != null && SearchUserAdapter2.this.keyword != null) {
                if (!info.selected) {
                    // For example, nickname "AnnaLee" with keyword "lee" gives "annalee" with
                    // index 4, so characters 4 to 7 of "AnnaLee" ("Lee") turn red.
                    int index = info.nickname.toLowerCase().indexOf(SearchUserAdapter2.this.keyword);
                    if (index >= 0) {
                        SpannableStringBuilder builder = new SpannableStringBuilder(info.nickname);
                        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                        builder.setSpan(redSpan, index, index + SearchUserAdapter2.this.keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvName.setText(builder);
                    } else {
                        tvName.setText(info.nickname);
                    }
                } else {
                    tvName.setText(info.nickname);
                }
            }
            // Selected entries are highlighted in the formatted id string rather than the name,
            // and the name is then shown plain.
            if (info.selected) {
                String id = resources.getString(R.string.rc_id, info.uid);
                int index = id.indexOf(SearchUserAdapter2.this.keyword);
                if (index >= 0) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(id);
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                    builder.setSpan(redSpan, index, index + SearchUserAdapter2.this.keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvId.setText(builder);
                } else {
                    tvId.setText(id);
                }
            } else {
                String id = resources.getString(R.string.rc_id, info.uid);
                tvId.setText(id);
            }
            Glide.with(activity)
                    .load(info.headUrl)
                    .placeholder(R.drawable.default_avatar)
                    .into(avatar);
            avatar.setUid(info.uid);
            avatar.setName(info.nickname);
            // Visibility is set in both directions on every bind, so a row recycled from the
            // user's own entry does not keep the button hidden.
            if (info.uid == UserInfoManager.getInstance().myUid) {
                tvAccept.setVisibility(View.GONE);
            } else {
                tvAccept.setVisibility(View.VISIBLE);
            }
            // Only the follow state sets a listener; the followed branch clears any earlier
            // listener, so a recycled row does not follow on click.
            if (!info.isFan) {
                tvAccept.setText(R.string.attention);
                tvAccept.setBackgroundResource(R.drawable.button_blue_bg);
                tvAccept.setTextColor(resources.getColor(R.color.defined_blue));
                tvAccept.setOnClickListener(new ItemAttentionClickListener(info));
            } else {
                tvAccept.setText(R.string.focused);
                tvAccept.setBackgroundColor(Color.TRANSPARENT);
                tvAccept.setTextColor(resources.getColor(R.color.defined_light_black));
                tvAccept.setOnClickListener(null);
            }
        }
    }
}
