/*
 * Reruns a search from a history entry when a row is tapped. The entry text is put into the search
 * box and searched. The soft keyboard is hidden only when performSearch returns true.
 */
package com.obtalin.listeners;

import android.view.View;

import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.fragments.HappySearchFragment;

public final class HappySearchItemClickListener extends BaseRecyclerAdapter.SimpleRecyclerItemClickListener {

	public final HappySearchFragment fragment;

	public HappySearchItemClickListener(HappySearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemClick(View view, int position) {
		HappySearchFragment fragment = this.fragment;
		// The history adapter's items must be strings; any other type fails this cast.
		String text = (String) fragment.historyAdapter.getItem(position);
		fragment.searchInput.setText(text);// 输入框中输入内容
		if (fragment.performSearch(text, false)) { // 搜索
			// 隐藏软键盘
			fragment.hideKeyboard(fragment.searchInput);
		}
	}

}
