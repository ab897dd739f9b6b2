/*
 * doSearch starts page 0 of the trimmed keyword through the subclass's performSearch and shows the
 * loading view. Results come back through onDataLoaded, which turns the request code into a page
 * number; onSearchFinished then updates the views before the subclass gets the list. The view
 * fields must be filled before any call, and release must run when the page closes.
 */
package com.obtalin.controller;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obtalin.activity.BaseActivity;
import com.obtalin.component.pulltorefresh.IPullToRefresh;
import com.obtalin.manager.SongDataMgr;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * A search page: the keyword from searchEditText is searched page by page (page 0 first);
 * loadStatus is 0 before a search, 1 while the first page loads, 2 once results are shown.
 * Pages arrive as request code businessId + page.
 */
public abstract class BaseSearchController implements View.OnClickListener, SongDataMgr.OnLoadDataListener {
    public BaseActivity activity;
    public int businessId;
    public int currentPage;
    public int loadStatus;
    public String keywords;
    public TextView titleView;
    public TextView rightView;
    public View loadingView;
    public View emptyView;
    public View deleteAllView;
    public EditText searchEditText;
    public ListView resultListView;
    public IPullToRefresh pullToRefresh;

    public abstract void performSearch(String keywords);

    public abstract void onSearchResult(int page, List dataList);

    public void doSearch() {
        String text = searchEditText.getText().toString().trim();
        // Blank or spaces-only input starts nothing and keeps the previous keyword.
        if (text.length() == 0) {
            return;
        }
        keywords = text;
        currentPage = 0;
        loadStatus = 1;
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        performSearch(text);
    }

    /**
     * Only stores the keyword and searches again; currentPage and loadStatus are left as they are.
     */
    public void loadMore(String keyword) {
        keywords = keyword;
        performSearch(keyword);
    }

    //回到搜索前的状态
    public void onSearchStarted() {
        loadStatus = 0;
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        resultListView.setVisibility(View.GONE);
    }

    public void onSearchFinished(int page, List dataList) {
        loadStatus = 2;
        loadingView.setVisibility(View.GONE);
        resultListView.setVisibility(View.VISIBLE);
        pullToRefresh.onRefreshComplete();
        boolean empty = dataList == null || dataList.isEmpty();
        // The empty view appears only when page 0 has nothing; an empty later page is simply the
        // end of the results.
        emptyView.setVisibility(page == 0 && empty ? View.VISIBLE : View.GONE);
        // Subclasses never get null: a missing list arrives as an empty one.
        onSearchResult(page, dataList == null ? new ArrayList() : dataList);
    }

    public void clearSearchResult() {
        keywords = null;
        currentPage = 0;
        onSearchStarted();
    }

    @Override
    public void onDataLoaded(int reqCode, List resultList) {
        // For example, with businessId 300 a reply under code 302 is page 2.
        onSearchFinished(reqCode - businessId, resultList);
    }

    @Override
    public void onError(String message) {
        // A failed first page goes back to the pre-search state; a failure while results are shown
        // keeps status 2.
        if (loadStatus == 1) {
            loadStatus = 0;
        }
        loadingView.setVisibility(View.GONE);
        pullToRefresh.onRefreshComplete();
    }

    public void release() {
        SongDataMgr.getInstance().removeListener(businessId);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if (v == deleteAllView) {
            searchEditText.setText("");
        }
    }
}
