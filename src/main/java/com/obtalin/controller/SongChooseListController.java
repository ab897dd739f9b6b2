/*
 * Controls a song list with a filter spinner, search and download-state refresh. The constructor
 * registers the controller with EventBus. Event 1036 queues refreshTask, which updates every
 * song's download state and then posts event 1037. On event 1037 the adapter is redrawn. A new
 * spinner choice is stored in MMKV under "CONFIG_LIST_FILTER_" plus listKey, and the list scrolls
 * to the top and reloads. search stores the keyword and type and reloads the same way.
 */
package com.obtalin.controller;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.Configure;
import com.obtalin.adapter.TabSongListAdapter;
import com.obtalin.component.ultraptr.mvc.ComponentRefreshView;
import com.obtalin.component.ultraptr.mvc.MVCHelper;
import com.obtalin.event.ClientEvent;
import com.obtalin.fragments.SongChooseListFragment;
import com.obtalin.model.SongInfo;
import com.obtalin.util.DwnToViewHelper;
import com.obtalin.util.ISearchable;
import com.task.Task;
import com.task.TaskManager;
import com.tencent.mmkv.MMKV;

import de.greenrobot.event.EventBus;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class SongChooseListController extends BaseController implements AdapterView.OnItemSelectedListener, ISearchable {
    /**
     * Key that separates this list's stored filter choice from other lists'.
     */
    public final String listKey;
    public final SongChooseListFragment fragment;
    public final int filterIndex;

    public Spinner filterSpinner;
    public ComponentRefreshView refreshView;
    public RecyclerView recyclerView;
    public TabSongListAdapter adapter;
    public DwnToViewHelper viewHelper;
    public MVCHelper<List<SongInfo>> mvcHelper;

    /**
     * Walks every adapter row and refreshes its download state, then posts 1037 so the redraw
     * happens through the event handler.
     */
    public final Task refreshTask = new Task() {
        @Override
        public void doTask() {
            TabSongListAdapter adapter = SongChooseListController.this.adapter;
            if (adapter != null) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    SongInfo songInfo = adapter.getSongInfoAt(i);
                    if (songInfo != null) {
                        songInfo.refreshDownloadState();
                    }
                }

                EventBus.getDefault().post(new ClientEvent(1037, null));
            }
        }
    };
    public boolean enableAutoRefresh = true;
    public boolean enableHeader = true;
    public String keyword;
    public int searchType;

    public SongChooseListController(SongChooseListFragment fragment, String listKey, int filterIndex, boolean enableHeader, boolean enableAutoRefresh) {
        this.listKey = listKey;
        this.fragment = fragment;
        this.filterIndex = filterIndex;
        this.enableAutoRefresh = enableAutoRefresh;
        this.enableHeader = enableHeader;
        EventBus.getDefault().register(this);
    }

    @Override
    public void search(int searchType, String keyword) {
        this.keyword = keyword;
        this.searchType = searchType;

        TabSongListAdapter adapter = this.adapter;
        adapter.reportDownloads = true;
        // Chorus search is switched on only for search type 1 and is never switched off here.
        if (searchType == 1)
            adapter.isChorusSearch = true;

        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }

        // refresh(false) reloads the list with the new keyword and type.
        if (mvcHelper != null) {
            mvcHelper.refresh(false);
        }
    }

    /**
     * By EventBus naming, this handler is delivered on the main thread, so adapter updates here
     * are on the UI thread.
     */
    public void onEventMainThread(ClientEvent event) {
        switch (event.type) {
            case 1036: {
                // queue the refresh unless it is already running
                if (refreshTask.state != Task.STATE_RUNNING) {
                    TaskManager.getInstance().addTask(refreshTask);
                }
            }
            break;
            case 1037: {
                if (this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                }
            }
            break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only a change acts. Example: with stored filter 0, choosing 2 saves 2 and reloads, while
        // choosing 2 again does nothing.
        if (Configure.getInstance().getListFilter(listKey) != position) {
            MMKV mmkv = Configure.getInstance().mmkv;
            // The choice is stored per list key and applied asynchronously.
            mmkv.putInt("CONFIG_LIST_FILTER_" + listKey, position);
            mmkv.apply();
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }

            if (mvcHelper != null) {
                mvcHelper.refresh(false);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
