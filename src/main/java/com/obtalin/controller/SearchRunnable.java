/*
 * Runs after MelodySearchController's 800 ms delay and loads results for the current input text.
 * They come either from SongDataMgr's cached searchResult or from a new HttpJsonTask under command
 * 4016. All checks and updates of the cache and the stored task happen while holding the
 * SongDataMgr lock.
 */
package com.obtalin.controller;

import com.obtalin.manager.SongDataMgr;
import com.obtalin.url.URLParam;
import com.obtalin.util.HistoryRecorder;
import com.task.HttpJsonTask;
import com.task.Task;
import com.task.TaskManager;
import com.utils.LogUtils;

public final class SearchRunnable implements Runnable {
    public final MelodySearchController controller;

    public SearchRunnable(MelodySearchController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        MelodySearchController controller = this.controller;
        CharSequence c = controller.searchInput.getText();

        // The list is cleared first, even when the input turns out to be empty.
        if(controller.lenovoAdapter != null) {
            controller.lenovoAdapter.clear();
        }
        if(c == null || c.length() == 0) {
            return ;
        }

        SongDataMgr dataMgr = controller.songDataMgr;
        String keyword = c.toString();
        synchronized (dataMgr) {
            if (keyword.equals(dataMgr.searchResult.keyword)) {
                long now = System.currentTimeMillis();
                // A result for the same keyword younger than a minute is served from cache
                if (dataMgr.searchResult.total + 60000L >= now && dataMgr.searchResult.items != null) {
                    SongDataMgr.OnLoadDataListener listener = dataMgr.listeners.get(4016);
                    // After a cache hit the stored keyword no longer matches, so the next run for
                    // this text builds a new request.
                    dataMgr.searchResult.keyword = "";
                    if (listener != null) {
                        listener.onDataLoaded(4016, dataMgr.searchResult.items);
                    }
                    LogUtils.logDebug("SongDataMgr", "load search cache");
                    HistoryRecorder.instance.save();
                    return;
                }
                // An outdated cache for this keyword is dropped before a new request is
                // considered.
                dataMgr.searchResult.items = null;
                Task running = dataMgr.searchTask;
                // A running task is taken as one still in progress for this keyword; no second
                // request is added.
                if (running != null && running.state == Task.STATE_RUNNING) {
                    return;
                }
            } else {
                dataMgr.searchResult.items = null;
            }
            dataMgr.searchResult.keyword = keyword;
            // Asks for the first page (page 0) with 15 items for the keyword.
            URLParam param = new URLParam("melody._search");
            param.putString("string", keyword);
            param.putString("qty", String.valueOf(15));
            param.putString("page", String.valueOf(0));
            param.putInt("haveNew", 1);
            String url = param.build(true);
            HttpJsonTask task = new HttpJsonTask(4016, url);
            // The task is stored so the next run for the same keyword can see it running. Earlier
            // 4016 tasks are cancelled before adding, so only the newest one stays queued.
            dataMgr.searchTask = task;
            task.setListener(dataMgr);
            TaskManager.getInstance().cancel(4016);
            TaskManager.getInstance().add(task);
        }
    }
}
