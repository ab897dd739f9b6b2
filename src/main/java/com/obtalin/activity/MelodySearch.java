/*
 * Sets up the melody search screen by building one MelodySearchController and filling its fields
 * with this screen's views, adapters, data source and listeners, so the controller drives
 * searching, history and results from then on. Setup registers the controller on the SongDataMgr
 * singleton for two event codes, binds the search history to a list, runs the controller's reset
 * and first text check, and opens the keyboard. The back key first hides noResultView and
 * re-checks the input; releaseData removes the registrations and clears the shared search result.
 */
package com.obtalin.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.AppApplication;
import com.obtalin.R;
import com.obtalin.component.DividerItemDecoration;
import com.obtalin.component.LinearLayoutManagerEx;
import com.obtalin.component.MelodySearchMoreView;
import com.obtalin.component.ultraptr.mvc.MVCHelper;
import com.obtalin.component.ultraptr.mvc.RefreshView;
import com.obtalin.controller.MelodySearchController;
import com.obtalin.controller.MelodyEmptyView;
import com.obtalin.controller.MelodySearchEditorActionListener;
import com.obtalin.controller.SearchItemClickListener;
import com.obtalin.controller.SearchRunnable;
import com.obtalin.controller.SearchTextWatcher;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.datasource.SongSearchSource;
import com.obtalin.util.DwnToViewHelper;
import com.obtalin.util.HistoryRecorder;
import com.obtalin.util.Util;
import com.utils.LogUtils;

import java.util.ArrayList;

/**
 * 搜索歌曲列表
 * <ul>
 * <li>搜歌功能，根据输入框的内容搜索</li>
 * </ul>
 */
public class MelodySearch extends BaseActivity {
    public MelodySearchController controller;
    /**
     * Read from the launching intent's key_from_type extra, 0 when absent, and copied into the
     * controller's tabType.
     */
    public int sourceType = 0;

    /**
     * Swallows the back press only while noResultView is showing: it hides it and re-checks the
     * current input with true; returning false leaves the press unhandled here.
     */
    @Override
    public final boolean handleBackPressed() {
        if (controller.noResultView.getVisibility() == View.VISIBLE) {
            controller.noResultView.setVisibility(View.GONE);
            controller.onSearchTextChanged(controller.searchInput.getText(), true);
            return true;
        }
        return false;
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_melody_search);
        if (getIntent() != null) {
            sourceType = getIntent().getIntExtra("key_from_type", 0);
        }

        controller = new MelodySearchController();
        // Search state starts at -1 before any search has run.
        controller.searchState = -1;
        controller.handler = new Handler();
        // The search runnable is posted on the controller's handler; releaseData removes it from
        // that handler.
        controller.searchTask = new SearchRunnable(controller);
        controller.tabType = sourceType;
        controller.songDataMgr = SongDataMgr.getInstance();
        // Each listener code registered here is removed by the same code in releaseData.
        controller.songDataMgr.addListener(controller, 4015);
        controller.songDataMgr.addListener(controller, 4016);
        controller.activity = this;
        controller.historyRecorder = HistoryRecorder.instance;
        controller.searchInput = (EditText) findViewById(R.id.search_content_et);
        controller.searchInput.setOnEditorActionListener(new MelodySearchEditorActionListener(controller));
        Drawable drawable = getResources().getDrawable(R.drawable.ico_search_new_music_gray);
        // setCompoundDrawables uses the drawable's bounds as given, so they are set to its
        // intrinsic size first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        controller.searchInput.setCompoundDrawables(drawable, null, null, null);
        controller.searchInput.setCompoundDrawablePadding(Util.dpToPxContext(this, 5.0F));
        controller.searchInput.addTextChangedListener(new SearchTextWatcher(controller, 0));
        controller.loadingView = findViewById(R.id.search_del_all);
        controller.loadingView.setOnClickListener(controller);

        controller.refreshView = (RefreshView) findViewById(R.id.refresh_view);
        controller.refreshView.onRefreshCompleteListener = controller;
        controller.recyclerView = (RecyclerView) findViewById(R.id.list);
        controller.recyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.divider_line_drawable2));
        controller.recyclerView.setLayoutManager(new LinearLayoutManagerEx(AppApplication.getAvalibleContext()));
        controller.listView = (ListView) findViewById(R.id.melody_search_lv);

        // Ties the refresh view to an empty view and a load-more view; its data source and adapter
        // are set below.
        controller.mvcHelper = new MVCHelper<>(
                controller.refreshView,
                new MelodyEmptyView(controller),
                new MelodySearchMoreView());
        controller.dataHelper = new DwnToViewHelper(controller.recyclerView);

        // Must run before setAdapter below, which reads songAdapter.
        controller.createSongAdapter();
        controller.searchSource = new SongSearchSource("melody._search", false);
        controller.mvcHelper.dataSource = controller.searchSource;
        controller.mvcHelper.setAdapter(controller.songAdapter);
        controller.errorView = findViewById(R.id.search_id_empty);
        controller.noResultView = findViewById(R.id.search_loading);
        findViewById(R.id.search_go_btn).setOnClickListener(controller);

        ArrayList<String> list = controller.historyRecorder.getHistory();
        // The history list backs an ArrayAdapter of simple rows; the log fetches the history again
        // only to print its size.
        ArrayAdapter historyAdapter = new ArrayAdapter<>(this, R.layout.search_list_simple_item, R.id.search_item_text, list);
        LogUtils.log("MelodySearchController", "mRecorder.getRecords():" + controller.historyRecorder.getHistory().size());
        // Inflated without a parent; only the footer's clear-history button gets a click handler
        // here.
        controller.headerView = getLayoutInflater().inflate(R.layout.search_listview_header, null);
        controller.footerView = getLayoutInflater().inflate(R.layout.clear_history_layout, null);
        controller.footerView.findViewById(R.id.id_clear_history).setOnClickListener(controller);
        controller.historyAdapter = historyAdapter;

        // resetView runs first, then a check of the current input with false, where the back
        // handler passes true.
        controller.resetView();
        controller.onSearchTextChanged(controller.searchInput.getText(), false);
        controller.listView.setOnItemClickListener(new SearchItemClickListener(controller));

        controller.searchInput.requestFocus();
        controller.searchInput.setCursorVisible(true);
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open on the focused input.
        inputManager.showSoftInput(controller.searchInput, InputMethodManager.SHOW_FORCED);

        // Registered here and unregistered in releaseData.
        controller.dataHelper.register();
        findViewById(R.id.actionbar_return).setOnClickListener(new BackClickListener(this));
        this.enableBackCallback();
    }

    @Override
    public final void releaseData() {
        // A no-op if setup never created a controller.
        if (controller != null) {
            controller.songDataMgr.removeListener(4015);
            controller.songDataMgr.removeListener(4016);

            // The search result lives on the SongDataMgr singleton, so it is emptied here instead
            // of being left for later readers.
            controller.songDataMgr.searchResult.keyword = "";
            controller.songDataMgr.searchResult.items = null;
            if (controller.songAdapter != null) {
                controller.songAdapter.release();
            }

            if (controller.lenovoAdapter != null) {
                controller.lenovoAdapter.clear();
            }
            if (controller.historyAdapter != null) {
                controller.historyAdapter.clear();
            }
            controller.songDataMgr = null;

            // Pending searches are removed before the handler is dropped, so a queued search does
            // not run after release.
            controller.handler.removeCallbacks(controller.searchTask);
            controller.dataHelper.unregister();
            controller.handler = null;
        }
    }
}
