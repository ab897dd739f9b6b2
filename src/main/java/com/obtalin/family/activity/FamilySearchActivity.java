/*
 * Searches families by keyword one page of PAGE_SIZE at a time and opens a family when its row is
 * tapped. doSearch starts a new query at page 0. Pull-to-refresh asks for the page after the last
 * one that loaded, and retryLoad repeats the page field's value. Every reply comes through the
 * lifecycle-bound responseListener to onSuccess or onError. These stop the refresh animation and
 * switch the loading layout to the list, empty or failure view.
 */
package com.obtalin.family.activity;

import android.os.Bundle;
import android.view.View;

import com.http.Response;
import com.obtalin.adapter.EasyBothAdapter;
import com.obtalin.family.adapter.FamilyAdapter;
import com.obtalin.family.model.FamilyInfo;
import com.obtalin.family.net.utils.BaseDao;
import com.obtalin.family.net.utils.ErrorInfo;
import com.obtalin.family.net.utils.OnResponseListener;
import com.obtalin.family.net.utils.RcParamParser;
import com.obtalin.family.net.utils.ResponseInfo;
import com.obtalin.family.utils.LifeCycleResponseListener;
import com.obtalin.manager.ActivityManager;
import com.obtalin.util.StatusCodeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Finds families by name (family.searchFamily), 20 a page; a tap opens the family.
 */
public class FamilySearchActivity extends BaseSearchActivity implements OnResponseListener, EasyBothAdapter.OnItemClickListener {
    public static final int PAGE_SIZE = 20;
    public FamilyAdapter adapter;
    public LifeCycleResponseListener responseListener;
    public String keyword;
    /**
     * The last page whose reply arrived; it is set only in onSuccess, from the request's own
     * "page" field, never when a request is sent.
     */
    public int page;

    @Override
    public void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
        responseListener = new LifeCycleResponseListener(this, this);
        adapter = new FamilyAdapter(this);
        adapter.items = new ArrayList<>();
        adapter.itemClickListener = this;
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void doSearch(String searchWords) {
        keyword = searchWords;
        // Reset at once so that, if this first request fails, retryLoad asks for page 0 of the new
        // keyword.
        page = 0;
        loadingLayout.showLoadingView();
        search(0);
    }

    @Override
    public void onRefreshData() {
        // Asks for the next page: once page 0 has arrived this requests page 1, whose rows are
        // appended instead of replacing the list.
        search(page + 1);
    }

    @Override
    public void retryLoad() {
        super.retryLoad();
        search(page);
    }

    /**
     * The parameter shadows the page field, which this method leaves unchanged; the keyword is
     * URL-encoded because it is free text.
     */
    public final void search(int page) {
        BaseDao.post(responseListener, "cmd", "family.searchFamily", "keyword", BaseDao.encode(keyword),
                "page", String.valueOf(page), "qty", String.valueOf(PAGE_SIZE));
    }

    @Override
    public void onSuccess(ResponseInfo info) {
        refreshView.onRefreshComplete();
        Response response = Response.of(info.body);
        JSONObject data = response.getData();
        // A 2xx reply can still carry a failed server code; then, or with no data object, the
        // failure view shows even if earlier pages are listed.
        if (!response.isSuccess() || data == null) {
            StatusCodeUtils.showResponseError(response);
            loadingLayout.showFailureView();
            return;
        }
        // Read from the echoed request parameters so the field matches the page this reply
        // answers, or 0 if the field is missing.
        page = new RcParamParser(info.params).getInt("page");
        if (page == 0) {
            adapter.items.clear();
        }
        JSONArray list = data.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o != null) {
                FamilyInfo family = new FamilyInfo();
                family.fillFromJson(o);
                adapter.items.add(family);
            }
        }
        adapter.keyword = keyword;
        adapter.notifyDataSetChanged();
        // A page-0 reply with an empty or missing list leaves the count at 0, so the empty view
        // shows.
        if (adapter.getDataCount() == 0) {
            loadingLayout.showEmptyView();
        } else {
            loadingLayout.showTargetView();
        }
    }

    @Override
    public void onError(ErrorInfo error) {
        refreshView.onRefreshComplete();
        StatusCodeUtils.showErrorInfo(error);
        loadingLayout.showFailureView();
    }

    @Override
    public void onItemClick(View view, int position) {
        ActivityManager.startCurrentActivity(FamilyActivity.newIntent(adapter.getItem(position).id, this));
    }
}
