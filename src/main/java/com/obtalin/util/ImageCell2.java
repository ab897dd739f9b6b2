package com.obtalin.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.utils.FinityItemLayout;

public class ImageCell2<T> implements FinityItemLayout.OnCustomCell{
    public interface OnCustomSet<T> {
    }

    @Override
    public final View createView(ViewGroup endParent) {
        return new ImageView(endParent.getContext());
    }

    @Override
    public final void bindView(int position, int columnWidth, Object object, View view) {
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
    }
}
