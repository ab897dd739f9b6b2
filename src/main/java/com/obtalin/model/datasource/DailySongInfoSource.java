/*
 * Song source that can answer a request from the cached list instead of the network when a stored
 * timestamp falls on the current day. requestPage reads a per-user, per-cache-key time from
 * preferences. If it is today, a TaskManager task reads the cache and posts either the cached list
 * or an error through handler; otherwise the base network request runs. onPageLoaded records the
 * current time through setCmdTime after each non-empty page.
 */
package com.obtalin.model.datasource;

import android.os.Handler;
import android.text.format.DateUtils;

import com.obtalin.AppData;
import com.obtalin.Configure;
import com.obtalin.component.ultraptr.mvc.MVCHelper;
import com.obtalin.component.ultraptr.mvc.RequestHandle;
import com.obtalin.component.ultraptr.mvc.ResponseSender;
import com.obtalin.component.ultraptr.mvc.TaskRequestHandle;
import com.obtalin.model.SongInfo;
import com.obtalin.util.AppUtils;
import com.task.Task;
import com.task.TaskManager;

import java.util.List;

public class DailySongInfoSource extends SongInfoSource {
    /**
     * Both outcomes of the cached path are posted through this handler, so it must be set before
     * requestPage runs.
     */
    public Handler handler;

    public DailySongInfoSource(String url, int id) {
        super(url, id);
    }

    @Override
    public final RequestHandle requestPage(ResponseSender<List<SongInfo>> sender, int pageIndex) throws Exception {
        // The default of 0 means no stored time, which falls through to the network request.
        long cmdTime = Configure.getInstance().prefs.getLong("CONFIG_CMD_TIME_" + AppData.instance.tokenInfo.uid + "_" + this.cacheKey, 0L);
        // Already loaded today: serve the cached list instead of hitting the network
        if (cmdTime > 0L && DateUtils.isToday(cmdTime)) {
            final MVCHelper.DataResponseSender responseSender = (MVCHelper.DataResponseSender) sender;
            Task task = new Task(){

                @Override
                public final void execute() {
                    DailySongInfoSource parent = DailySongInfoSource.this;
                    Handler handler = parent.handler;
                    final List<SongInfo> cacheList = parent.loadFromCache(true);
                    if (!AppUtils.isEmpty(cacheList)) {
                        // The cached list is served as the whole result, so no further pages are
                        // offered.
                        parent.hasMore = false;
                        handler.post(new Runnable(){

                            @Override
                            public final void run() {
                                responseSender.sendData(cacheList);
                            }
                        });
                        return;
                    }
                    // An empty or missing cache clears the recorded time and resets paging to page
                    // 0 before the error is reported.
                    Configure.getInstance().setCmdTime(0L, parent.cacheKey);
                    parent.hasMore = true;
                    parent.pageIndex = 0;
                    handler.post(new Runnable(){

                        @Override
                        public final void run() {
                            responseSender.sendError(new IllegalStateException("error:empty cache"));
                        }
                    });
                }
            };
            TaskManager.getInstance().addTask(task);
            // Cancelling the returned handle acts on the queued task, not on a network call.
            return new TaskRequestHandle(task);
        }
        return super.requestPage(sender, pageIndex);
    }

    @Override
    public final void onPageLoaded(List<SongInfo> songs, boolean hasNext) {
        if (!AppUtils.isEmpty(songs)) {
            // Only non-empty pages record the time; failures arrive here with a null list and
            // leave it unchanged.
            Configure.getInstance().setCmdTime(System.currentTimeMillis(), this.cacheKey);
        }
    }

}
