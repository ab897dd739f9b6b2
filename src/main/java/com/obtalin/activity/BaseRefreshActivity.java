/*
 * Template for a pull-to-refresh list of user entries. initContent first calls the subclass's
 * initData, then builds the refresh frame and the RecyclerView, plus an MVCUltraHelper whose data
 * source is a UserInfoSource for getListUserId. Subclasses supply the adapter, the title, the user
 * id and the loading-view binding. When an adapter exists, a search header is wired to it.
 * releaseData destroys the helper.
 */
package com.obtalin.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.adapter.AttentionAdapter;
import com.obtalin.component.DividerItemDecoration;
import com.obtalin.component.LinearLayoutManagerEx;
import com.obtalin.component.ultraptr.PtrClassicFrameLayout;
import com.obtalin.component.ultraptr.mvc.MVCUltraHelper;
import com.obtalin.controller.SearchClearClickListener;
import com.obtalin.controller.SearchHeaderController;
import com.obtalin.controller.SearchHeaderFilterRunnable;
import com.obtalin.controller.SearchHeaderTextWatcher;
import com.obtalin.model.datasource.UserInfoSource;
import com.obtalin.template.LoadMoreViewWrapper;
import com.obtalin.template.LoadingViewWrapper;
import com.obtalin.url.URLParam;
import com.obtalin.util.ViewUtil;

public abstract class BaseRefreshActivity extends BaseActivity implements UserInfoSource.Listener {
    public AttentionAdapter adapter;
    public MVCUltraHelper mvcHelper;
    public PtrClassicFrameLayout refreshLayout;
    public RecyclerView recyclerView;

    @Override
    public void initContent(Bundle savedInstanceState) {
        // initData runs before the views are built, so any fields it sets are ready for
        // getListUserId, isLoadOnStart and initAdapter.
        initData();
        initRefreshViews();
    }

    public abstract void initData();

    @Override
    public void releaseData() {
        if (mvcHelper != null) {
            mvcHelper.destroy();
        }
    }

    public void initRefreshViews() {
        PtrClassicFrameLayout ptrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.recom_pull_refresh_view);
        ViewUtil.setupRefresh(ptrFrameLayout, true);
        refreshLayout = ptrFrameLayout;
        RecyclerView listView = (RecyclerView) findViewById(R.id.list);
        recyclerView = listView;
        LinearLayoutManagerEx manager = new LinearLayoutManagerEx(this);

        listView.addItemDecoration(new DividerItemDecoration(this, R.drawable.divider_line_drawable));
        listView.setLayoutManager(manager);

        LoadMoreViewWrapper loadMoreView = new LoadMoreViewWrapper();
        // Lets the subclass fill the loading text and retry button; it reports the custom views as
        // bound for every call.
        LoadingViewWrapper loadingHelper = new LoadingViewWrapper() {
            @Override
            public boolean bindCustomViews(TextView contentView, Button retryButton) {
                onLoadingRetry(contentView, retryButton);
                return true;
            }
        };
        mvcHelper = new MVCUltraHelper<>(refreshLayout, loadingHelper, loadMoreView);
        // The source gets the API base, the listed user's id and whether to load at start. It is
        // attached to the helper before the adapter is set.
        UserInfoSource adapterSource = new UserInfoSource(com.obtalin.url.URLConst.api(), getListUserId(), isLoadOnStart());
        adapterSource.scoped = true;
        adapterSource.activity = this;
        mvcHelper.dataSource = adapterSource;
        // initAdapter must assign the adapter field. If it leaves it null, no search header is
        // wired.
        initAdapter();
        if (adapter != null) {
            View searchLayout = findViewById(R.id.box_search);
            // The text watcher, the clear button and the filter runnable all share this one
            // controller. It filters the adapter through its handler and reports through a
            // SearchListener.
            SearchHeaderController headerController = new SearchHeaderController();
            headerController.handler = new Handler();
            headerController.filterTask = new SearchHeaderFilterRunnable(headerController);
            headerController.adapter = adapter;
            View searchTextView = searchLayout.findViewById(R.id.im_contact_search_tv);
            headerController.clearButton = searchLayout.findViewById(R.id.im_contact_del_all);
            headerController.clearButton.setOnClickListener(new SearchClearClickListener(headerController));
            headerController.searchInput = (EditText) searchLayout.findViewById(R.id.im_contact_search_et);
            headerController.searchInput.addTextChangedListener(new SearchHeaderTextWatcher(headerController, searchTextView));
            headerController.refreshCallback = new SearchListener();
        }
        mvcHelper.setAdapter(adapter);

        TextView titleTextView = (TextView) findViewById(R.id.action_title);
        titleTextView.setText(getTitleText());
        // Pull gestures are disabled after setup, while the helper stays attached to the frame.
        refreshLayout.setEnabled(false);
    }

    public abstract String getTitleText();

    public abstract void onLoadingRetry(TextView contentView, Button retryButton);

    public abstract void initAdapter();

    public abstract String getListUserId();

    /**
     * Passed to the UserInfoSource constructor; subclasses can override it to return false.
     */
    public boolean isLoadOnStart() {
        return true;
    }

    @Override
    public void onPrepareParam(URLParam param) {

    }
}
