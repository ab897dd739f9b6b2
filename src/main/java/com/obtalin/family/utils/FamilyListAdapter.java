/*
 * Builds and binds family cells for FinityItemLayout, which passes the width each cell should
 * take. The generic item is read only through a FamilyItemMapper, so any item type can fill a cell
 * once a mapper exists for it.
 */
package com.obtalin.family.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.obtalin.R;
import com.obtalin.family.activity.FamilyActivity;
import com.obtalin.manager.ActivityManager;
import com.obtalin.util.Util;
import com.utils.FinityItemLayout;

/**
 * Family cells for a FinityItemLayout: a square picture, the name and the score, read from the
 * item through the mapper; a tap opens the family.
 */
public class FamilyListAdapter<T> implements FinityItemLayout.OnCustomCell<View, T> {
    public final Context context;
    public final FamilyItemMapper<T> mapper;

    public FamilyListAdapter(Context context, FamilyItemMapper<T> mapper) {
        this.context = context;
        this.mapper = mapper;
    }

    @Override
    public View createView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_family_rank_1, parent, false);
    }

    @Override
    public void bindView(int position, int width, T item, View view) {
        ImageView avatar = view.findViewById(R.id.avatar);
        // The picture is a square as wide as the cell, centred.
        LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(width, width);
        avatarParams.gravity = Gravity.CENTER;
        avatar.setLayoutParams(avatarParams);
        // The cast assumes the cell sits in a LinearLayout; when no params are set yet, new ones
        // are made with the given width and wrapped height.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        params.width = width;
        params.gravity = Gravity.CENTER;
        view.setLayoutParams(params);
        // Corners are rounded by 4dp, converted with the stored context; override(300) decodes at
        // 300 by 300 pixels, and dontAnimate shows the image without a fade.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(Util.dpToPxContext(context, 4f)))
                .placeholder(R.drawable.default_avatar).override(300).dontAnimate();
        Glide.with(context).load(mapper.getAvatar(item)).apply(options).into(avatar);
        ((TextView) view.findViewById(R.id.tv_name)).setText(mapper.getName(item));
        ((TextView) view.findViewById(R.id.tv_hot)).setText(mapper.getScore(item));
        // The id is read at bind time into a final local, so a click opens the family bound most
        // recently to this view.
        final int id = mapper.getId(item);
        view.setOnClickListener(v -> ActivityManager.startCurrentActivity(FamilyActivity.newIntent(id, v.getContext())));
    }

    /** Reads a cell's fields from an item of type T. */
    public abstract static class FamilyItemMapper<T> {
        public abstract String getAvatar(T item);

        public abstract int getId(T item);

        public abstract String getName(T item);

        public abstract String getScore(T item);
    }
}
