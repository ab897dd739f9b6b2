/*
 * Lists downloading songs followed by stored songs loaded from the melody table. The downloading
 * rows come first, taken from Downloader.instance.downloadingSongs. In filter mode only the
 * matching subset is used, held in filteredSongs. Stored rows follow, with their position shifted
 * into the parent list. In filter mode getItemCount rebuilds filteredSongs, so getSongInfoAt and
 * isDownloadingRow use whatever the last count computed. loadAll and search fill the parent
 * through init. A click goes to itemListener for any row, but a long click is only delivered for
 * stored rows.
 */
package com.obtalin.adapter;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.database.DbHelper;
import com.obtalin.controller.ChosenSongItemListener;
import com.obtalin.manager.Downloader;
import com.obtalin.model.SongInfo;
import com.obtalin.util.ScoreAndStrings;

import java.util.ArrayList;

public class DownSongAdapter extends TabSongListAdapter {

    /**
     * Keyed by song id; holds copies of downloading entries so repeated binds of the same song get
     * the same SongInfo object.
     */
    public SparseArray<SongInfo> songCache = new SparseArray<>();

    public boolean filterMode; //本地过滤模式
    public String filterKeyword;
    public ArrayList filteredSongs = new ArrayList();

    public ChosenSongItemListener itemListener;


    public DownSongAdapter(FragmentActivity context, boolean isChorusSearch, boolean maySwitchTab, int maxSongTabCount, boolean showSearchBar) {
        super(context, isChorusSearch, maySwitchTab, maxSongTabCount, showSearchBar);
    }


    /**
     * Example outside filter mode: with 2 downloading songs, position 1 is the second download and
     * position 5 is parent position 3.
     */
    @Override
    public final SongInfo getSongInfoAt(int position) {
        SparseArray<SongInfo> songCache = this.songCache;
        ArrayList list = filteredSongs;
        if(filterMode) {
            //过滤模式
            boolean filterEmpty = (list==null || list.isEmpty());
            if(!filterEmpty) {
                int filterCount = list.size();
                if (position < filterCount) {
                    return (SongInfo) list.get(position);
                }
                return super.getSongInfoAt(position - filterCount);
            }
            // With filter mode on but nothing filtered, positions go to the parent unchanged.
            return super.getSongInfoAt(position);
        }

        SparseArray<SongInfo> songMap = Downloader.instance.downloadingSongs;

        int total = songMap.size();
        if(position < total) {
            SongInfo downloading = songMap.valueAt(position);
            // The cache is looked up by the downloading entry's id; on a miss a new SongInfo is
            // built from that entry and stored.
            SongInfo songInfo = songCache.get(downloading.id);
            if(songInfo==null) {
                songInfo = new SongInfo(songMap.valueAt(position));
                songCache.put(songInfo.id, songInfo);
            }
            return songInfo;
        }
        return super.getSongInfoAt(position - total);
    }


    @Override
    public final void prefetchSongInfos() {
        super.prefetchSongInfos();
        SparseArray<SongInfo> songSparseArray = this.songCache;
        int count = songSparseArray.size();

        SongInfo songInfo;
        for(int i=0; i<count; i++) {
            songInfo = songSparseArray.valueAt(i);
        }
    }

    /**
     * True when pos falls inside the prefix of downloading songs (all of them, or in filter mode
     * those that match) rather than in the stored list.
     */
    public final boolean isDownloadingRow(int pos) {
        // Example: with three filtered songs, positions 0 to 2 return true and 3 returns false; a
        // null list counts as zero.
        if(filterMode) {
            ArrayList list = filteredSongs;
            return !(pos >= (list == null ? 0 : list.size()));
        }
        return !(pos >= Downloader.instance.downloadingSongs.size());
    }

    public final void loadAll() {
        // With no keyword, every melody row is loaded with the newest date first; otherwise the
        // stored keyword is searched again.
        if(TextUtils.isEmpty(filterKeyword)) {
            //无过滤关键字
            ArrayList songInfoArrayList = DbHelper.instance.queryList(SongInfo.class, "select * from melody ORDER BY date DESC;");
            init(songInfoArrayList);
        } else {
            search(filterKeyword);
        }
    }


    public final void search(String keyword) {
        // The keyword is kept so that loadAll and the filter in getItemCount reuse it.
        filterKeyword = keyword;
        // quotes are doubled so the keyword cannot break out of the SQL literal
        String escaped = keyword == null ? null : keyword.replace("'", "''");
        // Rows whose artist or name contains the keyword are matched, newest date first.
        ArrayList songInfoArrayList = DbHelper.instance.queryList(SongInfo.class, ScoreAndStrings.concat("select * from melody where artist like '%", escaped, "%' or name like '%", escaped, "%' ORDER BY date DESC;"));
        init(songInfoArrayList);
    }



    @Override
    public final int getItemCount() {

        SparseArray<SongInfo> songMap = Downloader.instance.downloadingSongs;

        if(this.filterMode) {
            //过滤模式
            int count = super.getItemCount();

            //开始过滤
            ArrayList list = this.filteredSongs;
            int total = 0;

            if(songMap == null) {
                total = 0;
            } else {
                total = songMap.size();
            }

            // filteredSongs is rebuilt from the current downloads on every count; with an empty
            // keyword every entry is kept, otherwise name or artist must contain the keyword
            // (case-sensitive String.indexOf).
            list.clear();

            int filterCount = 0;

            if(TextUtils.isEmpty(filterKeyword)) {
                for(int i=0; i<total; i++) {
                    filterCount++;
                    list.add(songMap.valueAt(i));
                }
            } else {
                String key2 = filterKeyword;
                for(int i=0; i<total; i++) {
                    SongInfo logBean = songMap.valueAt(i);
                    if(logBean!=null && (logBean.name.indexOf(key2) != -1 || logBean.artist.indexOf(key2) != -1)) {
                        ++filterCount;
                        list.add(logBean);
                    }
                }
            }
            // Example: 10 stored rows and 4 downloads with 1 match gives 11.
            return count + filterCount;

        }

        int s1 = super.getItemCount();
        int s2 = songMap.size();

        // Example: 10 stored rows and 4 downloads gives 14.
        return s1 + s2;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder1, int pos) {
        super.onBindViewHolder(holder1, pos);

        // Holders of other types from the parent get no listeners.
        if(!(holder1 instanceof SongViewHolder)) return;

        SongViewHolder songHolder = (SongViewHolder)holder1;

        songHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The position is read at click time so inserts and moves after binding are
                // respected; a negative value means the holder no longer has a position.
                int pos = songHolder.getBindingAdapterPosition();
                if(pos < 0) {
                    return;
                }

                if(itemListener==null) {
                    return;
                }

                itemListener.onItemClick(v, pos);

            }
        });

        songHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                int pos = songHolder.getBindingAdapterPosition();
                if(pos < 0) {
                    return false;
                }
                // Downloading rows ignore long presses, and returning false leaves the event
                // unconsumed.
                if( !isDownloadingRow(pos) && DownSongAdapter.this.itemListener != null) {
                    DownSongAdapter.this.itemListener.onItemLongClick(pos);
                    return true;
                }
                return false;
            }
        });
    }
}
