/*
 * Binds a list of MedalInfo to rows that load the medal image with Glide and show its name and
 * formatted end date. onCreateViewHolder caches each row's views, and onBindViewHolder fills them
 * by position. Binding depends on both assigned fields.
 */
package com.obtalin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obtalin.R;
import com.obtalin.activity.UserInfoActivity;
import com.obtalin.model.MedalInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Shows a user's medals with image, name and end date. medals and userInfoActivity are assigned
 * from outside after construction.
 */
public class MedalAdapter extends BaseRecyclerViewAdapter {
    public ArrayList medals;
    public UserInfoActivity userInfoActivity;
    public MedalAdapter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty.
        return null == medals ? 0 : medals.size();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemViewHolder viewHolder = (ItemViewHolder) holder;
        MedalInfo medalInfo = null;

        // medalInfo is filled only for a position inside the list.
        if (null != medals && position < medals.size()) {
            medalInfo = (MedalInfo) medals.get(position);
        }

        // Glide is scoped to userInfoActivity, which must be assigned before any row binds;
        // default_image shows until the image loads.
        Glide.with(this.userInfoActivity).load(medalInfo.url).placeholder(R.drawable.default_image).into(viewHolder.albumView);

        viewHolder.nameView.setText(medalInfo.name);

        // A new formatter is made on each bind and uses the default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
        // endTime is in seconds. Multiplying by a long literal avoids int overflow. Example: 86400
        // becomes 86,400,000 ms, one day after the epoch.
        long displayTime = 1000L * medalInfo.endTime;

        // The formatted date is passed as the argument of the endtime string resource.
        String timeStr = viewHolder.rootView.getResources().getString(R.string.endtime, dateFormat.format(new Date(displayTime)));
        viewHolder.showDateView.setText(timeStr);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_honor, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        // The root is kept so that binding can reach resources through it.
        holder.rootView = view;
        holder.nameView = view.findViewById(R.id.tv_name);
        holder.albumView = view.findViewById(R.id.iv_album);
        holder.showDateView = view.findViewById(R.id.tv_show_date);
        return holder;
    }

    public final class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public ImageView albumView;
        public TextView showDateView;
        public View rootView;

        public ItemViewHolder(View view) {
            super(view);
        }
    }

    public interface onItemSelectListener {
    }
}
