/*
 * Builds a pull-to-refresh, paged RecyclerView list from a subclass's data source, item layouts
 * and bind logic. initLazyView reads flags from the arguments and wires a PtrClassicFrameLayout to
 * an MVCUltraHelper that holds the data source, a loading view and an optional load-more view. It
 * may schedule a first refresh, then hands the controller to setupRecyclerView, which attaches the
 * layout manager and gives a SimpleDataAdapter to the helper. SimpleDataAdapter forwards binding,
 * holder creation, attach and detach, and layout lookup back to the enclosing fragment's
 * overridable hooks. The controller field holds the shared views and helper; it stays null until
 * initLazyView finishes, and onLazyViewDestroyed destroys its helper.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.component.LinearLayoutManagerEx;
import com.obtalin.component.ultraptr.PtrClassicFrameLayout;
import com.obtalin.component.ultraptr.mvc.IAsyncDataSource;
import com.obtalin.component.ultraptr.mvc.MVCUltraHelper;
import com.obtalin.template.LoadMoreViewWrapper;
import com.obtalin.template.LoadingViewWrapper;
import com.obtalin.util.ViewUtil;

import java.util.List;

/**
 * 简单列表，自动处理拉刷新、加载更多等
 */
public abstract class SimpleListFragment<BEAN> extends BaseLazyFragment {

    /**
     * Groups the refresh layout, the list and the helper that drives loading, so subclasses can
     * reach them together; all three are assigned only while initLazyView runs.
     */
    public class SimpleRecyclerViewController<BEAN> {
        public PtrClassicFrameLayout refreshLayout;
        public RecyclerView recyclerView;
        public MVCUltraHelper<List<BEAN>> helper;

        /**
         * Needs recyclerView to be assigned, which happens in initLazyView before
         * setupRecyclerView is called.
         */
        public final void addItemDecoration(RecyclerView.ItemDecoration decoration) {
            recyclerView.addItemDecoration(decoration);
        }
    }

    /**
     * SimpleListFragment 使用的 Adapter
     */
    public class SimpleDataAdapter extends BaseRecyclerAdapter {
        public SimpleDataAdapter(SimpleListFragment fragment) {
            super(fragment);
        }

        @SuppressWarnings("unchecked")
        @Override
        public final void bindItem(Holder holder, Object data, int pos, int spanCount) {
            // Each item handed over by the base adapter is cast to the list's bean type before the
            // fragment's bindItem sees it.
            SimpleListFragment.this.bindItem(holder, (BEAN) data, pos, spanCount);
        }

        @Override
        public final Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The fragment's createViewHolder returns null unless overridden, and on null the base
            // adapter builds the holder itself.
            Holder holder = SimpleListFragment.this.createViewHolder(parent, viewType);
            if (null == holder) {
                holder = super.onCreateViewHolder(parent, viewType);
            }

            return holder;
        }

        @Override
        public final void onViewAttachedToWindow(Holder holder) {
            super.onViewAttachedToWindow(holder);
            SimpleListFragment.this.onItemAttached(holder);
        }

        @Override
        public final void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
            // The framework passes the plain ViewHolder type here; the holders come from
            // onCreateViewHolder above, which returns Holder instances, so the cast matches them.
            Holder itemHolder = (Holder) holder;
            super.onViewDetachedFromWindow(itemHolder);
            SimpleListFragment.this.onItemDetached(itemHolder);
        }

        @Override
        public final int getLayoutRes(int viewType) {
            return SimpleListFragment.this.getItemLayout(viewType);
        }

        @Override
        public final int getItemType(int pos) {
            // The item type reported to the base adapter is whatever getItemSpanCount returns, so
            // with the default every position shares the type 1000.
            return SimpleListFragment.this.getItemSpanCount(pos);
        }
    }

    /**
     * Copied into the loading wrapper during initLazyView; changing it afterwards does not reach a
     * helper that is already built.
     */
    public String emptyTips;
    /**
     * These three defaults are overwritten from the arguments in initLazyView when arguments
     * exist, and a missing key there also reads as true.
     */
    public boolean autoLoadData = true;
    public boolean pullToRefresh = true;
    public boolean autoLoadMore = true;

    public SimpleListFragment<BEAN>.SimpleDataAdapter dataAdapter;
    public SimpleRecyclerViewController<BEAN> controller;

    /**
     * 选择 span 类型
     */
    public int getItemSpanCount(int pos) {
        // Serves as the item type for every position through SimpleDataAdapter.getItemType;
        // override it to give rows different types.
        return 1000;
    }

    public int getLayoutRes() {
        return R.layout.fragment_simple_list;
    }

    @Override
    public void onLazyViewDestroyed() {
        // Relies on initLazyView having already set controller.
        controller.helper.destroy();
    }

    /**
     * 刷新加载
     */
    public final void reloadData() {
        if (controller != null) {
            // Skipped until initLazyView has assigned the controller field; the false argument
            // goes straight to the helper's refresh.
            controller.helper.refresh(false);
        }
    }

    public int getLoadingPaddingTop() {
        return 0;
    }

    public int getLoadingPaddingBottom() {
        return 0;
    }

    public int getLoadingPaddingLeft() {
        return 0;
    }

    public static Bundle createArguments(boolean autoLoadData, boolean autoLoadMore, boolean pullToRefresh, String emptyTips) {
        Bundle args = new Bundle();
        // LAZY is set to false, and the other keys are the ones initLazyView reads back; for
        // example, AUTO_LOAD_DATA true makes initLazyView post the first refresh.
        args.putBoolean("LAZY", false);
        args.putBoolean("AUTO_LOAD_DATA", autoLoadData);
        args.putBoolean("AUTO_LOAD_MORE", autoLoadMore);
        args.putBoolean("PULL_TO_REFRESH", pullToRefresh);
        args.putString("EMPTY_TIPS", emptyTips);
        return args;
    }

    @Override
    public void initLazyView(View view, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (null != args) {
            // Without arguments the field values stay as they are; with arguments, any missing
            // boolean key falls back to true and a missing EMPTY_TIPS falls back to null.
            autoLoadData = args.getBoolean("AUTO_LOAD_DATA", true);
            pullToRefresh = args.getBoolean("PULL_TO_REFRESH", true);
            emptyTips = args.getString("EMPTY_TIPS", null);
            autoLoadMore = args.getBoolean("AUTO_LOAD_MORE", true);
        }

        // 数据源
        IAsyncDataSource<List<BEAN>> source = createDataSource();

        // A local controller is filled in first and is published to the field only after the list
        // is set up, so reloadData and setPageBackgroundColor ignore a half-built controller.
        SimpleRecyclerViewController<BEAN> controller = new SimpleRecyclerViewController<>();

        controller.refreshLayout = view.findViewById(R.id.simple_pull_refresh_view);
        controller.refreshLayout.keepHeaderWhenRefresh = true;
        // With pullToRefresh false the header can't be dragged, but the helper can still refresh
        // from code.
        controller.refreshLayout.setDraggable(pullToRefresh);
        ViewUtil.applyRefreshStyle(controller.refreshLayout, false);

        int paddingTop = getLoadingPaddingTop();
        int paddingBottom = getLoadingPaddingBottom();
        int paddingLeft = getLoadingPaddingLeft();
        String emptyTips = this.emptyTips;

        // MVC Helper
        LoadingViewWrapper loadingWrapper = new LoadingViewWrapper(0);
        loadingWrapper.paddingTop = paddingTop;
        loadingWrapper.paddingBottom = paddingBottom;
        loadingWrapper.paddingLeft = paddingLeft;
        loadingWrapper.emptyText = emptyTips;
        // The load-more footer wrapper is created only when autoLoadMore is set; otherwise the
        // helper gets null in its place.
        MVCUltraHelper helper = new MVCUltraHelper<>(controller.refreshLayout, loadingWrapper, autoLoadMore ? new LoadMoreViewWrapper(0) : null);
        controller.helper = helper;

        // 数据源
        helper.dataSource = source;
        helper.autoLoadMore = autoLoadMore;

        // 自动刷新
        if (autoLoadData) {
            boolean phoneRegion = this instanceof PhoneRegionFragment;
            // The first refresh is posted on the refresh layout's queue to run 50 ms later instead
            // of now, so the rest of this method, including the adapter setup, finishes before it
            // starts; whether this fragment is a PhoneRegionFragment is passed to the task.
            controller.refreshLayout.postDelayed(new SimpleListRefreshTask(controller, phoneRegion), 50);
        }

        controller.recyclerView = view.findViewById(R.id.simple_rcy_list);

        this.controller = controller;
        // Runs after recyclerView is found and the field is set, because the default setup reads
        // both controller.recyclerView and controller.helper.
        setupRecyclerView(controller);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    /**
     * 设置 RecyclerView 的 LayoutManager 与 Adapter，可以 override 自行修改
     */
    public void setupRecyclerView(final SimpleRecyclerViewController<BEAN> controller) {
        // 设置Layout Manager
        RecyclerView.LayoutManager layoutManager = createLayoutManager(getActivity());
        controller.recyclerView.setLayoutManager(layoutManager);
        // dataAdapter is recreated on each call and handed to the helper's setAdapter instead of
        // being set on the list directly.
        dataAdapter = new SimpleDataAdapter(this);

        controller.helper.setAdapter(dataAdapter);
    }

    public RecyclerView.LayoutManager createLayoutManager(FragmentActivity activity) {
        return new LinearLayoutManagerEx(activity);
    }

    /**
     * 设置背景色
     */
    public final void setPageBackgroundColor(int bgColor) {
        // getView is null before the view exists or after it is destroyed, and controller is null
        // before initLazyView, so either half may be skipped independently.
        View vw = getView();
        if (vw != null) {
            vw.setBackgroundColor(bgColor);
        }

        if (controller != null) {
            controller.refreshLayout.setBackgroundColor(bgColor);
        }
    }

    /**
     * 子fragment，需要实现的数据源接口
     */
    public abstract IAsyncDataSource<List<BEAN>> createDataSource();

    /**
     * 返回 viewType 对应的布局
     */
    public abstract int getItemLayout(int viewType);

    /**
     * 绑定 Item 数据
     *
     * @param pos       下标
     * @param spanCount RecyclerView 当前支持多少个
     */
    public abstract void bindItem(BaseRecyclerAdapter.Holder holder, BEAN bean, int pos, int spanCount);

    /**
     * Returning null, as the default does, makes the adapter fall back to its own holder creation.
     */
    public BaseRecyclerAdapter.Holder createViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * Called after the base adapter's own attach handling; onItemDetached is likewise called after
     * the detach handling.
     */
    public void onItemAttached(BaseRecyclerAdapter.Holder holder) {}

    public void onItemDetached(BaseRecyclerAdapter.Holder holder) {}
}
