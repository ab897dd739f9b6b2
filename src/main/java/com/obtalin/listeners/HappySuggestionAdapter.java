/*
 * Recycler adapter that shows each item as one text row, using the search_list_simple_item layout
 * for every view type. Items must be strings, because bindItem casts each one without a check.
 */
package com.obtalin.listeners;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerAdapter;

public final class HappySuggestionAdapter extends BaseRecyclerAdapter {
	public HappySuggestionAdapter(Fragment fragment) {
		super(fragment);
	}

	@Override
	public final int getLayoutRes(int type) {
		return R.layout.search_list_simple_item;
	}

	@Override
	public final void bindItem(Holder holder, Object data, int position, int type) {
		String text = (String) data;

		TextView textView = holder.findView(R.id.search_item_text);
		textView.setText(text);
	}
}
