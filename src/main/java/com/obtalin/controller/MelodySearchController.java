/*
 * Runs a search screen through an int in searchState. In state 0 the list shows history with a
 * header and footer; in state 1 it shows lenovoAdapter; state 2 is a full search shown in
 * refreshView; state 3 follows completion of that refresh. Typing re-posts searchTask with an 800
 * ms delay and moves to state 1, and results for command 4016 fill lenovoAdapter only in that
 * state. startSearch moves to 2, records history and fires the refresh listener; onRefreshComplete
 * turns 2 into 3, onError turns 2 back into 1, and resetView returns to 0.
 */
package com.obtalin.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.activity.MelodySearch;
import com.obtalin.activity.WebViewActivity;
import com.obtalin.adapter.LenovoAdapter;
import com.obtalin.adapter.TabSongListAdapter;
import com.obtalin.component.ultraptr.mvc.IRefreshView;
import com.obtalin.component.ultraptr.mvc.MVCHelper;
import com.obtalin.component.ultraptr.mvc.RefreshView;
import com.obtalin.manager.NewUserTracker;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.TokenInfo;
import com.obtalin.model.datasource.SongSearchSource;
import com.obtalin.util.DwnToViewHelper;
import com.obtalin.util.HistoryRecorder;
import com.obtalin.util.TipHelper;
import com.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MelodySearchController extends BaseController implements SongDataMgr.OnLoadDataListener, View.OnClickListener, RefreshView.OnRefreshCompleteListener {
    public MelodySearch activity ;
    public ListView listView;
    public LenovoAdapter lenovoAdapter;
    public ArrayAdapter historyAdapter;
    public TabSongListAdapter songAdapter;

    public Handler handler ;

    public View headerView;
    public View footerView;
    public View noResultView;

    public View errorView;

    public int searchState;
    /**
     * Keyword of the last full search, compared so that repeats of the same text are skipped.
     */
    public String lastKeyword;

    public MVCHelper mvcHelper ;

    public int tabType ;


    public DwnToViewHelper dataHelper ;

    public RefreshView refreshView;
    public View loadingView;

    public HistoryRecorder historyRecorder;
    /**
     * The one runnable that is removed and re-posted, so only the last edit within 800 ms actually
     * runs.
     */
    public SearchRunnable searchTask;
    public SongDataMgr songDataMgr;

    public RecyclerView recyclerView;
    public SongSearchSource searchSource ;
    public EditText searchInput ;

    private static final String TAG = "MelodySearchController";

    /**
     * Only state 2 moves to 3. A completion that arrives after the user has started typing again
     * (state 1) does not change the state.
     */
    @Override
    public final void onRefreshComplete() {
        if (searchState == 2) {
            searchState = 3;
        }
    }

    /**
     * Does nothing in state 0. Otherwise it empties the song list and undoes the views of the
     * current state, then shows history. With empty history the list is hidden. Otherwise the
     * adapter is detached, the header and footer are added, and the history adapter is set again.
     */
    public final void resetView() {
        if(searchState == 0) {
            return;
        }
        refreshView.setVisibility(View.GONE);
        if(songAdapter != null) {
            songAdapter.songList.clear();
            songAdapter.notifyDataSetChanged();
        }
        switch(searchState) {
            case 1:
                if(lenovoAdapter != null) {
                    lenovoAdapter.clear();
                }
                break;
            case 2:
                listView.setVisibility(View.VISIBLE);
                refreshView.setVisibility(View.GONE);
                noResultView.setVisibility(View.GONE);
                break;
            case 3:
                listView.setVisibility(View.VISIBLE);
                refreshView.setVisibility(View.GONE);
                // After a finished search, a visible error view is hidden; otherwise the song
                // adapter is reset.
                if(errorView.getVisibility() == View.VISIBLE) {
                    errorView.setVisibility(View.GONE);
                } else {
                    songAdapter.init(null);

                }
                if(lenovoAdapter != null) {
                    lenovoAdapter.clear();
                }

                break;
        }
        searchState = 0;
        if(historyAdapter.getCount() == 0) {
            listView.setVisibility(View.GONE);
        } else {
            listView.setAdapter(null);
            listView.addHeaderView(headerView);
            listView.addFooterView(footerView);
            listView.setAdapter(historyAdapter);
        }
    }

    /**
     * Empty text hides the loading view and returns to history. In states 2 and 3 the same text as
     * lastKeyword is ignored unless force is set. Each other call re-posts the debounce, so typing
     * at 0 ms and 300 ms leads to one run at 1100 ms. State 1 returns right after re-posting
     * because its list is already in place.
     */
    public final void onSearchTextChanged(CharSequence c, boolean force) {
        if(c == null || c.length() == 0) {
            loadingView.setVisibility(View.GONE);
            resetView();
            return;
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }

        if(searchState == 2 || searchState == 3) {
            if(!force && c.toString().equals(lastKeyword)) {
                return;
            }
        }

        handler.removeCallbacks(searchTask);
        handler.postDelayed(searchTask, 800);

        if(searchState == 1) {
            return;
        }

        listView.setVisibility(View.VISIBLE);
        refreshView.setVisibility(View.GONE);

        // Leaves the current state's views before the lenovoAdapter list is shown. From history,
        // the header and footer are removed; after a search, no-result or error views are hidden
        // or the song list is reset.
        switch(searchState) {
            case 0:
                if(historyAdapter.getCount() > 0) {
                    listView.removeHeaderView(headerView);
                    listView.removeFooterView(footerView);
                } else {
                    listView.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                noResultView.setVisibility(View.GONE);
                break;
            case 3:
                if(errorView.getVisibility() == View.VISIBLE) {
                    errorView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    songAdapter.init(null);
                }
                break;

        }

        // The adapter is built lazily on first use and later only cleared, so the same item list
        // is kept across searches.
        if (lenovoAdapter == null) {
            LenovoAdapter adapter = new LenovoAdapter();
            adapter.items = new ArrayList<>();
            adapter.inflater = LayoutInflater.from(activity);
            lenovoAdapter = adapter;
        } else {
            lenovoAdapter.clear();
        }
        listView.setAdapter(lenovoAdapter);
        searchState = 1;
    }

    /**
     * The adapter is also handed to dataHelper, so both work on the same instance. Its play-button
     * clicks go to PlayButtonListener.
     */
    public final void createSongAdapter() {
        songAdapter = new TabSongListAdapter(activity, false, tabType == 0, tabType, false);
        songAdapter.playButtonListener = new PlayButtonListener();
        dataHelper.adapter = songAdapter;
    }

    /**
     * Late or foreign results are dropped unless the command is 4016 and the screen is in state 1.
     * The new results replace the old items, and null or empty results leave the list empty.
     */
    @Override
    public final void onDataLoaded(int cmd, List result) {
        noResultView.setVisibility(View.GONE);
        if (cmd == 4016 && searchState == 1) {
            if (lenovoAdapter != null) {
                ArrayList items = lenovoAdapter.items;
                items.clear();
                if (result != null && result.size() > 0) {
                    items.addAll(result);
                }
                lenovoAdapter.notifyDataSetChanged();
                LogUtils.logDebug(TAG, "mLenAdapter onLoadDataFinish:%d,%d", cmd, searchState);
            }
        }
    }

    /**
     * Only a failure during a full search falls back to state 1 with a toast; in other states only
     * the no-result view is hidden.
     */
    @Override
    public final void onError(String cmd) {
        noResultView.setVisibility(View.GONE);
        if(searchState == 2) {
            searchState = 1;
            TipHelper.showStringRes(R.string.exception_tip, Toast.LENGTH_SHORT);
        }
    }

    /**
     * The old state is saved before switching to 2, so header and footer are removed only when
     * coming from history. Inside the lock the keyword is set on searchSource before onRefresh, so
     * the refresh loads this keyword. The history entry is saved, and the soft keyboard is hidden
     * at the end.
     */
    public final void startSearch(CharSequence words) {
        LogUtils.logDebug(TAG, "words:" + words);

        // Duplicates are skipped only while a search is in progress. The same keyword after
        // completion (state 3) searches again.
        if(searchState == 2 && words != null && words.toString().equals(lastKeyword)) {
            return;
        }
        if(words == null || words.length() == 0) {
            TipHelper.showStringRes(R.string.input_empty, Toast.LENGTH_SHORT);
            return;
        }

        lastKeyword = words.toString();


        final int oldState = searchState;
        searchState = 2;
        LogUtils.logDebug(TAG, "SEARCHING");
        historyRecorder.add(words.toString());


        // A new adapter is created on the first search. Later searches reset the existing one
        // instead.
        if(null == this.songAdapter) {
            createSongAdapter();
        }else {
            songAdapter.init(null);
        }

        listView.setVisibility(View.GONE);
        refreshView.setVisibility(View.VISIBLE);
        if (oldState == 0) {
            listView.removeFooterView(footerView);
            listView.removeHeaderView(headerView);
        }

        String keyword = words.toString();
        synchronized (this) {
            NewUserTracker.track();
            searchSource.keyword = keyword;
            IRefreshView.OnRefreshListener listener = refreshView.onRefreshListener;
            if (listener != null) {
                listener.onRefresh();
            }
            HistoryRecorder.instance.save();
        }

        InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    /**
     * The clear-history branch clears the recorder, refreshes the adapter, detaches header and
     * footer and hides the list. The feedback branch opens WebViewActivity with a URL built from
     * the session token, user id, device maker and model, plus a title extra.
     */
    @Override
    public final void onClick(View v) {
        MelodySearch activity = this.activity;
        int id = v.getId();
        if(id == R.id.search_del_all) {
            searchInput.setText("");

        } else if(id == R.id.search_go_btn) {
            startSearch(searchInput.getText());
        } else if (id == R.id.id_clear_history) {
            historyRecorder.clear();
            if (historyAdapter != null) {
                historyAdapter.notifyDataSetChanged();
            }
            listView.removeHeaderView(headerView);
            listView.removeFooterView(footerView);
            listView.setVisibility(View.GONE);
        } else if (id == R.id.feed_back) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            TokenInfo data = AppData.instance.tokenInfo;
            String url = String.format(Locale.getDefault(),"https://feedback.example/app/searchFeedback/index.php?token=%s&uid=%d&vendor=%s&model=%s",
                    data.token, data.uid, Build.MANUFACTURER, Build.MODEL);
            intent.putExtra("ACTION_WEBVIEW_URL", url);
            intent.putExtra("ACTION_WEBVIEW_TITLE", activity.getResources().getString(R.string.search_melody_feedback));
            activity.startActivity(intent);
        }
    }

}
