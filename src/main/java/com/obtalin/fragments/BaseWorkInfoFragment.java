/*
 * Pages through one user's works in a pull-to-refresh RecyclerView backed by ProductionAdapter.
 * onViewCreated calls initViews, which builds the adapter for getUserId() and registers the
 * fragment with SongDataMgr for song._getUserSongList responses, then registers it on EventBus;
 * onDestroyView undoes both. requestPage asks SongDataMgr for a page only when a token exists, and
 * onSuccess reads the page and uid from the response key, replaces or appends items, updates
 * currentPage and decides whether more pages exist. EventBus events of type 2065 or 2076
 * re-request the current page, and types 2066 or 2075 carry hasMore back to the adapter.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.adapter.ProductionAdapter;
import com.obtalin.component.pulltorefresh.IPullToRefresh;
import com.obtalin.component.pulltorefresh.PullToRefreshBase;
import com.obtalin.event.EventData;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.EventListItem;
import com.obtalin.model.WorkInfo;
import com.obtalin.util.EventNotify;
import com.obtalin.util.ISearchable;
import com.obtalin.util.TipHelper;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import com.obtalin.listeners.WorkInfoRefreshListener;

public abstract class BaseWorkInfoFragment extends BaseFragment implements SongDataMgr.DataListener,
        View.OnLongClickListener, ISearchable {
    public IPullToRefresh refreshLayout;
    public ProductionAdapter adapter;
    /**
     * Pages loaded so far: reset to 1 by a first-page response and incremented by each later page.
     */
    public int currentPage;
    public RecyclerView recyclerView;
    public SongDataMgr dataMgr;
    public final Handler handler = new Handler();
    /**
     * Read from the position argument in onCreate, 0 when absent.
     */
    public int position = 0;
    /**
     * True while a reload started by event 2065 or 2076 awaits its hasMore event.
     */
    public boolean pendingReload;

    public boolean isFromEndDisabled()
    {
        return false;
    }

    public boolean isEditable()
    {
        return false;
    }

    public List<WorkInfo> getExtraWorkList()
    {
        return null;
    }

    public String getFilterKey() {
        return "";
    }

    public void initViews(View view)
    {
        // recyclerView is used below but not assigned here, so a subclass must set it before
        // initViews runs.
        refreshLayout = (IPullToRefresh) findViewInRoot(R.id.pull_to_refresh_layout);
        initRefresh();

        refreshLayout.setOnRefreshListener(new WorkInfoRefreshListener(this));

        adapter = new ProductionAdapter(getActivity(), recyclerView, 13, getUserId(),
                isEditable(), "BaseWorkInfoFragment_13");
        recyclerView.setAdapter(adapter);
        adapter.longClickListener = this;

        // Only registers the listener for user song list responses; no request is sent from here.
        requestFirstPage();
    }
    
    public boolean hasExtraList()
    {
        return false;
    }

    public void requestPage(int page)
    {
        if (AppData.instance.tokenInfo != null) {
            // Besides the page number, the adapter's current item count and getListType() are
            // passed; nothing is sent without AppData's token.
            dataMgr.getUserSongList(getFilterKey(), getUserId(), page, adapter.getItemCount(),
                    getListType());
        }
    }

    public abstract int getUserId();

    public abstract void initRefresh();

    public abstract void onListEnd();

    public abstract void onDataReceived(Object values, String key, int page);

    public void requestFirstPage()
    {
        dataMgr.registerListener(this, new DataFilter("song._getUserSongList"));
    }

    public int getListType()
    {
        return 2;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            position = data.getInt("position", 0);
        }

        dataMgr = SongDataMgr.getInstance();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        ProductionAdapter adapter = this.adapter;
        if (adapter != null && adapter.observeData) {
            adapter.unregisterAdapterDataObserver(adapter.dataObserver);
        }
        dataMgr.unregisterListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final boolean onLongClick(View view) {
        return false;
    }

    public void onEventMainThread(EventData event) {
        switch (event.type) {
            case 2065:
            case 2076:
                // With an empty list the refresh indicator is just stopped; otherwise the current
                // page is requested again and marked as a pending reload.
                if (adapter.getItemCount() == 0) {
                    refreshLayout.onRefreshComplete();
                }
                else {
                    pendingReload = true;
                    requestPage(currentPage);
                }
                break;
            case 2066:
            case 2075: {
                    EventListItem e = (EventListItem) event.data;
                    // A null payload returns early and leaves pendingReload as it was.
                    if (e == null) {
                        return;
                    }

                    boolean hasMore = e.hasMore;
                    // Both branches set hasMoreData; only a pending reload also reposts hasMore as
                    // a boolean event of type 1.
                    if (pendingReload) {
                        adapter.hasMoreData = hasMore;
                        EventNotify.postBoolEvent(1, hasMore);
                    }
                    else {
                        adapter.hasMoreData = hasMore;
                    }

                    pendingReload = false;
                }
                break;
        }
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onError(String key, ResponseError error) {
        LogUtils.logPrint("BaseWorkInfoFragment",
                "Error : " + error.code + "   " + error.message);
        refreshLayout.onRefreshComplete();
        TipHelper.showText(error.message, Toast.LENGTH_LONG);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onSuccess(Object response, String key) {
        // The response key is parsed into request parameters; a key that does not parse is
        // ignored.
        HashMap<String, String> values = SongDataMgr.parseKeyValues(key);
        if (values == null) {
            return;
        }
        int page = 0;
        // A missing or non-numeric page leaves 0, so the response is handled as a first page.
        try {
            page = Integer.parseInt(values.get("page"));
        } catch (Exception e) {
        }
        String cmd = values.get("cmd");
        if (getListType() == 2) {
            cmd.equals("song._getUserSongList");
        }

        // JSONObject responses skip the list handling and go straight to onDataReceived.
        if (response instanceof JSONObject) {
            onDataReceived(response, cmd, page);
            return;
        }

        // Responses for another user's list are dropped, as are ones with a missing or non-numeric
        // uid; for example uid "42" when getUserId() is 7 returns here.
        if (cmd.equals("song._getUserSongList")) {
            String uidStr = values.get("uid");
            int uid = 0;
            try {
                uid = Integer.parseInt(uidStr);
                if (uid != getUserId()) {
                    return;
                }
            } catch (Exception e) {
                return;
            }
        }

        List<WorkInfo> works = (List<WorkInfo>) response;
        if (works != null) {
            // A later page appends and advances currentPage; page 0 rebuilds the list, clearing it
            // or placing the extra works first when hasExtraList, then setting the fetched works
            // if the adapter is empty or appending them otherwise, and resets currentPage to 1.
            if (page > 0) {
                adapter.addItems(works);
                ++currentPage;
            } else {
                if (hasExtraList()) {
                    List<WorkInfo> extraList = getExtraWorkList();

                    if (extraList == null || extraList.size() == 0) {
                        // 清空所有
                        if (adapter.works != null) {
                            adapter.works.clear();
                        }
                    } else {
                        adapter.setItems(extraList);
                    }

                    if (adapter.getItemCount() == 0) {
                        adapter.setItems(works);
                    } else {
                        adapter.addItems(works);
                    }
                } else {
                    adapter.setItems(works);
                }

                currentPage = 1;
            }
            
            boolean hasMore = false;
            // Fewer than 15 works marks the last page and runs onListEnd; a full first page, e.g.
            // 15 works with page 0, leaves currentPage 1 and switches pulling to PULL_FROM_END
            // unless isFromEndDisabled.
            if (works.size() < 15) {
                onListEnd();
            } else {
                if (currentPage == 1 && !isFromEndDisabled()) {
                    refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
                hasMore = true;
            }
            refreshLayout.onRefreshComplete();

            // The works and hasMore are broadcast through EventNotify before the subclass's
            // onDataReceived receives them.
            EventNotify.postListEvent(2066, works,
                    hasMore);
            onDataReceived(works, cmd, page);
        }
    }
}
