/*
 * Binds a list of DiscoverPluginInfo entries to RecyclerView rows that show an icon, a title, an
 * optional detail image and detail text, plus a detail hint. onBindViewHolder fills each row from
 * the list entry at its position and installs a click listener. That listener gets the holder back
 * from the view tag, which the holder constructor sets. After a click, the hint for a row stays
 * hidden while its detail text matches the digest stored in AppConfig. Those digests are keyed by
 * item id, and getItemId makes the id equal to the position, so the hint state follows the list
 * position rather than the plugin.
 */
package com.obtalin.adapter;

import com.utils.Utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.alravex.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obtalin.AppApplication;
import com.obtalin.model.DiscoverPluginInfo;

import java.util.ArrayList;

import android.text.TextUtils;

import config.AppConfig;

public class DiscoverPluginListAdapter extends BaseRecyclerViewAdapter<DiscoverPluginListAdapter.DiscoverPluginViewHolder> {
    /**
     * Receives row clicks; when it is null, a click does nothing, and the hint is not cleared
     * either.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * The list is held by reference as passed in; getItemCount and onBindViewHolder read it
     * directly.
     */
    private ArrayList<DiscoverPluginInfo> plugins;

    public DiscoverPluginListAdapter(ArrayList<DiscoverPluginInfo> plugins, AdapterView.OnItemClickListener itemClickListener) {
        this.plugins = plugins;
        this.itemClickListener = itemClickListener;
    }

    /**
     * Falls back to default_avatar when the icon load fails, and keeps Glide's disk cache for this
     * image.
     */
    private void loadAvatar(DiscoverPluginInfo plugin, DiscoverPluginViewHolder holder) {
        Glide.with(AppApplication.getAvalibleContext())
                .load(plugin.iconUrl)
                .error(R.drawable.default_avatar)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(holder.albumImage);
    }

    @Override
    public DiscoverPluginViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_plugin_item, parent, false);
        return new DiscoverPluginViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DiscoverPluginViewHolder holder, int position) {
        DiscoverPluginInfo plugin = plugins.get(position);
        // Stored on the holder because the click listener reads the holder back from the view tag
        // instead of capturing the position at bind time.
        holder.itemId = getItemId(position);
        holder.position = position;

        // The divider is hidden only on the first row: position 0 has none, and positions 1 and up
        // show it.
        holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        if (plugin.iconUrl.length() > 0) {
            loadAvatar(plugin, holder);
        }
        holder.titleText.setText(plugin.title);

        // Unlike the icon, the detail image has no error placeholder.
        if (plugin.detailImageUrl.length() > 0) {
            Glide.with(AppApplication.getAvalibleContext())
                    .load(plugin.detailImageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(holder.detailImage);
        }
        holder.detailText.setText(plugin.detail);
        // 详情已查看过则隐藏提示
        if (TextUtils.isEmpty(plugin.detail)) {
            // do nothing
        } else if (Utils.md5String(plugin.detail).equalsIgnoreCase(AppConfig.getInstance().getPluginDetailDigest((int)holder.itemId))) {
            holder.detailLayout.setVisibility(View.GONE);
        } else {
            holder.detailLayout.setVisibility(View.VISIBLE);
        }

        // 设置item监听
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    // The view is itemView, whose tag the holder constructor sets to the holder,
                    // so this yields the holder with its latest bound position and id.
                    DiscoverPluginViewHolder holder = (DiscoverPluginViewHolder) view.getTag();

                    itemClickListener.onItemClick(null, view, holder.position, holder.itemId);
                    if (holder.detailLayout != null)
                        holder.detailLayout.setVisibility(View.GONE);
                    // Digests the text the row is showing and stores it under the item id; the
                    // next bind at that position with the same text hides the hint.
                    String detail = holder.detailText.getText().toString();
                    if (!(TextUtils.isEmpty(detail)))
                        AppConfig.getInstance().setPluginDetailDigest((int) holder.itemId, Utils.md5String(detail));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return plugins.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions; for example, the third row has id 2, and that id keys its stored
        // digest.
        return position;
    }

    /**
     * Looks up each child view once per inflated row and tags itemView with itself so the click
     * handler can reach these fields.
     */
    static class DiscoverPluginViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public View divider;
        public ImageView albumImage;
        public TextView titleText;
        public ImageView detailImage;
        public TextView detailText;
        public View detailLayout;

        public int position;
        public long itemId;

        public DiscoverPluginViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            itemView.setTag(this);

            this.itemId = 0;
            this.position = 0;

            this.divider = this.itemView.findViewById(R.id.divider);
            albumImage = (ImageView) this.itemView.findViewById(R.id.me_album_iv);
            titleText = (TextView) this.itemView.findViewById(R.id.tv_text);
            detailImage = (ImageView) this.itemView.findViewById(R.id.iv_detail);
            detailText = (TextView) this.itemView.findViewById(R.id.tv_detail);
            detailLayout = this.itemView.findViewById(R.id.ll_detail);
        }
    }
}
