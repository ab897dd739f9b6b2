/*
 * Adds fixed left and right spacing around every RecyclerView item, with no bottom spacing, and
 * sets a top of zero for the item at layout position 0.
 */
package com.obtalin.component;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
	private final int leftSpacing;
	private final int rightSpacing;

	public SpacesItemDecoration(int leftSpacing, int rightSpacing) {
		this.leftSpacing = leftSpacing;
		this.rightSpacing = rightSpacing;
	}

	@Override
	public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
							   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		outRect.left = leftSpacing;
		outRect.right = rightSpacing;
		outRect.bottom = 0;

		if(parent.getChildLayoutPosition(view) == 0) {
			outRect.top = 0;
		}
	}
}
