/*
 * Feeds a ListView of user search results, with each row showing an avatar, a nickname, an id text
 * and one action button. getView reuses row views through a SearchUserViewHolder kept in the
 * view's tag. It marks the first match of keyword in red, in the nickname or, for selected
 * entries, in the id text, and loads the avatar with Glide. The button follows a pluggable
 * ButtonBinder, or, when none is set, acts as a follow button driven by InviteInfo.isFan. getView
 * reads the public fields directly, so they must be set before the list is shown.
 */
package com.obtalin.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obtalin.R;
import com.obtalin.component.AvatarView;
import com.obtalin.im.model.InviteInfo;
import com.obtalin.manager.UserInfoManager;

import java.util.List;

public class SearchUserAdapter extends BaseAdapter {
    public Context context;
    public Resources resources;
    public LayoutInflater inflater;
    public List<InviteInfo> inviteInfos;
    /**
     * Compared with the lower-cased nickname but as-is with the id text, so it must already be
     * lower case to match names. Its length sets where the red span ends.
     */
    public String keyword;
    /**
     * When set, this replaces the built-in follow button with accept or pending behaviour chosen
     * per uid.
     */
    public ButtonBinder buttonBinder;

    // Not usable; always throws.
    public SearchUserAdapter() {
        super();
        throw null;
    }

    public SearchUserAdapter(int i) {}

    @Override
    public final int getCount() {
        return inviteInfos.size();
    }

    @Override
    public final Object getItem(int position) {
        return inviteInfos.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        SearchUserViewHolder viewHolder = null;
        // A new row is inflated once and gets a holder in its tag. A recycled convertView returns
        // that holder, which avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.add_user_item, parent, false);
            viewHolder = new SearchUserViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SearchUserViewHolder) convertView.getTag();
        }

        final InviteInfo info = inviteInfos.get(position);
        // A null entry returns the row without rebinding any of its views.
        if (info == null) {
            return convertView;
        }

        if (info.nickname != null && keyword != null) {
            if (!info.selected) {
                // For example, nickname "BobSmith" with keyword "smith" lower-cases to "bobsmith"
                // with index 3, so characters 3 to 8 of "BobSmith" ("Smith") turn red.
                int index = info.nickname.toLowerCase().indexOf(keyword);
                if (index >= 0) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(info.nickname);
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                    builder.setSpan(redSpan, index, index + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewHolder.tvName.setText(builder);
                } else {
                    viewHolder.tvName.setText(info.nickname);
                }
            } else {
                viewHolder.tvName.setText(info.nickname);
            }
        }
        // Selected entries are highlighted inside the formatted id string instead of the name. The
        // search covers that whole string, not only the uid.
        if (info.selected) {
            String id = resources.getString(R.string.rc_id, info.uid);
            int index = id.indexOf(keyword);
            if (index >= 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder(id);
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                builder.setSpan(redSpan, index, index + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.tvId.setText(builder);
            } else {
                viewHolder.tvId.setText(id);
            }
        } else {
            String id = resources.getString(R.string.rc_id, info.uid);
            viewHolder.tvId.setText(id);
        }
        Glide.with(context)
                .load(info.headUrl)
                .placeholder(R.drawable.default_avatar)
                .into(viewHolder.avatar);
        viewHolder.avatar.setUid(info.uid);
        viewHolder.avatar.setName(info.nickname);
        if (buttonBinder != null) {
            // isAcceptable chooses per uid between an active accept button and a passive pending
            // label.
            if (buttonBinder.isAcceptable(info.uid)) {
                viewHolder.tvAccept.setText(buttonBinder.getAcceptText());
                viewHolder.tvAccept.setBackgroundResource(R.drawable.button_blue_bg);
                viewHolder.tvAccept.setTextColor(resources.getColor(R.color.defined_blue));
                // Calls onAccept and then refreshes the whole list, so isAcceptable is asked again
                // and the row can switch to its pending look.
                viewHolder.tvAccept.setOnClickListener((v) -> {
                    buttonBinder.onAccept(info.uid);
                    SearchUserAdapter.this.notifyDataSetChanged();
                });
            } else {
                // The listener is cleared so a recycled row that was acceptable does not keep
                // calling onAccept.
                viewHolder.tvAccept.setOnClickListener(null);
                viewHolder.tvAccept.setText(buttonBinder.getPendingText());
                viewHolder.tvAccept.setBackgroundColor(Color.TRANSPARENT);
                viewHolder.tvAccept.setTextColor(resources.getColor(R.color.defined_light_black));
            }
        } else {
            // The user's own row hides the button and every other row shows it, which resets
            // visibility left over from recycling. Only this path without a binder touches
            // visibility.
            if (info.uid == UserInfoManager.getInstance().myUid) {
                viewHolder.tvAccept.setVisibility(View.GONE);
            } else {
                viewHolder.tvAccept.setVisibility(View.VISIBLE);
            }
            // A user who is not yet a fan gets a follow button whose listener adds focus for that
            // uid. No list refresh happens here.
            if (!info.isFan) {
                viewHolder.tvAccept.setText(R.string.attention);
                viewHolder.tvAccept.setBackgroundResource(R.drawable.button_blue_bg);
                viewHolder.tvAccept.setTextColor(resources.getColor(R.color.defined_blue));
                viewHolder.tvAccept.setOnClickListener(new AttentionClickListener(info));
            } else {
                viewHolder.tvAccept.setOnClickListener(null);
                viewHolder.tvAccept.setText(R.string.focused);
                viewHolder.tvAccept.setBackgroundColor(Color.TRANSPARENT);
                viewHolder.tvAccept.setTextColor(resources.getColor(R.color.defined_light_black));
            }
        }
        return convertView;
    }


    /**
     * Supplies the button texts and the per-uid decision and action when buttonBinder is set.
     * isAcceptable is called on every bind of a row.
     */
    public interface ButtonBinder {
        String getAcceptText();

        String getPendingText();

        boolean isAcceptable(int uid);

        void onAccept(int uid);
    }

    /**
     * Caches a row's child views and is stored in the row's tag by getView.
     */
    public final class SearchUserViewHolder {
        public final AvatarView avatar;
        public final TextView tvName;
        public final TextView tvId;
        public final TextView tvAccept;
        public final View rootView;

        public SearchUserViewHolder(View rootView) {
            this.avatar = rootView.findViewById(R.id.icon);
            this.tvName = rootView.findViewById(R.id.name);
            this.tvId = rootView.findViewById(R.id.id);
            this.tvAccept = rootView.findViewById(R.id.accept);
            this.rootView = rootView;
        }
    }
}
