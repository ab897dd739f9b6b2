/*
 * View holder for one row of the family ranking list, built on BaseRankAdapter.ItemRankHolder,
 * which supplies the name, content, total and avatar-container views. The constructor puts a small
 * hot icon to the left of the total text. bind picks the FamilyInfo for the position, writes the
 * name, family title and formatted value, and loads the picture with the shared Glide
 * RequestManager into an ImageView kept inside avatarContainer. A tap on the avatar goes to
 * TagClickListener, which reads the FamilyInfo stored under the tv_name tag key.
 */
package com.obtalin.family.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.obtalin.R;
import com.obtalin.family.adapter.BaseRankAdapter;
import com.obtalin.family.adapter.FamilyRankAdapter;
import com.obtalin.family.model.FamilyInfo;
import com.obtalin.util.Util;

public class FamilyRankItemHolder extends BaseRankAdapter.ItemRankHolder<FamilyInfo> {

    public ImageView avatarView;
    public final  RequestManager glideManager;

    public FamilyRankItemHolder(@NonNull RequestManager glideManager, @NonNull View itemView, FamilyRankAdapter adapter) {
        super(itemView, adapter);
        this.glideManager = glideManager;

        Drawable drawable= this.getContext().getResources().getDrawable(R.drawable.ico_family_small_hot);
        // Bounds must be set explicitly: setCompoundDrawables, unlike the WithIntrinsicBounds
        // variant, draws nothing for a drawable with empty bounds.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        this.totalView.setCompoundDrawables(drawable, null, null, null);

    }

    @Override
    public void bind(int position) {
        super.bind(position);
        this.contentView.setVisibility(View.VISIBLE);
        BaseRankAdapter adapter = this.adapter;
        if (adapter != null) {
            FamilyInfo familyInfo;
            // Logical types 0 and 1 map to items 0 and 1 whatever the adapter position is; every
            // other type uses the position directly.
            switch(adapter.getLogicalType(position)) {
            case 0:
                familyInfo = (FamilyInfo)adapter.getItem(0);
                break;
            case 1:
                familyInfo = (FamilyInfo)adapter.getItem(1);
                break;
            default:
                familyInfo = (FamilyInfo)adapter.getItem(position);
            }

            if (familyInfo != null) {
                this.setTitle(familyInfo.name);
                this.contentView.setText(familyInfo.familyTitle);
                String valueString = Util.formatCount(familyInfo.value, "");
                this.totalView.setText(valueString);

                // The ImageView is created once per holder and added to the container. On later
                // binds the field is taken again from the container's first child.
                if (this.avatarView == null) {
                    this.avatarView = new ImageView(getContext());
                    this.avatarView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    this.avatarContainer.addView(this.avatarView);
                } else {
                    this.avatarView = (ImageView) this.avatarContainer.getChildAt(0);
                }

                RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(
                        Util.dpToPxContext(avatarView.getContext(), 4f)))
                        .placeholder(R.drawable.default_avatar)
                        .dontAnimate();
                glideManager.load(familyInfo.pic)
                        .apply(options)
                        .into(avatarView);

                // Stored under the tv_name id as the key, which is the key TagClickListener reads
                // back.
                this.avatarView.setTag(R.id.tv_name, familyInfo);
                this.avatarView.setOnClickListener(new TagClickListener());
            }
        }

    }


    public void setTitle(String title) {
        nameView.setText(title);
    }
}
