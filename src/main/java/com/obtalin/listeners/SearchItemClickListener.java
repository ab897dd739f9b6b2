/*
 * Reruns a history search on the SearchFragment when a row is tapped. The entry fills the search
 * box, search runs with false as its second argument, and the keyboard is hidden only when search
 * returns true.
 */
package com.obtalin.listeners;

import android.view.View;

import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.fragments.SearchFragment;

public final class SearchItemClickListener extends BaseRecyclerAdapter.SimpleRecyclerItemClickListener {

	public final SearchFragment searchFragment;

	public SearchItemClickListener(SearchFragment searchFragment) {
		this.searchFragment = searchFragment;
	}

	@Override
	public final void onItemClick(View view, int position) {
		SearchFragment fragment = searchFragment;
		// History items must be strings, or this cast fails.
		String text = (String) fragment.historyAdapter.getItem(position);
		fragment.searchInput.setText(text);// 输入框中输入内容
		if (fragment.search(text, false)) { // 搜索
			// 隐藏软键盘
			fragment.hideKeyboard(fragment.searchInput);
		}
	}

}
