/*
 * Binds the singer ranking list from SongSummary items: each row shows the singer nickname, praise
 * count, avatar and a rank badge. The inflater, items, rankIcons, Glide manager and rankListener
 * come from BaseRankAdapter. onCreateViewHolder looks up the row views once and keeps them in
 * Holder, so onBindViewHolder only sets values.
 */
package com.obtalin.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.component.AvatarView;
import com.obtalin.model.SongSummary;

public class SingerRankAdapter extends BaseRankAdapter {

    public SingerRankAdapter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.rank_listview_item, parent, false);
        Holder holder = new Holder(view);
        holder.rankNum = (TextView) view.findViewById(R.id.rank_item_num);
        holder.nameText = (TextView) view.findViewById(R.id.rank_item_name);
        holder.audienceText = (TextView) view.findViewById(R.id.rank_item_audience);
        holder.avatar = (AvatarView) view.findViewById(R.id.rank_item_icon);
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Holder h = (Holder) holder;
        SongSummary user = (SongSummary) items.get(position);
        TextView nameText = h.nameText;
        TextView rankNum = h.rankNum;
        nameText.setText(user.singerNick);
        h.audienceText.setText(String.valueOf(user.praiseCount));

        AvatarView avatar = h.avatar;
        // The avatar gets the uid and nickname before loading, so it has both even while the image
        // is still loading.
        avatar.setUid(user.userId);
        avatar.setName(user.singerNick);
        // An empty headUrl falls back to loading the avatar by userId.
        if (TextUtils.isEmpty(user.headUrl)) {
            avatar.loadAvatar(getGlideManager(), user.userId);
        } else {
            avatar.loadAvatar(getGlideManager(), user.headUrl);
        }

        // The top three positions show a rankIcons background with no text. From the fourth row
        // on, the text is the 1-based rank on a transparent background, so position 4 reads "5".
        if (position < 3) {
            rankNum.setText("");
            rankNum.setBackgroundResource(rankIcons[position]);
        } else {
            rankNum.setText(String.valueOf(position + 1));
            rankNum.setBackgroundColor(Color.TRANSPARENT);
        }

        // With no rankListener set, rows get no click listener.
        if (rankListener != null)
            holder.itemView.setOnClickListener(new SingerRankClickListener(this, position));
    }

    public class Holder extends RecyclerView.ViewHolder {
        public TextView rankNum;
        public TextView nameText;
        public TextView audienceText;
        public AvatarView avatar;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}
