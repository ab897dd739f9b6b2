/*
 * Lazily builds a selectable song list. onCreate copies the arguments written by newInstance into
 * fields. initLazyView creates the SongChooseListController if none was assigned and attaches the
 * filter spinner, adapter, RecyclerView, data source, loading views and an MVC helper to it,
 * picking the source and views from the controller's list key. Inside a SongChooseFragment the
 * parent's refresh layout drives the helper; otherwise this fragment's own pull-to-refresh layout
 * does. Teardown releases what initLazyView set up, and refresh and search forward to the
 * controller only once it exists.
 */
package com.obtalin.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.AppApplication;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.adapter.TabSongListAdapter;
import com.obtalin.component.DividerItemDecoration;
import com.obtalin.component.LinearLayoutManagerEx;
import com.obtalin.component.MelodySearchMoreView;
import com.obtalin.component.ultraptr.PtrClassicFrameLayout;
import com.obtalin.component.ultraptr.mvc.ComponentRefreshView;
import com.obtalin.component.ultraptr.mvc.MVCHelper;
import com.obtalin.component.ultraptr.mvc.MVCUltraHelper;
import com.obtalin.controller.SongChooseEmptyView;
import com.obtalin.controller.SongChooseListController;
import com.obtalin.controller.SongChooseRankSource;
import com.obtalin.controller.TabSongPlayButtonListener;
import com.obtalin.model.SongInfo;
import com.obtalin.model.datasource.DailySongInfoSource;
import com.obtalin.model.datasource.SongInfoSource;
import com.obtalin.template.LoadMoreViewWrapper;
import com.obtalin.template.LoadingViewWrapper;
import com.obtalin.util.DwnToViewHelper;
import com.obtalin.util.IRefreshable;
import com.obtalin.util.ISearchable;
import com.obtalin.util.UiUtils;
import com.obtalin.util.Util;
import com.obtalin.util.ViewUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SongChooseListFragment extends BaseLazyFragment implements IRefreshable, ISearchable {

    /**
     * Created in initLazyView unless already set; it holds every view and helper the fragment
     * builds, and the teardown and refresh paths read them back from it.
     */
    public SongChooseListController controller;
    public String cmd;
    /**
     * Stays true only when the argument is absent; newInstance always stores false, so fragments
     * made by the factory cannot be dragged on their own layout.
     */
    public boolean pullToRefresh = true;
    public boolean autoLoadData = true;
    public boolean showSingCount = true;
    public int fromType = 0;

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_song_choose_list, null);
    }

    /**
     * Stores every option in the argument bundle, which the framework keeps with the fragment, and
     * onCreate reads them back; the LAZY flag is written here but not read in this class.
     */
    public static SongChooseListFragment newInstance(boolean autoLoadData, int fromType, String cmd, boolean showSingCount, boolean lazy) {
        SongChooseListFragment f = new SongChooseListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("cmd", cmd);
        bundle.putInt("key_from_type", fromType);
        bundle.putBoolean("PULL_TO_REFRESH", false);
        bundle.putBoolean("LAZY", lazy);
        bundle.putBoolean("AUTO_LOAD_DATA", autoLoadData);
        bundle.putBoolean("SHOW_SING_COUNT", showSingCount);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public final void initLazyView(@NonNull View sourceView, @Nullable Bundle savedInstanceState) {
        // A controller assigned before the view is built is kept, so its list key and filter index
        // win over the cmd and fromType fields.
        if (controller == null) {
            controller = new SongChooseListController(this, cmd, fromType, showSingCount, autoLoadData);
        }
        Fragment parentFrag = getParentFragment();
        // Inside a SongChooseFragment the parent's refresh layout and handler drive this list,
        // which later selects MVCHelper instead of MVCUltraHelper.
        if (parentFrag instanceof SongChooseFragment) {
            SongChooseFragment parent = (SongChooseFragment) parentFrag;
            ComponentRefreshView refreshView = new ComponentRefreshView(parent.refreshLayout,
                    sourceView.findViewById(R.id.gv_song), sourceView.findViewById(R.id.recom_pull_refresh_view), parent.refreshHandler);
            controller.refreshView = refreshView;
        }
        boolean pullToRefresh = this.pullToRefresh;
        // Read from the controller rather than from the cmd and fromType fields, so they match a
        // reused controller.
        String listCmd = controller.listKey;
        int listFromType = controller.filterIndex;
        controller.filterSpinner = (Spinner) sourceView.findViewById(R.id.filter_spinner);
        if (controller.filterSpinner != null) {
            // only the rank lists offer a time filter
            if (!"melody._singRank".equals(listCmd) && !"song._chorusRank".equals(listCmd)) {
                controller.filterSpinner.setVisibility(View.GONE);
            } else {
                controller.filterSpinner.setVisibility(View.VISIBLE);
                UiUtils.setupSpinner(controller.filterSpinner, R.array.time_rank_filter_options, R.layout.item_rank_single_choice_current);
                controller.filterSpinner.setDropDownWidth(Util.getScreenWidth());
                // The spinner position is restored from the filter saved per list key in
                // Configure, and the controller receives later selections.
                controller.filterSpinner.setSelection(Configure.getInstance().getListFilter(listCmd));
                controller.filterSpinner.setOnItemSelectedListener(controller);
            }
        }
        Context context = sourceView.getContext();
        // The third argument is true only for filter index 0; for example, index 2 passes false
        // and 2.
        controller.adapter = new TabSongListAdapter(controller.fragment.getActivity(), false,
                controller.filterIndex == 0, controller.filterIndex, controller.enableHeader);
        controller.adapter.playButtonListener = new TabSongPlayButtonListener();
        RecyclerView recyclerView = (RecyclerView) sourceView.findViewById(R.id.gv_song);
        LinearLayoutManagerEx layoutManager = new LinearLayoutManagerEx(AppApplication.getAvalibleContext());
        recyclerView.addItemDecoration(new DividerItemDecoration(context, R.drawable.divider_line_drawable));
        recyclerView.setLayoutManager(layoutManager);
        controller.recyclerView = recyclerView;
        SongInfoSource source;
        // The daily recommendation list pages 50 songs at a time and gets a Handler bound to the
        // looper of the thread running initLazyView; every other key uses a rank source that is
        // handed the controller.
        if ("melody.recommend".equals(listCmd)) {
            DailySongInfoSource dailySource = new DailySongInfoSource(listCmd, listFromType);
            source = dailySource;
            dailySource.handler = new Handler();
            source.pageSize = 50;
        } else {
            source = new SongChooseRankSource(controller, controller.listKey, listFromType);
        }
        sourceView.getContext();
        PtrClassicFrameLayout layout = (PtrClassicFrameLayout) sourceView.findViewById(R.id.recom_pull_refresh_view);
        ViewUtil.setupPtrFrameLayout(layout, false);
        // The own layout is set up even when a parent refresh view is used; dragging follows
        // pullToRefresh, which is false for factory-made instances.
        layout.disableWhenHorizontalMove = true;
        layout.setDraggable(pullToRefresh);
        LoadingViewWrapper loadingView;
        LoadMoreViewWrapper loadMoreView;
        if ("melody._search".equals(listCmd)) {
            loadingView = new SongChooseEmptyView(controller);
            loadMoreView = new MelodySearchMoreView();
        } else {
            loadingView = new LoadingViewWrapper();
            loadMoreView = new LoadMoreViewWrapper();
        }
        // A parent refresh view selects the plain MVCHelper; without one the helper wraps this
        // fragment's PtrClassicFrameLayout.
        if (controller.refreshView != null) {
            controller.mvcHelper = new MVCHelper<>(controller.refreshView, loadingView, loadMoreView);
        } else {
            controller.mvcHelper = new MVCUltraHelper<>(layout, loadingView, loadMoreView);
        }
        MVCHelper helper = controller.mvcHelper;
        // Source and adapter are attached before the refresh below, so the first load has both.
        helper.dataSource = source;
        helper.setAdapter(controller.adapter);
        sourceView.findViewById(R.id.loading).setVisibility(View.GONE);
        // Without auto refresh the list stays empty until refresh() or search() is called.
        if (controller.enableAutoRefresh) {
            controller.mvcHelper.refresh(false);
        }
        // The download helper watches the same RecyclerView and adapter; onLazyViewDestroyed
        // unregisters it.
        DwnToViewHelper downloadHelper = new DwnToViewHelper(controller.recyclerView);
        controller.viewHelper = downloadHelper;
        downloadHelper.adapter = controller.adapter;
        downloadHelper.register();
    }

    @Override
    public final void onLazyViewDestroyed() {
        // Teardown reads everything from the controller, so it relies on initLazyView having run;
        // the adapter and helper are skipped when null.
        TabSongListAdapter adapter = controller.adapter;
        if (adapter != null) {
            adapter.release();
        }
        MVCHelper<List<SongInfo>> helper = controller.mvcHelper;
        if (helper != null) {
            helper.destroy();
        }
        EventBus.getDefault().unregister(controller);
        controller.viewHelper.unregister();
    }

    /**
     * Scrolls back to the top before reloading; both steps are skipped until initLazyView has
     * built the controller and views.
     */
    @Override
    public final void refresh() {
        if (controller != null) {
            RecyclerView recyclerView = controller.recyclerView;
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
            MVCHelper<List<SongInfo>> helper = controller.mvcHelper;
            if (helper != null) {
                helper.refresh(false);
            }
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys fall back to the same defaults as the field initializers, and with no
        // arguments at all the fields stay unchanged.
        Bundle args = getArguments();
        if(args!=null){
            cmd = args.getString("cmd");
            pullToRefresh = args.getBoolean("PULL_TO_REFRESH", true);
            autoLoadData = args.getBoolean("AUTO_LOAD_DATA", true);
            showSingCount = args.getBoolean("SHOW_SING_COUNT", true);
            fromType = args.getInt("key_from_type", 0);
        }
    }

    @Override
    public final void search(int type, String keyword) {
        if (controller != null) {
            controller.search(type, keyword);
        }
    }
}
