/*
 * A refresh cancels any request in flight, may show the source's cache, then starts a request with
 * a fresh DataResponseSender. A page load starts a request only when none is running and the
 * source has more. Each sender delivers at most one result and is ignored once cancelled, so a
 * late answer to a replaced request never reaches the adapter. On a result the sender updates the
 * adapter, the refresh indicator, the load view and the footer. The footer exists only when the
 * list is a RecyclerView whose adapter supports footers.
 */
package com.obtalin.component.ultraptr.mvc;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Binds a paged data source to a list: refresh replaces the adapter's data, loadMore appends the
 * next page, and the load views show loading, empty, error and footer states on the way.
 */
public class MVCHelper<DATA> {
    public IAsyncDataSource<DATA> dataSource;
    public IDataAdapter<DATA> adapter;
    public final ILoadViewFactory.ILoadView loadView;
    public final ILoadViewFactory.ILoadMoreView loadMoreView;
    /**
     * When true, scrolling a RecyclerView down to its end starts the next page.
     */
    public boolean autoLoadMore = true;
    public final RefreshStateObserver refreshStateObserver = new RefreshStateObserver();
    private final IRefreshView refreshView;
    private final View contentView;
    /**
     * Handle of the latest request; refresh and destroy cancel it, loadMore never does.
     */
    private RequestHandle requestHandle;
    /**
     * Sender of the latest request; while it is not done, loadMore does nothing.
     */
    private DataResponseSender sender;
    /**
     * True only after setAdapter has built the footer; every use of loadMoreView checks it.
     */
    private boolean footReady;

    public MVCHelper(IRefreshView refreshView, ILoadViewFactory.ILoadView loadView, ILoadViewFactory.ILoadMoreView loadMoreView) {
        this.refreshView = refreshView;
        this.loadView = loadView;
        this.loadMoreView = loadMoreView;
        this.contentView = refreshView.getContentView();
        // Pulling to refresh and tapping retry on the error view both reload page one without
        // forcing the cache.
        refreshView.setOnRefreshListener(() -> refresh(false));
        if (loadView != null) {
            loadView.bindView(refreshView.getSwitchView(), v -> refresh(false));
        }
    }

    public void setDataSource(IAsyncDataSource<DATA> dataSource) {
        this.dataSource = dataSource;
    }

    public void setAdapter(IDataAdapter<DATA> adapter) {
        this.adapter = adapter;
        // For any other content view the adapter is only stored, with no scroll trigger and no
        // footer.
        if (!(contentView instanceof RecyclerView)) {
            return;
        }
        final RecyclerView recyclerView = (RecyclerView) contentView;
        // The adapter must also be a RecyclerView.Adapter, or this cast throws.
        recyclerView.setAdapter((RecyclerView.Adapter) adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // dy > 0 is a downward scroll, and canScrollVertically(1) false means the bottom
                // is reached. Repeated calls are harmless because loadMore ignores them while a
                // request runs.
                if (autoLoadMore && dy > 0 && !rv.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
        if (loadMoreView != null && adapter instanceof ILoadViewFactory.IFooterSupport) {
            final ILoadViewFactory.IFooterSupport footerSupport = (ILoadViewFactory.IFooterSupport) adapter;
            loadMoreView.initFootView(layoutId -> {
                // Inflates with the list as parent, for layout params only, without attaching; the
                // adapter then adds the view as its footer.
                View foot = LayoutInflater.from(recyclerView.getContext()).inflate(layoutId, recyclerView, false);
                footerSupport.addFooter(foot);
                return foot;
            }, v -> loadMore());
            footReady = true;
        }
    }

    /**
     * Reloads from the first page. An empty list first shows the source's cache, if it keeps
     * one (forceCache reads it again even after the first time), else the loading view.
     */
    public void refresh(boolean forceCache) {
        if (dataSource == null || adapter == null) {
            return;
        }
        // Drops the previous request first, so its late result can't overwrite the reload.
        cancel();
        // The cache is shown only for an empty list, and before the loading choice below. For
        // example, an empty adapter that gets ten cached items shows the refresh indicator instead
        // of the loading view.
        if (adapter.isEmpty() && dataSource instanceof IDataCacheLoader) {
            DATA cache = ((IDataCacheLoader<DATA>) dataSource).loadCache(forceCache);
            if (cache != null) {
                adapter.setData(cache, true);
            }
        }
        DataResponseSender s = new DataResponseSender(true);
        sender = s;
        refreshStateObserver.onStartRefresh(adapter);
        if (adapter.isEmpty() && loadView != null) {
            loadView.showLoading();
        } else {
            refreshView.showRefreshing();
        }
        try {
            // If the source answers synchronously, the sender is already done before the handle is
            // stored.
            requestHandle = dataSource.refresh(s);
        } catch (Exception e) {
            // A source that throws is reported the same way as a failed request, through the new
            // sender.
            s.sendError(e);
        }
    }

    /** Loads the next page unless a request runs or the source has no more. */
    public void loadMore() {
        // A refresh in flight also blocks page loads, since it is the current sender too.
        if (dataSource == null || adapter == null || (sender != null && !sender.done) || !dataSource.hasMore()) {
            return;
        }
        DataResponseSender s = new DataResponseSender(false);
        sender = s;
        // Without a footer, a page load shows no progress.
        if (footReady) {
            loadMoreView.showLoading();
        }
        try {
            requestHandle = dataSource.loadMore(s);
        } catch (Exception e) {
            s.sendError(e);
        }
    }

    private void cancel() {
        if (sender != null) {
            // Marks the old sender so that whatever it receives later is dropped.
            sender.cancelled = true;
            sender = null;
        }
        if (requestHandle != null) {
            requestHandle.cancel();
            requestHandle = null;
        }
    }

    /**
     * Call when the screen goes away, so that no late result touches its views.
     */
    public void destroy() {
        cancel();
    }

    private void updateFoot() {
        if (!footReady) {
            return;
        }
        // After each successful result the footer offers a tap to load when more pages exist, and
        // disappears otherwise.
        if (dataSource.hasMore()) {
            loadMoreView.showClickToLoad();
        } else {
            loadMoreView.hideFoot();
        }
    }

    /** The sender handed to the data source for one refresh or one page. */
    public class DataResponseSender extends ResponseSender<DATA> {
        private final boolean isRefresh;
        /**
         * Set by the first result; a second sendData or sendError on the same sender is ignored.
         */
        private boolean done;

        DataResponseSender(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        public void sendData(DATA data) {
            if (cancelled || done) {
                return;
            }
            done = true;
            // The adapter is updated before isEmpty is asked, so the empty view reflects the new
            // data.
            adapter.setData(data, isRefresh);
            if (isRefresh) {
                refreshView.showRefreshComplete();
                refreshStateObserver.onEndRefresh(adapter, data);
            }
            // Page loads also switch the load view, which shows the content unless the adapter is
            // still empty.
            if (loadView != null) {
                if (adapter.isEmpty()) {
                    loadView.showEmptyView();
                } else {
                    loadView.showContent();
                }
            }
            updateFoot();
        }

        @Override
        public void sendError(Exception e) {
            if (cancelled || done) {
                return;
            }
            done = true;
            // A failed refresh keeps the existing data. An empty list shows the error view with
            // its retry; a filled list shows only a toast.
            if (isRefresh) {
                refreshView.showRefreshComplete();
                refreshStateObserver.onEndRefresh(adapter, null);
                if (loadView != null) {
                    if (adapter.isEmpty()) {
                        loadView.showError();
                    } else {
                        loadView.showLoadFailedToast();
                    }
                }
            } else if (footReady) {
                loadMoreView.showError(e);
            }
        }
    }

    /** Passes refresh start and end on to the listener a screen sets. */
    public static class RefreshStateObserver {
        /**
         * Set by a screen; while it is null, refresh start and end are not reported.
         */
        public OnRefreshStateChangeListener listener;

        void onStartRefresh(IDataAdapter adapter) {
            if (listener != null) {
                listener.onStartRefresh(adapter);
            }
        }

        void onEndRefresh(IDataAdapter adapter, Object result) {
            if (listener != null) {
                listener.onEndRefresh(adapter, result);
            }
        }
    }
}
