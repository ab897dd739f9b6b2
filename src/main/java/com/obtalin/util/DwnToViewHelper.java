/*
 * Keeps a song list in step with the shared Downloader. Once registered, each download callback
 * scans the attached adapter for the song with the given id and writes the new state into its
 * downloadInfo. It then redraws the row's download button if that row is on screen. timeItems adds
 * up each song's download time across start, stop and cancel, so that finishing can report a
 * duration to analytics. After construction, set adapter and call register; call unregister when
 * the list goes away, because the Downloader keeps this object in its callback list.
 */
package com.obtalin.util;

import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.adapter.DownSongAdapter;
import com.obtalin.adapter.TabSongListAdapter;
import com.obtalin.ktv.adapter.KtvChosenAdapter;
import com.obtalin.manager.Downloader;
import com.obtalin.model.SongInfo;
import com.utils.LogUtils;

import java.util.ArrayList;

public class  DwnToViewHelper implements Downloader.DownloadCallBack {
    public final Downloader downloader = Downloader.instance;
    /**
     * Set by the owner after construction. Every callback returns at once while it is null.
     */
    public TabSongListAdapter adapter;
    public final RecyclerView recyclerView;

    /**
     * 下载时长，按歌曲id记录
     */
    public final SparseArray<DownloadTimeItem> timeItems;
    /**
     * startTime holds the wall-clock milliseconds of the latest start. elapsedSeconds collects
     * whole seconds from run segments that have ended.
     */
    public class DownloadTimeItem {
        public long startTime;
        public int elapsedSeconds;
    }

    public DwnToViewHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        LogUtils.logDebug("DwnToViewHelper", "context:" + (recyclerView.getContext().getClass().getName()));
        timeItems = new SparseArray<>();
    }

    /**
     * Casts the layout manager to LinearLayoutManager. The range check includes both ends.
     */
    public static boolean isPositionVisible(RecyclerView recyclerView, int position) {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        return first <= position && position <= last;
    }

    /**
     * Maps an adapter position to a child index by subtracting the first visible position: first 3
     * and position 5 give child 2. Every caller in this class checks visibility first, so the
     * child exists.
     */
    public static RecyclerView.ViewHolder getViewHolderAt(RecyclerView recyclerView, int position) {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        View view = recyclerView.getChildAt(position - first);
        return recyclerView.getChildViewHolder(view);
    }

    @Override
    public final void onProgress(final int songId, final int progress) {
        if (adapter == null) {
            return;
        }
        final int itemCount = adapter.getItemCount();
        // Each callback stops at the first item whose id matches, so a duplicate of the song
        // further down the list keeps its old state.
        for (int i = 0; i < itemCount; i++) {
            SongInfo info = adapter.getSongInfoAt(i);
            if (info == null || info.id != songId) {
                continue;
            }
            // Rows already at progress 107 are left as they are. Otherwise progress becomes 104
            // and the reported value is stored in status, and the button is redrawn only for a
            // visible row.
            if (isPositionVisible(recyclerView, i)) {
                if (info.downloadInfo.progress != 107) {
                    TabSongListAdapter.SongViewHolder holder = getSongViewHolder(i);
                    info.downloadInfo.progress = 104;
                    info.downloadInfo.status = progress;
                    adapter.updateDownloadButton(holder, info);
                    break;
                }
            }
            // Reached when the row is off screen or already at 107. An off-screen row gets the
            // same state change, without a redraw.
            if (info.downloadInfo.progress != 107) {
                info.downloadInfo.progress = 104;
                info.downloadInfo.status = progress;
            }
            break;
        }
    }

    @Override
    public final void onFinished(int songId) {
        if (adapter == null) {
            return;
        } else if (adapter instanceof DownSongAdapter) {
            ((DownSongAdapter) adapter).loadAll();
            return;
        } else if (adapter instanceof KtvChosenAdapter) {
            ((KtvChosenAdapter) adapter).loadSongs();
        }
        // Reached for every adapter except a DownSongAdapter, which was reloaded in full and
        // returned above, so no timing or success event is logged for it. A KtvChosenAdapter has
        // reloaded its songs and is still updated here.
        final int itemCount = adapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            SongInfo info = adapter.getSongInfoAt(i);
            if (info == null || info.id != songId) {
                continue;
            }
            if (isPositionVisible(recyclerView, i)) {
                TabSongListAdapter.SongViewHolder holder = getSongViewHolder(i);
                info.downloadInfo.progress = 105;
                adapter.updateDownloadButton(holder, info);
                // Closes the running segment. For example, a startTime of 10,000 ms and a finish
                // at 14,500 ms add 4 seconds; the amount is clamped at 0 if the clock moved back.
                // The duration is logged only when it is positive. The entry is then removed, so a
                // new download starts from zero.
                if (timeItems != null && timeItems.indexOfKey(info.id) >= 0) {
                    final DownloadTimeItem item = timeItems.get(info.id);
                    item.elapsedSeconds += (int) (Math.max(0, System.currentTimeMillis() - item.startTime) / 1000);
                    if (item.elapsedSeconds > 0) {
                        ObtaLinAnalyticsHelper.getInstance().logDownloadDuration(info.name, item.elapsedSeconds);
                    }
                    timeItems.remove(info.id);
                }
                // 统计下载成功
                ObtaLinAnalyticsHelper.getInstance().logDownloadSuccess();
            } else {
                // An off-screen row gets only the finished state. Its timing entry stays, and no
                // success event is logged.
                info.downloadInfo.progress = 105;
            }
            break;
        }
    }

    @Override
    public final void onPaused(int songId) {
        if (adapter == null) {
            return;
        }
        final int itemCount = adapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            SongInfo info = adapter.getSongInfoAt(i);
            if (info == null || info.id != songId) {
                continue;
            }
            if (isPositionVisible(recyclerView, i)) {
                TabSongListAdapter.SongViewHolder holder = getSongViewHolder(i);
                // Pausing leaves timeItems untouched, so the time since the last start is not
                // added to elapsedSeconds.
                info.downloadInfo.progress = 109;
                adapter.updateDownloadButton(holder, info);
            } else {
                info.downloadInfo.progress = 109;
            }
            break;
        }
    }

    @Override
    public final void onStopped(int songId) {
        if (adapter == null) {
            return;
        }
        final int itemCount = adapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            SongInfo info = adapter.getSongInfoAt(i);
            if (info == null || info.id != songId) {
                continue;
            }
            if (isPositionVisible(recyclerView, i)) {
                TabSongListAdapter.SongViewHolder holder = getSongViewHolder(i);
                info.downloadInfo.progress = 0;
                adapter.updateDownloadButton(holder, info);
                // Adds the running segment to elapsedSeconds but keeps the entry, so a later
                // onStart resets startTime and the total keeps growing. The duration reaches
                // analytics only through onFinished.
                if (timeItems != null && timeItems.indexOfKey(info.id) >= 0) {
                    final DownloadTimeItem item = timeItems.get(info.id);
                    final long duration = Math.max(0, System.currentTimeMillis() - item.startTime);
                    item.elapsedSeconds += (int) (duration / 1000L);
                }
            } else {
                info.downloadInfo.progress = 0;
            }
            break;
        }
    }

    @Override
    public final void onCanceled(int songId) {
        if (adapter == null) {
            return;
        }
        final int itemCount = adapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            SongInfo info = adapter.getSongInfoAt(i);
            if (info == null || info.id != songId) {
                continue;
            }
            if (isPositionVisible(recyclerView, i)) {
                TabSongListAdapter.SongViewHolder holder = getSongViewHolder(i);
                info.downloadInfo.progress = 0;
                adapter.updateDownloadButton(holder, info);
                // Handles timing the same way as onStopped: the entry is kept after a cancel.
                if (timeItems != null && timeItems.indexOfKey(info.id) >= 0) {
                    final DownloadTimeItem item = timeItems.get(info.id);
                    final long duration = Math.max(0, System.currentTimeMillis() - item.startTime);
                    item.elapsedSeconds += (int) (duration / 1000L);
                }
            } else {
                info.downloadInfo.progress = 0;
            }
            break;
        }
    }

    @Override
    public final void onStart(int songId) {
        if (adapter == null) {
            return;
        }
        final int itemCount = adapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            SongInfo info = adapter.getSongInfoAt(i);
            if (info == null || info.id != songId) {
                continue;
            }
            // Unlike the other callbacks, an off-screen row is not updated at all, and no start
            // time is recorded for it.
            if (isPositionVisible(recyclerView, i)) {
                if (info.downloadInfo.progress != 107) {
                    TabSongListAdapter.SongViewHolder holder = getSongViewHolder(i);
                    info.downloadInfo.progress = 104;
                    info.downloadInfo.status = 0;
                    adapter.updateDownloadButton(holder, info);
                    // 开始下载时，记录时间
                    if (timeItems != null) {
                        final DownloadTimeItem item;
                        // Reuses an existing entry so that elapsedSeconds from earlier stopped or
                        // cancelled runs carries over. Only startTime is reset.
                        if (timeItems.indexOfKey(info.id) < 0) {
                            item = new DownloadTimeItem();
                        } else {
                            item = timeItems.get(info.id);
                        }
                        item.startTime = System.currentTimeMillis();
                        timeItems.put(info.id, item);
                    }
                }
            }
            break;
        }
    }

    /**
     * Returns null when the visible holder is of another type, and updateDownloadButton then
     * receives null.
     */
    public final TabSongListAdapter.SongViewHolder getSongViewHolder(int index) {
        RecyclerView.ViewHolder holder = getViewHolderAt(recyclerView, index);
        if (holder instanceof TabSongListAdapter.SongViewHolder) {
            return (TabSongListAdapter.SongViewHolder) holder;
        }
        return null;
    }

    /**
     * Adds this helper to the Downloader's shared list at most once, so repeated calls do not
     * deliver each callback twice.
     */
    public final void register() {
        ArrayList<Downloader.DownloadCallBack> callBackList = downloader.callBacks;
        if (!callBackList.contains(this)) {
            callBackList.add(this);
        }
    }

    /**
     * Call this when the list is torn down. Otherwise the shared Downloader keeps calling into
     * this helper and its RecyclerView.
     */
    public final void unregister() {
        downloader.callBacks.remove(this);
    }

    @Override
    public final void onConnected() {
        LogUtils.logDebug("DwnToViewHelper", "onConnected");
    }

    @Override
    public final void onFailure(int songId) {
        if (adapter == null) {
            return;
        }
        final int itemCount = adapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            SongInfo info = adapter.getSongInfoAt(i);
            if (info == null || info.id != songId) {
                continue;
            }
            if (isPositionVisible(recyclerView, i)) {
                TabSongListAdapter.SongViewHolder holder = getSongViewHolder(i);
                info.downloadInfo.progress = 0;
                adapter.updateDownloadButton(holder, info);

                // 统计下载失败
                ObtaLinAnalyticsHelper.getInstance().logDownloadFailureEvent();

                // A failed run discards its timing entry, so no duration carries into a retry.
                if (timeItems != null && timeItems.indexOfKey(info.id) >= 0) {
                    timeItems.remove(info.id);
                }
            } else {
                info.downloadInfo.progress = 0;
            }
            // Runs only when a matching item was found, and refreshes the whole download list.
            if (adapter instanceof DownSongAdapter) {
                ((DownSongAdapter) adapter).notifyDataSetChanged();
            }
            break;
        }
        // Once adapter is set, the failure toast appears on each call, even when no item matches
        // the id.
        TipHelper.showStringRes(R.string.download_failed, Toast.LENGTH_SHORT);
    }
}
