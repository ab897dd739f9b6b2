/*
 * Shows photo thumbnails in a recycler list for a PhotoAlbumActivity. Each ViewHolder sizes its
 * image as a square a third of the screen width less 128px, capped at 400px. onBindViewHolder
 * loads the photo url with Glide at that same size with rounded corners and a loading placeholder.
 * Each bound image gets a SimplePicClickListener that holds this adapter and the holder.
 */
package com.obtalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.obtalin.R;
import com.obtalin.activity.PhotoAlbumActivity;
import com.obtalin.model.PhotoInfo;

import java.util.ArrayList;

public class SimplePicAdapter extends RecyclerView.Adapter {
    public final PhotoAlbumActivity activity;
    public final LayoutInflater inflater;

    /**
     * Read by position in bind, and null counts as no items.
     */
    public ArrayList<PhotoInfo> photos;

    public SimplePicAdapter(PhotoAlbumActivity activity, ArrayList photos) {
        this.activity = activity;
        this.photos = photos;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public final int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder h = (ViewHolder) holder;
        final PhotoInfo info = photos.get(position);

        // Width for three columns, at most 400px.
        int realWidth = (h.iconView.getContext().getResources().getDisplayMetrics().widthPixels - 128) / 3;
        // For example, a 1080px-wide screen gives (1080 - 128) / 3 = 317px, and a 1440px screen
        // gives 437, which is capped to 400.
        if (realWidth > 400) {
            realWidth = 400;
        }
        // The image is rounded with radius 8 and decoded at realWidth by realWidth, matching the
        // square the holder set.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(8))
                .placeholder(R.drawable.shape_round_img_loading_bg)
                .override(realWidth);
        ImageView iconView = h.iconView;
        Glide.with(activity).
                load(info.url).apply(options).into(iconView);
        // A new listener is attached on every bind, replacing the one from the row's previous
        // position.
        iconView.setOnClickListener(new SimplePicClickListener(this, h));
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.simple_pic_item, parent, false);
        return new ViewHolder(v);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView;
        public final View rootView;
        public ViewHolder(View v) {
            super(v);
            this.rootView = v;
            iconView = v.findViewById(R.id.icon_view);
            final Context context = v.getContext();
            // Width for three columns, at most 400px.
            int pxWidth = (context.getResources().getDisplayMetrics().widthPixels - 128) / 3;
            if (pxWidth > 400) {
                pxWidth = 400;
            }
            // Size is fixed once per holder, so a later change of screen width reaches only
            // holders created afterwards.
            iconView.setLayoutParams(new LinearLayout.LayoutParams(pxWidth, pxWidth));
        }
    }
}
