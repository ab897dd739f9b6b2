/*
 * Pull-to-refresh handler for a work list. Pulling down reloads page 0, and pulling up requests
 * the fragment's currentPage. With an empty adapter, pulling up only ends the refresh indicator,
 * because there is no loaded page to continue from.
 */
package com.obtalin.listeners;

import android.widget.ListView;

import com.obtalin.component.pulltorefresh.PullToRefreshBase;
import com.obtalin.fragments.BaseWorkInfoFragment;

/**
 * 作品刷新事件监听器
 */
public final class WorkInfoRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
	public final BaseWorkInfoFragment fragment;

	public WorkInfoRefreshListener(BaseWorkInfoFragment fragment) {
		this.fragment = fragment;
	}


	@Override
	public final void onPullDownToRefresh() {
		this.fragment.requestPage(0);
	}

	@Override
	public final void onPullUpToRefresh() {
		BaseWorkInfoFragment fragment = this.fragment;
		if (fragment.adapter.getItemCount() == 0) {
			// Without this call the pull-up indicator would stay shown, since no request is made
			// here.
			fragment.refreshLayout.onRefreshComplete();
		} else {
			fragment.requestPage(this.fragment.currentPage);
		}
	}
}
