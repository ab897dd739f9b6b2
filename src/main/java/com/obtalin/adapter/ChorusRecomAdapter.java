/*
 * Displays a ranked list of chorus songs in a RecyclerView. onCreateViewHolder inflates each row
 * and stores its views in a Holder. onBindViewHolder then fills those views from the SongSummary
 * at that position in the inherited items list. The first three ranks show a medal image from
 * rankIcons and later ranks show their number. The info button and the row itself hand clicks to
 * listener objects that receive this adapter.
 */
package com.obtalin.adapter;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.component.AvatarView;
import com.obtalin.model.SongSummary;

public class ChorusRecomAdapter extends BaseRankAdapter {


    /**
     * The view fields are assigned by onCreateViewHolder after construction, not by the
     * constructor, so a Holder built any other way has null views.
     */
    public class Holder extends RecyclerView.ViewHolder{

        public TextView rankNum;

        public AvatarView avatar;

        public TextView songName;

        public TextView singTotal;

        public Button infoButton;

        public Holder(View itemView) {
            super(itemView);

        }
    }

    public Resources resources;
    public FragmentActivity activity;

    public ChorusRecomAdapter(FragmentActivity context) {
        super(context);

    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = inflater.inflate(R.layout.chorus_recom_item, viewGroup,false);
        Holder holder = new Holder(view);
        holder.rankNum = (TextView) view.findViewById(R.id.rank_item_num);

        holder.songName = (TextView)view.findViewById(R.id.tv_songName);
        holder.singTotal = (TextView) view.findViewById(R.id.tv_sing_total);

        holder.avatar = (AvatarView) view.findViewById(R.id.rank_item_icon);

        holder.infoButton = (Button) view.findViewById(R.id.chorus_info_btn);

        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder1, int pos) {
        Holder holder = (Holder)holder1;
        SongSummary song = (SongSummary)items.get(pos);

        holder.songName.setText(song.songName);

        // resources must be assigned before any row is bound; chorusCount is passed as the format
        // argument of the string resource.
        holder.singTotal.setText(resources.getString(R.string.num_people_chorus_with_it, song.chorusCount));

        AvatarView avatar = holder.avatar;
        avatar.setUid(song.userId);
        avatar.setName(song.singerNick);
        // Without a head URL the avatar is loaded from the user id instead.
        if(TextUtils.isEmpty(song.headUrl)) {
            avatar.loadAvatar(this.getGlideManager(), song.userId);
        } else {
            avatar.loadAvatar(this.getGlideManager(), song.headUrl);
        }



        // Both branches reset text and background because holders are recycled; otherwise a reused
        // row could keep an old medal or number. Example: pos 0 to 2 show rankIcons[0] to
        // rankIcons[2] with empty text, and pos 3 shows "4" on a transparent background.
        if(pos < 3) {
            holder.rankNum.setText("");
            holder.rankNum.setBackgroundResource(rankIcons[pos]);
        } else {
            holder.rankNum.setText(String.valueOf(pos+1));
            holder.rankNum.setBackgroundColor(Color.TRANSPARENT);
        }

        holder.infoButton.setOnClickListener(new ChorusSongInfoClickListener(this,song));

        // The row listener captures the position at bind time and is only installed while
        // rankListener is set.
        if (rankListener != null) {
            holder.itemView.setOnClickListener(new ChorusItemClickListener(this, pos));
        }
    }

}
