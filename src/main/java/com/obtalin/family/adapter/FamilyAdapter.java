/*
 * Shows family entries as plain rows, with an optional search keyword highlighted in the name. It
 * forces every position to logical type 3 and turns off the extended margin. After the shared
 * bind, it hides the rank number and total and sets a list background.
 */
package com.obtalin.family.adapter;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.RequestManager;
import com.obtalin.R;
import com.obtalin.family.model.FamilyInfo;
import com.obtalin.family.utils.FamilyRankItemHolder;
import com.obtalin.util.BaseHolder;

public class FamilyAdapter extends FamilyRankAdapter<FamilyInfo> {
    public String keyword;
    public FamilyAdapter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public final int getLogicalType(int position) {
        // Every position is type 3, so the base class never gives the first rows podium styling,
        // whatever the item count.
        return 3;
    }

    @Override
    public final BaseHolder createItemHolder(ViewGroup parent, int viewType, int layoutResId) {
        // Inflated without a parent; the base bind installs RecyclerView layout params later.
        return new ItemHolder(getGlideManager(), LayoutInflater.from(parent.getContext()).inflate(layoutResId, null), this);
    }

    public class ItemHolder extends FamilyRankItemHolder {
        public ItemHolder(RequestManager glideManager, View itemView, FamilyAdapter adapter) {
            super(glideManager, itemView, adapter);
        }

        @Override
        public final void bind(int position) {
            super.bind(position);
            // Runs after super.bind, so these visibilities and this background replace what the
            // shared bind set.
            numberView.setVisibility(View.GONE);
            totalView.setVisibility(View.GONE);
            itemView.setBackgroundResource(R.drawable.dm_list_item_bg);
        }

        @Override
        public final boolean isExtended() {
            return false;
        }

        // Highlights the search keyword inside the title
        @Override
        public final void setTitle(String title) {
            // Only the first case-sensitive match is coloured: keyword "ab" in title "xabxab"
            // colours characters 1 and 2 only. A non-empty keyword needs a non-null title, since
            // indexOf is called on it.
            if (!TextUtils.isEmpty(FamilyAdapter.this.keyword)) {
                SpannableStringBuilder sb = new SpannableStringBuilder(title);
                int index = title.indexOf(FamilyAdapter.this.keyword);
                if (index >= 0) {
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
                    sb.setSpan(colorSpan, index, index + FamilyAdapter.this.keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    nameView.setText(sb);
                } else {
                    nameView.setText(title);
                }
            } else {
                nameView.setText(title);
            }
        }
    }
}
