/*
 * Adapts the rooms list to room cards by implementing the createItemViewHolder, getDataCount and
 * bindItemViewHolder hooks of EasyBothAdapter. setRooms replaces the list, hands the same list
 * reference to KtvDataManager and refreshes the whole view. Each ItemHolder fills in a room's
 * cover, name, owner, id, occupancy and the envelope, vote and lock badges, loading images through
 * the holder's Glide manager.
 */
package com.obtalin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.ktv.KtvDataManager;
import com.obtalin.ktv.beans.KtvRoomInfo;
import com.obtalin.util.BaseHolder;
import com.obtalin.util.Util;

import java.util.List;

public class KtvRoomListAdapter extends EasyBothAdapter {

    public List<KtvRoomInfo> rooms;

    public KtvRoomListAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public final RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root's XML layout params are not applied.
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ktv_room_info, null));
    }

    public final void setRooms(List<KtvRoomInfo> rooms) {
        this.rooms = rooms;
        // The manager holds the same list object, not a copy, so later changes to that list are
        // visible in both places.
        KtvDataManager.instance.roomList = rooms;//房间列表
        notifyDataSetChanged();
    }

    @Override
    public final int getDataCount() {
        // A null list counts as zero rows.
        return rooms == null ? 0 : rooms.size();
    }

    @Override
    public final void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseHolder) holder).bind(position);
    }

    public class ItemHolder extends BaseHolder {

        public final ImageView coverImage;
        public final TextView roomIdText;
        public final TextView roomNameText;
        public final TextView ownerText;
        public final TextView peopleCountText;
        public final ImageView ownerImage;
        public final ImageView voteImage;
        public final ImageView lockImage;

        public ItemHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.roomCover);
            roomIdText = itemView.findViewById(R.id.roomId);
            roomNameText = itemView.findViewById(R.id.roomName);
            ownerText = itemView.findViewById(R.id.roomOwner);
            peopleCountText = itemView.findViewById(R.id.peopleCount);
            ownerImage = itemView.findViewById(R.id.img_owner);
            voteImage = itemView.findViewById(R.id.img_vote);
            lockImage = itemView.findViewById(R.id.lock_iv);
            Util.dpToPxContext(itemView.getContext(), 10.0F);
        }

        @Override
        public final void bind(int position) {
            // Reads rooms directly with no bounds or null check, relying on getDataCount having
            // reported a size that covers this position.
            KtvRoomInfo room = KtvRoomListAdapter.this.rooms.get(position);
            itemView.getLayoutParams();
            // Covers are requested at 300x300 pixels with the song-cover placeholder, and
            // dontAnimate skips Glide's transition animation.
            getGlideManager().load(room.coverUrl).placeholder(R.drawable.default_song_cover).override(300, 300).dontAnimate().into(coverImage);
            // Each badge is set in both branches, so a recycled card never keeps a badge from its
            // previous room.
            if (room.hasPackets) {
                getGlideManager().load(R.drawable.icon_red_envelopes).dontAnimate().into(ownerImage);
                ownerImage.setVisibility(View.VISIBLE);
            } else {
                ownerImage.setVisibility(View.GONE);
            }
            if (room.hasVote) {
                getGlideManager().load(R.drawable.ktv_vote_box).dontAnimate().into(voteImage);
                voteImage.setVisibility(View.VISIBLE);
            } else {
                voteImage.setVisibility(View.GONE);
            }
            // %d requires roomId to be an integral number; a room id of 1024 shows as ID:1024.
            roomIdText.setText(String.format("ID:%d", room.roomId));
            roomNameText.setText(room.roomName);
            ownerText.setText(String.format(getString(R.string.landlord), room.ownerName));
            // Counts above capacity use the over-limit string. Otherwise online/max is shown, so 8
            // of 10 reads 8/10, and a count equal to the maximum also takes this plain form.
            if (room.onlinePeopleCount > room.maxPeopleCount) {
                peopleCountText.setText(formatString(R.string.room_people_over_limit, room.onlinePeopleCount));
            } else {
                peopleCountText.setText(room.onlinePeopleCount + "/" + room.maxPeopleCount);
            }
            if (room.needPassword) {
                lockImage.setVisibility(View.VISIBLE);
            } else {
                lockImage.setVisibility(View.GONE);
            }
        }

    }

}
