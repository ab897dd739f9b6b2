/*
 * Gives RecyclerView grid cells equal gaps by computing left, right, top and bottom offsets from
 * each item's column. A full-width header at adapter position 0 can optionally be skipped.
 */
package com.obtalin.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

	public final boolean headerEnabled;
	public final int spanCount;
	public final int spacing;
	public final boolean includeEdge;

	public GridItemDecoration(int spanCount, int spacing, boolean addHeader, boolean includeEdge) {
		this.headerEnabled = addHeader;
		this.spanCount = spanCount;
		this.spacing = spacing;
		this.includeEdge = includeEdge;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		int position = parent.getChildAdapterPosition(view);
		// The header gets no offset, and every later position is shifted down by one so that
		// columns count from the first grid item.
		if (headerEnabled && position == 0) {
			return;
		}

		if (headerEnabled) {
			--position;
		}

		// Catches RecyclerView.NO_POSITION (-1), which is reported for views being removed.
		if (position < 0) {
			return;
		}
		//计算item所在的列
		int column = position % spanCount;
		//根据坐标系，取出每个item应该有的偏移属性
		if (includeEdge) {
			// Example with 3 columns and spacing 30: the left/right offsets are 30/10, 20/20 and
			// 10/30. Neighbours therefore sum to 30 and both outer edges get 30.
			outRect.left = spacing - column * spacing / spanCount;
			outRect.right = (column + 1) * spacing / spanCount;
			if (position < spanCount) {
				outRect.top = spacing;
			}
			outRect.bottom = spacing;
		} else {
			// Same example without edges: 0/20, 10/10 and 20/0. Inner gaps stay at 30 and the
			// outer edges get 0.
			outRect.left = column * spacing / spanCount;
			outRect.right = spacing - (column + 1) * spacing / spanCount;
			if (position >= spanCount) {
				outRect.top = spacing;
			}
		}
	}
}
