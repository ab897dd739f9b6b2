/*
 * Shows a photo grid from dataList, all cells using one layout. Outside select mode one extra cell
 * follows the photos; getItem returns addItem for it and bindItem draws an add icon that opens the
 * picker. In select mode taps toggle a checkmark, with selection kept in selectedIds by photo id,
 * while in browse mode taps open a preview and long presses go to a separate listener. The
 * constructor sets none of these fields, so they are assigned from outside.
 */
package com.obtalin.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.RequestBuilder;
import com.obtalin.R;
import com.obtalin.activity.PhotoActivity;
import com.obtalin.activity.PhotoActivity.PickerListener;
import com.obtalin.model.PhotoInfo;

import java.util.HashSet;

public class PhotoAdapter extends BaseRecyclerAdapter {
    public boolean selectMode;
    public PickerListener selectListener;
    public HashSet<Integer> selectedIds;
    public PhotoInfo addItem;
    public PhotoActivity activity;

    public PhotoAdapter(FragmentActivity activity) {
        super(activity);
    }

    public interface Listener {
    }

    @Override
    public int getLayoutRes(int type) {
        return R.layout.photo_item;
    }

    @Override
    public int getItemCount() {
        int count = dataList.size();
        if (!selectMode) {
            // Counts the trailing add cell only outside select mode, so 5 photos give 6 cells when
            // browsing and 5 when selecting.
            ++count;
        }
        return count;
    }

    @Override
    public void bindItem(Holder holder, final Object data, int index, int type) {
        final PhotoInfo info = (PhotoInfo) data;
        ImageView imageView = (ImageView) holder.findView(R.id.icon_view);
        ImageView chooseView = (ImageView) holder.findView(R.id.chosen_view);
        // Indices at or past the photo count are the add cell, where data is addItem and its
        // fields go unused.
        if (index < this.dataList.size()) {
            this.getGlideManager().load(info.thumb).placeholder(R.drawable.default_image).into(imageView);
            if (this.selectMode) {
                // Clears any long-click listener a recycled view kept from browse mode, since
                // select mode uses taps only.
                imageView.setOnLongClickListener(null);
                imageView.setOnClickListener(new PhotoToggleClickListener(this, info, chooseView));
                // The checkmark shows only when this photo's id is in selectedIds, so a recycled
                // cell never keeps another photo's mark.
                if (this.selectedIds.contains(info.id)) {
                    chooseView.setVisibility(View.VISIBLE);
                } else {
                    chooseView.setVisibility(View.GONE);
                }
            } else {
                imageView.setOnLongClickListener(new PhotoLongClickListener(this, info));
                imageView.setOnClickListener(new PhotoPreviewClickListener(this, index));
                chooseView.setVisibility(View.GONE);
            }
        } else {
            this.getGlideManager().load(R.drawable.photo_add_icon).into(imageView);
            chooseView.setVisibility(View.GONE);
            imageView.setOnLongClickListener(null);
            imageView.setOnClickListener(new PhotoPickerClickListener(this));
        }

    }

    /**
     * Linear scan returning the first index whose photo id matches, skipping null entries, or -1
     * when none does.
     */
    public final int indexOfPhoto(int photoId) {
        int index = -1;
        int i = 0;

        for (int size = this.dataList.size(); i < size; ++i) {
            PhotoInfo info = (PhotoInfo) this.dataList.get(i);
            if (info != null && info.id == photoId) {
                index = i;
                break;
            }
        }

        return index;
    }

    @Override
    public Object getItem(int position) {
        // Any position at or past the photo count maps to addItem, matching the extra cell that
        // getItemCount adds.
        return position < dataList.size() ? dataList.get(position) : addItem;
    }
}
