/*
 * List adapter for emoticon cells. It builds each cell from face_listitem and shows either a
 * drawable or text from the FaceInfo at that position. setItemSize sets one fixed row height for
 * all cells and refreshes the list when the size changes. Cells are reused through a
 * FaceViewHolder stored in the view tag.
 */
package com.obtalin.im.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtalin.R;
import com.obtalin.im.model.FaceInfo;

import java.util.List;

public class FaceAdapter extends BaseAdapter {
	/**
	 * A null list counts as zero items.
	 */
	public List<FaceInfo> faces;
	public Activity context;

	public int width;
	public int height;
	/**
	 * Stays null until setItemSize gets a valid size, and from then on it is applied to each cell
	 * returned by getView.
	 */
	public AbsListView.LayoutParams layoutParams;

	public FaceAdapter() {
		throw null;
	}

	public FaceAdapter(int i) {
	}

	public final void setItemSize(int width, int height) {
		// Non-positive sizes and repeated equal sizes are ignored, which avoids needless
		// refreshes: calling (120, 120) twice refreshes once. Only the height is used for the
		// params, and the width is set to MATCH_PARENT.
		if (width > 0 && height > 0 && (this.width != width || this.height != height)) {
			this.width = width;
			this.height = height;
			this.layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
			notifyDataSetChanged();
		}
	}

	public final int getCount() {
		if (faces != null) {
			return faces.size();
		}
		else {
			return 0;
		}
	}

	public final Object getItem(int position) {
		if (faces != null) {
			return faces.get(position);
		}
		else {
			// With no list, returns a boxed 0 rather than a FaceInfo.
			return 0;
		}
	}

	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		FaceViewHolder viewHolder;
		// A recycled cell already carries its holder in the tag, so it is not inflated or looked
		// up again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.face_listitem, parent, false);
			viewHolder = new FaceViewHolder();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.facelistitem_imgFace);
			viewHolder.text = (TextView) convertView.findViewById(R.id.tv_cmoji);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FaceViewHolder) convertView.getTag();
		}

		FaceInfo faceInfo = faces.get(position);

		if (faceInfo != null) {

			// A positive resId selects the image, and anything else shows the text. The other view
			// is set to GONE so it takes no space in the cell.
			if(faceInfo.resId > 0) {
				viewHolder.image.setVisibility(View.VISIBLE);
				viewHolder.text.setVisibility(View.GONE);
				// 设置图片
				viewHolder.image.setImageResource(faceInfo.resId);
			} else {
				viewHolder.image.setVisibility(View.GONE);
				viewHolder.text.setVisibility(View.VISIBLE);
				viewHolder.text.setText(faceInfo.text);
			}
		}

		if (layoutParams != null) {
			convertView.setLayoutParams(layoutParams);
		}

		return convertView;
	}

	public final class FaceViewHolder {
		public ImageView image; // 表情图片
		public TextView text;
	}
}
