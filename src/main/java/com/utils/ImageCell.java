/*
 * Supplies FinityItemLayout with bare ImageView cells. Each cell is sized to a column-width square
 * at bind time and its image is loaded through requestManager, with placeholderRes shown until the
 * load ends.
 */
package com.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.RequestManager;

/**
 * Square image cells for FinityItemLayout; imageLoader names the image of each item.
 */
public class ImageCell<T> implements FinityItemLayout.OnCustomCell<View, T> {
    public interface OnCustomSet<T> {
        String getImageUrl(T bean);
    }

    /**
     * Drawable resource shown while the image loads.
     */
    public final int placeholderRes;
    public RequestManager requestManager;
    public OnCustomSet<T> imageLoader;

    public ImageCell(int placeholderRes) {
        this.placeholderRes = placeholderRes;
    }

    @Override
    public final View createView(ViewGroup endParent) {
        return new ImageView(endParent.getContext());
    }

    @Override
    public final void bindView(int position, int columnWidth, T object, View view) {
        // The view is always the ImageView built by createView, so this cast holds.
        ImageView iv = (ImageView) view;
        // Reuse the existing params when present and make new ones only when the view has none, so
        // every cell ends up a columnWidth square.
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams)iv.getLayoutParams();
        if (ll == null)
            ll = new LinearLayout.LayoutParams(columnWidth, columnWidth);
        ll.width = columnWidth;
        ll.height = columnWidth;
        iv.setLayoutParams(ll);
        // An image loads only when both requestManager and imageLoader are set; otherwise only the
        // size changes.
        if (requestManager != null && imageLoader != null) {
            requestManager.load(imageLoader.getImageUrl(object)).placeholder(placeholderRes).into(iv);
        }
    }
}
