/*
 * Song list shown in the chosen-songs dialog, built on TabSongListAdapter. The base list comes
 * from the local melody table, skipping mp4 entries and newest first, and is optionally narrowed
 * by a keyword on name or artist. Downloaded songs from Downloader are placed ahead of it. In
 * downloadMode the rows are an optional header, then the filtered downloads, then songList.
 * Otherwise they are an optional headerView, all downloads, then the base list. getItemCount
 * rebuilds filteredSongs, which getSongInfoAt reads in downloadMode, and startSingOrChorus checks
 * room, storage and queue state before joining the sing queue.
 */
package com.obtalin.ktv.adapter;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.database.DbHelper;
import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.activity.AdapterActionListener;
import com.obtalin.activity.BaseActivity;
import com.obtalin.adapter.TabSongListAdapter;
import com.obtalin.component.NoMoveButton;
import com.obtalin.ktv.KtvDataManager;
import com.obtalin.ktv.KtvProtoController;
import com.obtalin.ktv.fragments.ChosenSongDialogFragment;
import com.obtalin.ktv.utils.KtvAnalyticsHelper;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.DownloadMgr;
import com.obtalin.manager.Downloader;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.SongInfo;
import com.obtalin.util.Alert;
import com.obtalin.util.TipHelper;
import com.obtalin.util.Util;
import com.utils.FileUtils;
import com.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class KtvChosenAdapter extends TabSongListAdapter {
    /**
     * Host dialog; each path in startSingOrChorus past the storage check dismisses it.
     */
    public final ChosenSongDialogFragment chosenSongDialog;
    public boolean bigButtonMode;
    /**
     * 12 dp in pixels, computed once; big-button mode uses it as side padding, normal mode as the
     * right margin.
     */
    public final int horizontalPadding;
    /**
     * 4 dp in pixels; big-button mode uses it as top and bottom margin, normal mode as side
     * padding.
     */
    public final int verticalMargin;
    /**
     * Keyed by song id, so repeated lookups of the same downloaded song return the same SongInfo
     * instead of building a new one on every bind.
     */
    public final SparseArray<SongInfo> songCache;
    /**
     * Null or empty means no filter; this value also decides getHeaderCount.
     */
    public String keyword;
    /**
     * Cleared and refilled on every getItemCount call in downloadMode; getSongInfoAt in that mode
     * indexes into whatever the last call left here.
     */
    public final ArrayList filteredSongs;
    public boolean downloadMode;
    /**
     * While null, row clicks do nothing.
     */
    public AdapterActionListener itemClickListener;

    public KtvChosenAdapter(ChosenSongDialogFragment activity, boolean bigButtonMode) {
        super(activity.getActivity(), true, false, 1, true);
        horizontalPadding = Util.dpToPxContext(activity.getContext(), 12);
        verticalMargin = Util.dpToPxContext(activity.getContext(), 4);
        this.bigButtonMode = bigButtonMode;
        chosenSongDialog = activity;
        songCache = new SparseArray<>();
        filteredSongs = new ArrayList();
        keyword = null;
        this.loadSongs();
    }

    public final void loadSongs() {
        // Reapplying the stored keyword lets a refresh keep the current search instead of showing
        // every song.
        if (TextUtils.isEmpty(keyword)) {
            String sql = "select * from melody where music not like '%.mp4%' " + " ORDER BY date DESC;";
            init(DbHelper.instance.queryList(SongInfo.class, sql));
        } else {
            this.searchSongs(keyword);
        }
    }

    public final void searchSongs(String keyword) {
        this.keyword = keyword;
        // Quotes are doubled so the keyword stays inside the SQL string literal
        String escaped = keyword == null ? null : keyword.replace("'", "''");
        // Case handling is left to the database's LIKE; both name and artist are tested as
        // substrings.
        String sql = "select * from melody where music not like '%.mp4%' " + " and ( name like '%" + escaped + "%'"
                + " or artist like '%" + escaped + "%'" + " ) " + " ORDER BY date DESC;";
        ArrayList<SongInfo> songs = DbHelper.instance.queryList(SongInfo.class, sql);
        if (null != songs && songs.size() > 0) {
        }
        // init replaces the base list with the query result, including an empty result.
        init(songs);
    }

    @Override
    public int getItemCount() {
        // In both modes the downloaded songs are counted alongside the base list.
        SparseArray<SongInfo> songs = Downloader.getInstance().getDownloadedSongs();
        if (downloadMode) {
            int extraCount = (songList == null) ? 0 : songList.size();
            int songSize = (songs == null) ? 0 : songs.size();
            // Side effect: this method rebuilds filteredSongs each time, so callers in
            // downloadMode must call it before reading rows by position.
            final ArrayList filtered = filteredSongs;
            filtered.clear();
            if (!TextUtils.isEmpty(keyword)) {
                // j keeps the full download count while songSize is reset to count matches only.
                int j = songSize;
                songSize = 0;
                for (int i = 0; i < j; i++) {
                    SongInfo songInfo = songs.valueAt(i);
                    // String.contains is case-sensitive and null entries are skipped. For example,
                    // keyword "ab" with 3 downloads of which 2 match, 5 songList items and no
                    // header gives 5 + 2 + 0 = 7 rows.
                    if (songInfo != null && (songInfo.name.contains(keyword) || songInfo.artist.contains(keyword))) {
                        ++songSize;
                        filtered.add(songInfo);
                    }
                }
            } else {
                // With no keyword every download is copied in SparseArray order.
                for (int i = 0, j = songSize; i < j; i++) {
                    filtered.add(songs.valueAt(i));
                }
            }
            return extraCount + songSize + getHeaderCount();
        }
        // Outside downloadMode downloads are counted unfiltered, on top of the base adapter's own
        // count.
        return super.getItemCount() + songs.size();
    }

    @Override
    public int getItemViewType(int position) {
        // In downloadMode only two view types exist: 2 for a header at position 0 and 1 for every
        // other row.
        if(downloadMode) {
            if(getHeaderCount() > 0 && position == 0) {
                return 2;
            }
            return 1;
        }
        return super.getItemViewType(position);
    }

    public final int getHeaderCount() {
        if (!TextUtils.isEmpty(keyword)) {
            // With a keyword the header is shown only if the keyword is a substring of this fixed
            // label, and headerView is ignored.
            return "清唱".contains(keyword) ? 1 : 0;
        } else {
            return headerView == null ? 0 : 1;
        }
    }

    @Override
    public boolean isEmpty() {
        // Goes through getItemCount, so in downloadMode this also refreshes filteredSongs.
        return this.getItemCount() <= 0;
    }



    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The base class binds the row content first; this override then adds click handling and
        // button sizing.
        super.onBindViewHolder(holder, position);
        Button singableBtn = null;
        Button recommendBtn = null;
        if(holder instanceof SongViewHolder) {
            final SongViewHolder songHolder = (SongViewHolder) holder;
            songHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener == null) return;
                    // The position is read at click time, so it stays correct after items move; a
                    // negative value means the holder is no longer bound and the click is dropped.
                    int pos = songHolder.getBindingAdapterPosition();
                    if (pos >= 0) {
                        itemClickListener.onItemClick(v, pos);
                    }
                }
            });
            songHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = songHolder.getBindingAdapterPosition();
                    if (pos >= 0) {
                        LogUtils.logPrint("KtvChosenAdapter", "IsDownloadingItem : "+pos+"  "+downloadMode);
                        Downloader.getInstance().getDownloadedSongs().size();
                        if (downloadMode) {
                            getHeaderCount();
                        }
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            singableBtn = songHolder.chorusButton;
            recommendBtn = songHolder.playButton;
        } else if(holder instanceof NativeAdViewHolder) {
            final NativeAdViewHolder adHolder = (NativeAdViewHolder) holder;
            // Ad rows expose only the chorus button, so recommendBtn stays null for them.
            singableBtn = adHolder.chorusButton;
        }
        if(singableBtn != null) {
            final boolean isBigButtonMode = this.bigButtonMode;
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) singableBtn.getLayoutParams();
            // Big-button rows stretch the button vertically between the margins (height 0 under
            // constraints) and pad it horizontally; otherwise it has a fixed 62x32 dp size with a
            // right margin.
            if(isBigButtonMode) {
                layoutParams.topMargin = verticalMargin;
                layoutParams.rightMargin = 0;
                layoutParams.bottomMargin = verticalMargin;
                layoutParams.height = 0;
                layoutParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                singableBtn.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            } else {
                layoutParams.topMargin = 0;
                layoutParams.rightMargin = horizontalPadding;
                layoutParams.bottomMargin = 0;
                layoutParams.height = Util.dpToPxContext(singableBtn.getContext(), 32);
                layoutParams.width = Util.dpToPxContext(singableBtn.getContext(), 62);
                singableBtn.setPadding(verticalMargin, 0, verticalMargin, 0);
            }
            // The params object was changed in place; setting it again applies the new margins and
            // size and requests a layout.
            singableBtn.setLayoutParams(layoutParams);
            if(recommendBtn instanceof NoMoveButton) {
                ((NoMoveButton) recommendBtn).setNoMove(true);
            }
        }
    }

    @Override
    public SongInfo getSongInfoAt(int position) {
        // Downloads are placed before the base list in normal mode, so their count shifts every
        // later position.
        SparseArray<SongInfo> downloadSongs = Downloader.getInstance().getDownloadedSongs();
        int songSize = downloadSongs.size();
        if (downloadMode) {
            // This relies on filteredSongs from the latest getItemCount call.
            ArrayList filtered = filteredSongs;
            int filteredSize = filtered == null ? 0 : filtered.size();
            final ArrayList list = songList;
            // With a header and 2 filtered songs: position 0 gives null, 1 and 2 give filtered[0]
            // and filtered[1], and 3 gives songList[0].
            if (getHeaderCount() > 0) {
                if (position != 0) {
                    if (position <= filteredSize) {
                        return (SongInfo) filtered.get(position - 1);
                    }
                    return (SongInfo) list.get(position - filteredSize - 1);
                }
            } else {
                // Without a header and with 2 filtered songs, positions 0 and 1 are filtered songs
                // and position 2 maps to songList[0].
                if (position < filteredSize) {
                    return (SongInfo) filtered.get(position);
                }
                return (list == null) ? null : (SongInfo) list.get(position - filteredSize);
            }
            return null;
        } else {
            int pos = position;
            if (headerView != null) {
                if (position == 0) {
                    return null;
                }
                pos = position - 1;
            }
            // With headerView and 3 downloads: position 0 gives null, 1 to 3 give downloads 0 to
            // 2, and position 4 passes 4 - 3 = 1 to the base class.
            if (pos < songSize) {
                Downloader downloaderMgr = Downloader.getInstance();
                SparseArray<SongInfo> downloadedSongs = downloaderMgr.getDownloadedSongs();
                int songId = downloadedSongs.valueAt(pos).id;
                SongInfo info = this.songCache.get(songId);
                // On the first lookup of an id a new SongInfo is built from the downloaded entry
                // and cached under that id.
                if (info == null) {
                    info = new SongInfo(downloadSongs.valueAt(pos));
                    this.songCache.put(info.id, info);
                }
                return info;
            } else {
                pos = position - songSize;
            }
            return super.getSongInfoAt(pos);
        }
    }

    @Override
    public int indexOfSong(int songId) {
        // The scan covers every row; header rows return null and are skipped, and -1 means no row
        // has that id.
        int count = getItemCount();
        for (int i = 0; i < count; ++i) {
            SongInfo info = getSongInfoAt(i);
            if (null != info && info.id == songId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void prefetchSongInfos() {
        super.prefetchSongInfos();

        int size = this.songCache.size();
        for (int i = 0; i < size; ++i) {
            SongInfo info = this.songCache.valueAt(i);
        }
    }

    @Override
    public int getChorusActionTextRes() {
        // Chorus and solo actions share one label resource.
        return R.string.ktv_i_want_to_sing;
    }

    @Override
    public int getSingActionTextRes() {
        return R.string.ktv_i_want_to_sing;
    }

    @Override
    public void startSingOrChorus(SongInfo song) {
        LogUtils.logPrint("KtvChosenAdapter", "doDownSongAction :" + song.music);
        KtvDataManager manager = KtvDataManager.getInstance();
        // While in a room, the sing request is refused with a tip and the dialog stays open.
        if (manager.inRoom) {
            TipHelper.showStringRes(R.string.cannot_sing_online_by_forbid_queue, Toast.LENGTH_SHORT);
            return;
        }
        double sdcardSpace = FileUtils.getAvailableSpace(Environment.getExternalStorageDirectory().getPath());
        double internalSpace = FileUtils.getInternalAvailableSpace();
        // The request is blocked only when both external and internal free space, as FileUtils
        // reports them, are below 100.
        if (sdcardSpace < 100.0D && internalSpace < 100.0D) {
            BaseActivity activity = ActivityManager.getInstance().getTopActivity();
            // The click handler dismisses whatever the inherited dialog field holds when the
            // button is pressed.
            dialog = Alert.showActivityDialog(
                    activity,
                    "",
                    activity.getString(R.string.sdcard_no_space),
                    "OK",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismissAllowingStateLoss();
                            }
                        }
                    }
            );
            return;
        }
        int myUid = AppData.instance.tokenInfo.uid;
        DialogFragment fragment = this.chosenSongDialog;
        if (manager.currentUid == myUid) {
            //正在唱的人是自己
            LogUtils.logPrint("KtvChosenAdapter","current singing people is me ");
            fragment.dismissAllowingStateLoss();
            return;
        }
        if (manager.isInSingQueue(myUid)) {
            LogUtils.logPrint("KtvChosenAdapter", "wtsing list has me ");
            fragment.dismissAllowingStateLoss();
            return;
        }
        if (manager.currentSong == null) {
            //准备开唱
            manager.currentSong = song;
            KtvAnalyticsHelper.getInstance().trackEvent(1, "点击排麦");
            String duration = null;
            try {
                MediaMetadataRetriever durationMetaData = new MediaMetadataRetriever();
                String path = DownloadMgr.getInstance().getChosenMusicPath(song.music);
                durationMetaData.setDataSource(path);
                // METADATA_KEY_DURATION is a millisecond count returned as a string; any failure
                // here leaves duration null.
                duration = durationMetaData.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                durationMetaData.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Falls back to 30 seconds without a duration; for example "215000" ms becomes 215
            // seconds.
            long durationSec = 30;
            if (!TextUtils.isEmpty(duration)) {
                durationSec = Long.parseLong(duration) / 1000;
            }

            // A failing put leaves only the fields added before it; isChorus is sent as 1 or 0.
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", song.id);
                obj.put("name", song.name);
                obj.put("lyric", song.lyric);
                obj.put("isChorus", song.chorus ? 1 : 0);
                obj.put("nick", UserInfoManager.getInstance().getMyInfo().nickname);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String extInfo = obj.toString();
            // The queue entry carries the duration in seconds, my uid as a decimal string, and the
            // song JSON.
            KtvProtoController.getInstance().joinQueue(durationSec, UserInfoManager.getInstance().getMyUid() + "", extInfo);
            fragment.dismissAllowingStateLoss();
        } else {
            LogUtils.logPrint("KtvChosenAdapter", "is joining want to sing music");
            fragment.dismissAllowingStateLoss();
        }
    }
}
