/*
 * Builds and fills FinityItemLayout cells made of an ImageView above a single-line TextView.
 * createView fixes the child order, and bindView finds the children by that order. bindView sizes
 * the image to the item width and applies the text style. It then asks controller for the text and
 * image address and loads the image through requestManager.
 */
package com.utils;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;

/**
 * FinityItemLayout cells with a square image over a line of text; controller says what each item
 * shows.
 */
public class ImageAndTextCell<T> implements FinityItemLayout.OnCustomCell<LinearLayout, T> {

    public abstract static class SimpleCustomSet<T> {
        public abstract String getImageUrl(T bean);

        public abstract CharSequence getText(T bean);
    }

    public SimpleCustomSet<T> controller;
    public RequestManager requestManager;
    public float textSize;
    public int textColor;

    @Override
    public LinearLayout createView(ViewGroup parent) {
        LinearLayout cell = new LinearLayout(parent.getContext());
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        // The image is child 0 and the text child 1; bindView reads them by index, so this order
        // must stay.
        cell.addView(new ImageView(parent.getContext()));
        TextView text = new TextView(parent.getContext());
        text.setGravity(Gravity.CENTER);
        text.setSingleLine(true);
        cell.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return cell;
    }

    @Override
    public void bindView(int position, int itemWidth, T bean, LinearLayout view) {
        ImageView image = (ImageView) view.getChildAt(0);
        // Sizing happens at bind time because itemWidth is only known then, e.g. itemWidth 240
        // makes a 240 by 240 image.
        image.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));
        TextView text = (TextView) view.getChildAt(1);
        // textSize is in sp. Both textSize and textColor default to 0, and a color of 0 is fully
        // transparent.
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        text.setTextColor(textColor);
        // Without controller, the text and image are left as they were. Without requestManager,
        // only the text is set.
        if (controller != null) {
            text.setText(controller.getText(bean));
            if (requestManager != null) {
                requestManager.load(controller.getImageUrl(bean)).into(image);
            }
        }
    }
}
