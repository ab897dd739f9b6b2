/*
 * Shows a paged list of wallet records in a LoadingLayout over a pull-to-refresh RecyclerView,
 * with MyWalletPresenter doing the loading. onCreate builds the presenter for the record type and
 * registers this fragment as its view. onViewCreated wires the listeners and calls start once the
 * views exist. The presenter drives the screen back through the show and set methods, while reload
 * and pull-up read or advance its page field directly.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.component.LoadingLayout;
import com.obtalin.component.pulltorefresh.PullToRefreshBase;
import com.obtalin.component.pulltorefresh.PullToRefreshRecyclerView;
import com.obtalin.controller.MyWalletContact;
import com.obtalin.controller.MyWalletPresenter;
import com.obtalin.dialog.AlertLoadingDialog;
import com.utils.RecyclerViewHelper;

public class WalletRecordFragment extends BaseFragment implements MyWalletContact.View, View.OnClickListener, PullToRefreshBase.OnRefreshListener2<RecyclerView>, LoadingLayout.OnReLoadCallBack {

    public MyWalletPresenter presenter;
    /**
     * 刷新view
     */
    public PullToRefreshRecyclerView refreshView;
    public int type;
    public LoadingLayout loadingLayout;
    public RecyclerView recyclerView;
    public AlertLoadingDialog loadingDialog;

    public void showLoadingState(boolean loading) {
        if (loading) {
            loadingLayout.showLoadingView();
        } else {
            loadingLayout.showTargetView();
        }
    }

    /**
     * Maps the presenter's refreshing state onto the LoadingLayout: the loading view while true,
     * the list while false.
     */
    public void setRefreshing(boolean refreshing) {
        showLoadingState(refreshing);
    }

    public void showEmptyState() {
        loadingLayout.showEmptyView();
    }

    public void setRefreshMode(PullToRefreshBase.Mode pullUpEnable) {
        refreshView.setMode(pullUpEnable);
    }

    /**
     * Clearing the field after dismiss makes a repeated call do nothing.
     */
    public void dismissLoadingDialog(boolean isSuccess) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onPullDownToRefresh() {

    }

    @Override
    public void onReLoad() {
        if (presenter != null) {
            showLoadingState(true);
            // Retries the current page rather than the next one, e.g. with page 3 it asks for page
            // 3 again.
            presenter.loadWalletPage(presenter.page);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Missing arguments throw a NullPointerException that is caught here, leaving type at
            // its default 0; arguments without a "type" key give 3.
            type = getArguments().getInt("type", 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (presenter == null) {
            presenter = new MyWalletPresenter(getActivity(), type);
            presenter.setView(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layView = inflater.inflate(R.layout.frag_wallet_record, container, false);
        loadingLayout = layView.findViewById(R.id.loading_layout);
        refreshView = layView.findViewById(R.id.list);
        return layView;
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshView.setOnRefreshListener(this);
        // Only pull-from-end is enabled, so the list can load further pages but has no pull-down
        // refresh.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView = refreshView.getRefreshableView();
        RecyclerViewHelper.setupVerticalListWithDivider(recyclerView);
        loadingLayout.showLoadingView();
        loadingLayout.setOnReloadCallBack(this);
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void onPullUpToRefresh() {
        if (presenter != null) {
            // The pre-increment moves the presenter to the next page before the request, so page 1
            // leads to a request for page 2.
            presenter.loadWalletPage(++presenter.page);
        }
    }
}
