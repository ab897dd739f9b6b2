/*
 * Binds one family ranking entry into a FinityItemLayout cell. createView inflates
 * item_family_rank_1. bindView sizes the cell and its avatar to the given width, then fills the
 * avatar, name and value from the data cast to FamilyInfo. The content and the click handler are
 * set only when headerCallback is non-null; otherwise the cell is resized but left empty. A tap
 * reads the FamilyInfo back from the view tag and opens FamilyActivity for its id.
 */
package com.obtalin.family.utils;

import android.content.Context;
import android.text.TextUtils;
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
import com.obtalin.component.FamilyRankSetter;
import com.obtalin.family.activity.FamilyActivity;
import com.obtalin.family.model.FamilyInfo;
import com.obtalin.manager.ActivityManager;
import com.obtalin.util.Util;
import com.utils.FinityItemLayout;

public class FamilyRankItemCell<T> implements FinityItemLayout.OnCustomCell<View, T> {
    public Context context;
    public FamilyRankSetter headerCallback;

    @Override
    public final void bindView(int position, int width, T data, View rootView) {
        FamilyRankSetter callback = headerCallback;
        ImageView avatarImageView = (ImageView) rootView.findViewById(R.id.avatar);
        TextView nameTextView = (TextView) rootView.findViewById(R.id.tv_name);
        TextView valueTextView = (TextView) rootView.findViewById(R.id.tv_hot);
        // The avatar is made square and centred, so a width of 200 px gives a 200×200 image.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                width, width);
        lp2.gravity = Gravity.CENTER;
        avatarImageView.setLayoutParams(lp2);
        // The root's existing params are reused when present, so fields the parent set survive and
        // only width and gravity are overwritten. A fresh view with no params starts as
        // match-parent by wrap-content, and its width is then replaced by the given width.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rootView.getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        lp.width = width;
        lp.gravity = Gravity.CENTER;
        rootView.setLayoutParams(lp);
        if (callback != null) {
            // The generic data is cast here, so T must be FamilyInfo or a subclass; anything else
            // throws ClassCastException.
            FamilyInfo data1 = (FamilyInfo) data;
            final String imageUrlString = data1.pic;
            // Corners are rounded by 4 dp converted to pixels for this screen. default_avatar
            // shows while loading, the image is decoded at a 300×300 px target, and dontAnimate
            // skips Glide's crossfade.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(
                    Util.dpToPxContext(rootView.getContext(), 4f)))
                    .placeholder(R.drawable.default_avatar)
                    .override(300)
                    .dontAnimate();
            Glide.with(context).load(imageUrlString)
                    .apply(options)
                    .into(avatarImageView);

            String titleString = data1.name;
            // An empty name leaves whatever text the view already holds, and the same applies to
            // the value below.
            if (!TextUtils.isEmpty(titleString)) {
                nameTextView.setText(titleString);
            }
            String valueString = Util.formatCount(data1.value, "");
            if (!TextUtils.isEmpty(valueString)) {
                valueTextView.setText(valueString);
            }
            // The tag carries the data for the click handler, which reads it from the clicked view
            // rather than capturing this binding's data.
            rootView.setTag(data);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Object tag = view.getTag();
                    // headerCallback is read again at click time, so clearing it after binding
                    // stops the navigation.
                    FamilyRankSetter callback = headerCallback;
                    if (callback != null) {
                        Context context = view.getContext();
                        ActivityManager.startCurrentActivity(FamilyActivity.newIntent(((FamilyInfo) tag).id, context));
                    }
                }
            });
        }
    }

    @Override
    public final View createView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_family_rank_1, parent, false);
    }

    public FamilyRankItemCell() {
        throw null;
    }

    public FamilyRankItemCell(int i) {}

    public interface OnCustomSet<T> {
    }
}
