/*
 * Shows room search results in two row types: group entries as 25dp title headers and all other
 * entries as 48dp room rows. The caller assigns the items list directly, and the adapter itself
 * never notifies of changes. Tapping a room row opens KtvLiveActivity with the room id under
 * "RoomId" unless a login dialog is shown instead. In both cases the hosting activity is finished.
 */
package com.obtalin.ktv.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.controller.LoginController;
import com.obtalin.ktv.KtvLiveActivity;
import com.obtalin.ktv.beans.gson.KtvRoomInfo2;
import com.obtalin.manager.ActivityManager;
import com.obtalin.util.ActivityUtils;
import com.obtalin.util.BaseHolder;

import java.util.List;

public class KtvRoomSearchAdapter extends RecyclerView.Adapter<BaseHolder> {
    /**
     * Assigned from outside; a null list counts as zero rows.
     */
    public List<KtvRoomInfo2> items;

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks a group header; null entries fall into type 0.
        int res = 0;
        KtvRoomInfo2 info = items.get(position);
        if (info != null && info.isGroup) {
            res = 1;
        }
        return res;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHolder holder = null;
        // getItemViewType yields only 0 or 1, so one of these branches always creates the holder.
        if (viewType == 0) {
            // Inflated without a parent, so the XML root's layout params are dropped; the holder
            // constructors set width and height in code instead.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ktv_room_search, null);
            holder = new ItemHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ktv_room_search_group, null);
            holder = new GroupHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        holder.bind(position);
    }

    public class GroupHolder extends BaseHolder {
        public final TextView titleView;

        public GroupHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
			// Converts 25dp to pixels rounded to nearest, e.g. density 3 gives 75.5, truncated to
			// 75.
			int AVATAR_SIZE = (int) (itemView.getContext().getResources().getDisplayMetrics().density * 25 + 0.5f);
			ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AVATAR_SIZE);
			itemView.setLayoutParams(params);
        }

        @Override
        public void bind(int position) {
            KtvRoomInfo2 info = items.get(position);
            if (info != null) {
                titleView.setText(info.content);
            }
        }
    }

    public class ItemHolder extends BaseHolder {
        public final TextView contentView;

        public ItemHolder(final View itemView) {
            super(itemView);

			int AVATAR_SIZE = (int) (itemView.getContext().getResources().getDisplayMetrics().density * 48 + 0.5f);

            contentView = (TextView) itemView.findViewById(R.id.tv_content);
			ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AVATAR_SIZE);
			itemView.setLayoutParams(params);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click can arrive while the row is being removed or laid out, when the
                    // position is NO_POSITION, so such clicks are ignored.
                    int pos = ItemHolder.this.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        KtvRoomInfo2 info = items.get(pos);
                        Context context = v.getContext();
                        if (info != null && context != null) {
                            int roomId = info.roomId;
                            LoginController controller = LoginController.getInstance();
                            // The room opens only when this call returns false.
                            if (!controller.showLoginDialogIfNeeded()) {
                                Intent intent = new Intent(context, KtvLiveActivity.class);
                                intent.putExtra("RoomId", roomId);
                                ActivityManager.startCurrentActivity(intent);
                            }
                            // Runs whether or not the room was started, so the search screen
                            // closes even when the login dialog is shown.
                            Activity activity = ActivityUtils.getActivity(v);
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void bind(int position) {
            // A null entry leaves whatever text the recycled holder already had.
            KtvRoomInfo2 info = items.get(position);
            if (info != null) {
                contentView.setText(info.content);
            }
        }
    }
}
