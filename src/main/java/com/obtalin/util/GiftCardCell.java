/*
 * Fills one item_my_gift cell for FinityItemLayout from a GiftInfo: the gift name, its quantity
 * formatted through the multi_number string, and its icon, loaded with Glide from the server's
 * tool-image path.
 */
package com.obtalin.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obtalin.R;
import com.obtalin.activity.UserInfoActivity;
import com.obtalin.model.gson.GiftInfo;
import com.utils.FinityItemLayout;

public class GiftCardCell implements FinityItemLayout.OnCustomCell{
	/**
	 * Must be set before bindView runs, because it is the context passed to Glide.with.
	 */
	public UserInfoActivity activity;

	@Override
	public void bindView(int index, int index2, Object data, View view) {
		GiftInfo gift = (GiftInfo) data;
		ImageView img_display = (ImageView) view.findViewById(R.id.img_display);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_count = (TextView) view.findViewById(R.id.tv_count);
		Context context = view.getContext();
		// When data is null the views are left unchanged, so a reused cell keeps whatever it
		// showed before.
		if (gift != null) {
			tv_name.setText(gift.name);
			String count = Util.formatCount(gift.qty, "");
			String countText = String.format(context.getString(R.string.multi_number), count);
			tv_count.setText(countText);
			Glide.with(activity).load(com.obtalin.url.URLConst.base() + "/image/tool/" + gift.icon).into(img_display);
		}
	}

	@Override
	public View createView(ViewGroup parent) {
		// Inflating with a null root means the layout's own root layout parameters are not applied
		// until the view is added.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_gift, null);
		return view;
	}
}
