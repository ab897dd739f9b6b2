/*
 * Shows KTV rooms in a two-column grid with pull-to-refresh and scroll-triggered paging.
 * KtvRoomListPresenter holds the list type, the adapter, and a page counter and more-flag for each
 * type. Pulling or startRefresh resets the current type's page to 0 and reloads it. Reaching the
 * last row advances that type's page and loads it, and switching tabs changes the type and redraws
 * the footer. Each type keeps its own page, so switching tabs does not reset the others.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.adapter.EasyBothAdapter;
import com.obtalin.component.KRoomHeaderView;
import com.obtalin.component.LoadMoreView;
import com.obtalin.component.ultraptr.PtrClassicFrameLayout;
import com.obtalin.component.ultraptr.PtrFrameLayout;
import com.obtalin.component.ultraptr.PtrHandler;
import com.obtalin.controller.KtvRoomListPresenter;
import com.obtalin.controller.LoginController;
import com.obtalin.family.net.utils.BaseDao;
import com.obtalin.ktv.beans.KtvRoomInfo;
import com.obtalin.util.IntentHelper;
import com.utils.OnRecyclerViewScrollListener;
import com.utils.RecyclerViewHelper;

/**
 * The KTV tab of the main screen: the room list with its header (tabs all/family/followed and the
 * family ranking) and a load-more footer. List types are 1 public, 2 family, 3 followed.
 */
public class KRoomFragment extends BaseFragment implements KRoomHeaderView.OnMenuClickListener,
        EasyBothAdapter.OnItemClickListener, OnRecyclerViewScrollListener.OnLastItemVisiableListener {
    public KtvRoomListPresenter presenter;
    public KRoomHeaderView headerView;
    public LoadMoreView loadMoreView;
    public RecyclerView recyclerView;
    public PtrClassicFrameLayout refreshLayout;
    public OnRecyclerViewScrollListener loadMoreListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_kroom, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.recom_pull_refresh_view);
        recyclerView = view.findViewById(R.id.list);
        RecyclerViewHelper.setupGridList(recyclerView, 2);
        // Header and footer rows span both columns.
        ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The adapter is looked up on every call, so the lookup also works before the
                // adapter is set; with no adapter, every row takes one column.
                EasyBothAdapter adapter = (EasyBothAdapter) recyclerView.getAdapter();
                // Example: with a header, a footer and four rooms, getItemCount is 6, so positions
                // 0 and 5 span both columns and positions 1 to 4 take one each.
                boolean full = adapter != null && ((adapter.hasHeader() && position == 0)
                        || (adapter.footerView != null && position == adapter.getItemCount() - 1));
                return full ? 2 : 1;
            }
        });
        loadMoreListener = new OnRecyclerViewScrollListener(this);
        recyclerView.addOnScrollListener(loadMoreListener);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list cannot scroll further up, that is,
                // when it is at its top.
                return !content.canScrollVertically(-1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshRooms();
            }
        });
        // The new presenter is not kept here, yet presenter is used on the next line, so its
        // constructor has to store itself in this fragment's field.
        new KtvRoomListPresenter(this);
        presenter.start();
        // Public rooms are shown first.
        presenter.setListType(1);
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.destroy();
        }
        super.onDestroyView();
    }

    /** Pulls page 0 of the shown list and the family ranking. */
    public void startRefresh() {
        refreshLayout.autoRefresh(false);
    }

    public void refreshRooms() {
        KtvRoomListPresenter p = presenter;
        // Any type other than 1 or 2 is treated as the followed list.
        if (p.listType == 1) {
            p.publicPage = 0;
        } else if (p.listType == 2) {
            p.familyPage = 0;
        } else {
            p.focusPage = 0;
        }
        // Reloads page 0 of the current type. The family ranking below is fetched on every
        // refresh, whichever tab is shown.
        p.loadRoomsDelayed(p.listType, 0);
        BaseDao.request(p.lifeCycleListener, new String[]{"cmd", "family._familyRankList", "page", "0", "qty", "20"});
    }

    /** 0: a page arrived, 1: the request failed. */
    public void setLoadMoreState(int state) {
        // Footer updates are skipped until the footer view exists.
        if (loadMoreView == null) {
            return;
        }
        // Example: after a page arrives (state 0), the footer shows click-to-load if the current
        // type has more, and no-more otherwise.
        if (state == 1) {
            loadMoreView.showFailed();
        } else if (hasMore()) {
            loadMoreView.showClickToLoad();
        } else {
            loadMoreView.showNoMore();
        }
    }

    public boolean hasMore() {
        KtvRoomListPresenter p = presenter;
        // Any type other than 1 or 2 reads the followed list's flag.
        return p.listType == 1 ? p.hasMorePublic : p.listType == 2 ? p.hasMoreFamily : p.hasMoreFocus;
    }

    @Override
    public void onLastItemVisible(RecyclerView recyclerView) {
        KtvRoomListPresenter p = presenter;
        // Scroll events that arrive before the presenter or its adapter exist are ignored.
        if (p == null || p.adapter == null) {
            return;
        }
        if (!hasMore()) {
            loadMoreView.showNoMore();
            loadMoreListener.resetState();
            return;
        }
        loadMoreView.showLoading();
        // The counter is incremented before use, so after page 0 the first scroll to the end
        // requests page 1.
        int page = p.listType == 1 ? ++p.publicPage : p.listType == 2 ? ++p.familyPage : ++p.focusPage;
        p.loadRoomsDelayed(p.listType, page);
    }

    @Override
    public void onTabSelected(int position) {
        // Tab positions 0, 1 and 2 map to list types 1, 2 and 3.
        presenter.setListType(position + 1);
        // State 0 makes the footer reflect the new type's more-flag.
        setLoadMoreState(0);
    }

    @Override
    public void onItemClick(View view, int pos) {
        // pos indexes the adapter's rooms list directly.
        KtvRoomInfo room = presenter.adapter.rooms.get(pos);
        // The room opens only when showLoginDialogIfNeeded returns false.
        if (!LoginController.getInstance().showLoginDialogIfNeeded()) {
            IntentHelper.startKtvLiveActivity(room.roomId);
        }
    }
}
