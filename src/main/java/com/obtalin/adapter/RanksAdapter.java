/*
 * Binds rank tab rows in a recycler list: each row shows a tab's title and icon plus up to three
 * preview images, all loaded with Glide into views found by id in one shared row layout.
 */
package com.obtalin.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.RequestBuilder;
import com.obtalin.R;
import com.obtalin.model.RankTab;

import java.util.ArrayList;

public class RanksAdapter extends BaseRecyclerAdapter {
    @Override
    public final void bindItem(BaseRecyclerAdapter.Holder holder, Object obj, int i, int i2) {
        RankTab rankTab = (RankTab) obj;
        TextView textView = (TextView) holder.findView(R.id.title);
        ImageView imageView = (ImageView) holder.findView(R.id.icon);
        ImageView imageView2 = (ImageView) holder.findView(R.id.image0);
        ImageView imageView3 = (ImageView) holder.findView(R.id.image1);
        ImageView imageView4 = (ImageView) holder.findView(R.id.image2);
        textView.setText(rankTab.title);
        getGlideManager().load(rankTab.icon).into(imageView);
        // The first three image URLs fill the three preview views with an avatar placeholder; a
        // null or shorter list leaves the remaining views untouched, so a recycled row may keep
        // images from an earlier tab.
        ArrayList arrayList = rankTab.images;
        if (arrayList != null) {
            int size = arrayList.size();
            if (size > 0) {
                ((RequestBuilder) getGlideManager().load((String) arrayList.get(0)).placeholder(R.drawable.default_avatar)).into(imageView2);
            }
            if (size > 1) {
                ((RequestBuilder) getGlideManager().load((String) arrayList.get(1)).placeholder(R.drawable.default_avatar)).into(imageView3);
            }
            if (size > 2) {
                ((RequestBuilder) getGlideManager().load((String) arrayList.get(2)).placeholder(R.drawable.default_avatar)).into(imageView4);
            }
        }
    }

    @Override
    public final int getLayoutRes(int i) {
        // Every row uses the same layout, whatever its position.
        return R.layout.item_headers_rank;
    }

    public RanksAdapter(Fragment fragment) {
        super(fragment);
    }
}
