/*
 * Backs a RecyclerView of songs, optionally preceded by a single header view, where list entries
 * flagged as ads are drawn as native or banner ad rows instead of song rows. Each song's
 * downloadInfo.progress code decides how its play button looks, and clicking that button moves the
 * code forward by starting a download, cancelling it, or (at 105) starting to sing. Download state
 * is kept on the shared SongInfo objects and in Downloader.instance, and rows are redrawn through
 * refreshSongItem or the payload bind path. The constructor registers the adapter with EventBus
 * and release() unregisters it. A storage permission request parks the song in pendingSong until
 * an EventData of type 1055 arrives, and listType 1 makes singing join a KTV room queue instead of
 * opening a dialog.
 */
package com.obtalin.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.alravex.admob.BannerAdManager;
import app.alravex.admob.NativeAdManager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.database.table.MelodyTable;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.obtalin.activity.SongInfoActivity;
import com.obtalin.activity.WorkActivity;
import com.obtalin.component.ultraptr.mvc.IDataAdapter;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.event.EventData;
import com.obtalin.event.KtvEvent;
import com.obtalin.fragments.ChorusDialogFragment;
import com.obtalin.ktv.KtvDataManager;
import com.obtalin.ktv.KtvProtoController;
import com.obtalin.ktv.utils.KtvAnalyticsHelper;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.DownloadMgr;
import com.obtalin.manager.Downloader;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.SongInfo;
import com.obtalin.util.Alert;
import com.obtalin.util.EventNotify;
import com.obtalin.util.IntentHelper;
import com.obtalin.util.PermissionUtils;
import com.obtalin.util.ResUtils;
import com.obtalin.util.TipHelper;
import com.obtalin.util.Util;
import com.utils.FileUtils;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Positions are adapter positions: when headerView is set, position 0 is the header and song i
 * sits at position i + 1, so every lookup from a position goes through getSongInfoAt or
 * indexOfSong rather than indexing songList directly.
 */
public class TabSongListAdapter extends BaseRecyclerViewAdapter<RecyclerView.ViewHolder> implements IDataAdapter {
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; any entry
     * that is neither the header nor an ad gets the normal song row.
     */
    private static final int VIEW_TYPE_SONG_NORMAL = 1;
    private static final int VIEW_TYPE_SONG_HEADER = 2;
    private static final int VIEW_TYPE_SONG_NATIVE_AD = 4;
    private static final int VIEW_TYPE_SONG_BANNER_AD = 5;

    /**
     * Only 0 and 1 are tested: 1 selects the room queue path in startSingOrChorus and the
     * button-only payload rebind, and any value other than 0 swaps both action labels for
     * action_up.
     */
    public final int listType;
    public final boolean showSingerInfo;
    public final FragmentActivity hostActivity;
    public final ArrayList<SongInfo> songList;
    /**
     * When true, refreshSongItem redraws the whole list instead of looking up a single row.
     */
    public final boolean noScrollView;
    public final LayoutInflater inflater;
    /**
     * Appended after the formatted sing count in the singer tag when showSingerInfo is set.
     */
    public final String songNumFormat;
    public final boolean clickToOpenDetail;
    /**
     * A non-null header takes position 0 and shifts every song by one; it is the same View
     * instance for every header holder created.
     */
    public View headerView;
    /**
     * Read when holders are created (chorus button width) and on every bind, so changing it after
     * rows exist leaves the widths of those rows unchanged.
     */
    public boolean isChorusSearch = false;
    /**
     * Gate for reportDownload; when false no download report request is sent.
     */
    public boolean reportDownloads = false;
    /**
     * Set together with pendingSong when a play click has to ask for storage permission;
     * onEventMainThread(EventData) consumes the pair. A later click in the same state overwrites
     * pendingSong, so only the last song is resumed.
     */
    public volatile boolean pendingDownload;
    public SongInfo pendingSong;

    /**
     * Set by release(); after that refreshSongItem does nothing.
     */
    public boolean released;
    /**
     * Held so the OK click of the low storage dialog can dismiss it.
     */
    public AlertDialog dialog;
    /**
     * Called first on every play or shared chorus click, before the progress code is examined.
     */
    public OnPlayButtonHandleListener playButtonListener;

    /**
     * Defaults: scrolling list, rows open the detail screen, listType 0, singer info shown.
     */
    public TabSongListAdapter(FragmentActivity activity) {
        this(activity, false, true, 0, true);
    }

    public TabSongListAdapter(FragmentActivity activity, boolean noScrollView, boolean clickToOpenDetail, int listType, boolean showSingerInfo) {
        super(activity);
        this.listType = listType;
        this.showSingerInfo = showSingerInfo;
        this.hostActivity = activity;
        songList = new ArrayList<>();
        this.noScrollView = noScrollView;
        inflater = LayoutInflater.from(activity);
        songNumFormat = activity.getResources().getString(R.string.sing_song_num);
        this.clickToOpenDetail = clickToOpenDetail;
        // The adapter receives EventData and KtvEvent.QueueStatusChanged until release()
        // unregisters it; each instance registers once.
        EventBus.getDefault().register(this);
    }

    /**
     * Whitespace-only text counts as empty, so " " hides the view just as null does.
     */
    public static void setVisibleIfNotEmpty(String text, View view) {
        if (text == null || text.trim().isEmpty()) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The fixed "1" in the message matches the downloadFromType value the callers assign right
     * after logging.
     */
    public static void logDownloadType(int listType, boolean limitDownload) {
        LogUtils.logPrint("TabSongListAdapter", "DownloadFromType : 1   OldType :" + listType + "   LimitDownload : " + limitDownload);
    }

    /**
     * In listType 0 the label for a downloaded solo song is extemportize; any other list type
     * shows action_up.
     */
    public int getSingActionTextRes() {
        return listType == 0 ? R.string.extemportize : R.string.action_up;
    }

    public int getChorusActionTextRes() {
        return listType == 0 ? R.string.chorus : R.string.action_up;
    }

    /**
     * Maps an adapter position to a song. Example with a header and 3 songs: positions 1..3 return
     * songList[0..2], while position 0 (the header) and position 4 return null. Without a header,
     * positions below 0 or at or past the size return null, and an empty list returns null for
     * every position.
     */
    public SongInfo getSongInfoAt(int position) {
        if (songList.isEmpty()) {
            return null;
        }

        if (headerView != null) {
            if (position == 0 || position >= songList.size() + 1) {
                return null;
            }

            return songList.get(position - 1);
        }

        if (position < 0 || position >= songList.size()) {
            return null;
        }

        return songList.get(position);
    }

    /**
     * Returns the adapter position of the first song with this id (list index plus 1 when a header
     * is present), or -1 when no song matches; duplicates after the first are never reached.
     */
    public int indexOfSong(int id) {
        final int size = songList.size();
        for (int i = 0; i < size; i++) {
            SongInfo s = songList.get(i);
            if (s.id == id) {
                return headerView == null ? i : i + 1;
            }
        }

        return -1;
    }

    /**
     * Uses payload 1 so the payload overload of onBindViewHolder runs; for listType 1 that only
     * redraws the button, for other list types it falls through to a full rebind.
     */
    public final void refreshSongItem(SongInfo songInfo) {
        if (released) return;
        if (noScrollView) {
            LogUtils.logPrint("TabSongListAdapter", "mIsNoScrollView invalidate songInfo");
            notifyDataSetChanged();
        } else {
            // A song missing from this adapter's list (index -1) is skipped without any notify.
            int index = indexOfSong(songInfo.id);
            if (index != -1) {
                notifyItemChanged(index, 1);
            }
        }
    }


    /**
     * Pull-to-refresh replaces the list, any other call appends (paging); the cast is unchecked,
     * so data must hold SongInfo elements.
     */
    @Override
    public final void setData(Object data, boolean isPullToRefresh) {
        final List<SongInfo> list = (List<SongInfo>) data;
        if (isPullToRefresh && !songList.isEmpty()) {
            songList.clear();
        }

        songList.addAll(list);
        notifyDataSetChanged();
    }


    /**
     * Sets released first so no notify runs from a refresh that arrives during teardown, then
     * stops event delivery.
     */
    public final void release() {
        released = true;
        prefetchSongInfos();
        EventBus.getDefault().unregister(this);
        // Ad rows still on screen are never detached from the window, so they leave the ads'
        // listeners here.
        for (NativeAdManager.AdCacheEntry entry : NativeAdManager.getInstance().cache.values()) {
            entry.listeners.removeIf(l -> l instanceof NativeAdViewHolder && ((NativeAdViewHolder) l).getBindingAdapter() == this);
        }
    }


    public void prefetchSongInfos() {
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            getSongInfoAt(i);
        }
    }

    /**
     * Replaces the contents; a null or empty argument leaves the list empty and still notifies so
     * the rows disappear.
     */
    public void init(List<SongInfo> songInfos) {
        prefetchSongInfos();
        songList.clear();

        if (songInfos != null && !songInfos.isEmpty()) {
            songList.addAll(songInfos);
        }

        notifyDataSetChanged();
    }

    /**
     * Counts the header too, so an adapter holding only a header is not empty.
     */
    @Override
    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Override
    public int getItemCount() {
        return songList.size() + (null == headerView ? 0 : 1);
    }

    /**
     * Ad entries are marked by dataType 1; among them adType 4 selects the native layout and every
     * other adType falls back to a banner row.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 && headerView != null) {
            return VIEW_TYPE_SONG_HEADER;
        }

        SongInfo info = getSongInfoAt(position);
        if (info != null && info.dataType == 1) {//广告数据
            if (info.adType == 4) {
                return VIEW_TYPE_SONG_NATIVE_AD;
            } else {
                return VIEW_TYPE_SONG_BANNER_AD;
            }
        }

        return VIEW_TYPE_SONG_NORMAL;
    }

    /**
     * Ids are positions, so an item's id changes whenever entries before it are inserted or
     * removed.
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_SONG_HEADER) {
            return new SongViewHolder(headerView, VIEW_TYPE_SONG_HEADER, false);
        }

        if (viewType == VIEW_TYPE_SONG_NATIVE_AD) {
            View v = View.inflate(ResUtils.getNormalFontContext(parent.getContext()), R.layout.listitem_tabsong_ad_native , null);
            return new NativeAdViewHolder(v, isChorusSearch);
        }

        if (viewType == VIEW_TYPE_SONG_BANNER_AD) {
            View v = View.inflate(ResUtils.getNormalFontContext(parent.getContext()), R.layout.listitem_tabsong_ad_banner , null);
            return new BannerAdViewHolder(v);
        }

        View itemView = inflater.inflate(R.layout.listitem_tabsong_item, parent, false);
        return new SongViewHolder(itemView, VIEW_TYPE_SONG_NORMAL, isChorusSearch);
    }

    /**
     * With a non-empty payload in listType 1 only the button state is redrawn, leaving cover,
     * texts and click listeners as they were; every other case, including an empty payload list,
     * runs the full bind.
     */
    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (holder instanceof SongViewHolder) {
            SongViewHolder songHolder = (SongViewHolder) holder;

            if (!payloads.isEmpty() && listType == 1) {
                // The header row has no song, so it is left untouched on a partial refresh.
                if (position == 0 && songHolder.viewType == VIEW_TYPE_SONG_HEADER && headerView != null) {
                    return;
                }

                final SongInfo info = getSongInfoAt(position);
                if (info == null) {
                    LogUtils.logPrint("TabSongListAdapter", "onBindViewHolder info:null,position:" + position);
                    return;
                }

                updateDownloadButton(songHolder, info);
            } else {
                onBindViewHolder(songHolder, position);
            }
        }
    }


    /**
     * Full bind: fills every song field, sets the button state and installs fresh click listeners
     * that capture this bind's SongInfo, so a recycled holder acts on its current song.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SongViewHolder) {
            SongViewHolder songHolder = (SongViewHolder) holder;
            View chorusButton = songHolder.chorusButton;
            View originalTag = songHolder.originalTag;
            TextView singerName = songHolder.singerName;
            TextView singerTag = songHolder.singerTag;
            TextView evalText = songHolder.evalText;

            // The header view is owned by the caller and has nothing to bind here.
            if (position == 0 && songHolder.viewType == VIEW_TYPE_SONG_HEADER && headerView != null) {
                return;
            }

            final SongInfo info = getSongInfoAt(position);
            if (info == null) return;

            getGlideManager().load(info.icon)
                    .placeholder(R.drawable.default_song_cover)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(songHolder.cover);


            songHolder.songName.setText(info.name);

            // A null or non-numeric count is swallowed by the catch and shown as 0.
            String sc = info.singCount;
            int singCount = 0;
            try {
                singCount = Integer.parseInt(sc);
            } catch (Exception e) {
            }

            // With showSingerInfo the row shows the sing count and hides the rating; otherwise the
            // sing count is hidden and the praise rate appears only when evalShow is set.
            if (showSingerInfo) {
                singerTag.setText(Util.formatCount(singCount, "") + songNumFormat);
                singerTag.setVisibility(View.VISIBLE);
                evalText.setVisibility(View.GONE);
            } else {
                if (info.evalShow) {
                    Context context = hostActivity;
                    evalText.setText(context.getString(
                            R.string.melody_praise_rate,
                            info.praiseEvalRate,
                            info.totalEval
                    ));
                    evalText.setVisibility(View.VISIBLE);
                } else {
                    evalText.setVisibility(View.GONE);
                }

                singerTag.setVisibility(View.GONE);
            }

            Locale locale = Locale.getDefault();
            // Total size is accompaniment plus MV size; a missing or unparsable value counts as 0.
            // Example: size "3.5" and ktvMvSize "12.25" give "15.75M", with the decimal separator
            // taken from the default locale.
            float acSize = 0, mvSize = 0;
            String acSizeStr = info.size;

            if (!TextUtils.isEmpty(acSizeStr)) {
                try {
                    acSize = Float.parseFloat(acSizeStr);
                } catch (Exception e) {}
            }

            String mvSizeStr = info.ktvMvSize;
            if (!TextUtils.isEmpty(mvSizeStr)) {
                try {
                    mvSize = Float.parseFloat(mvSizeStr);
                } catch (Exception e) {
                }
            }

            String totalSize = String.format(locale, "%.2fM", mvSize+acSize);
            songHolder.playTotal.setText(totalSize);
            // A song with an active Downloader task is forced to code 104 and its status takes the
            // downloader's progress, which updateDownloadButton then shows on the progress bar,
            // whatever code the song held before.
            if (Downloader.instance.tasks.indexOfKey(info.id) >= 0) {
                info.downloadInfo.progress = 104;
                info.downloadInfo.status = Downloader.instance.getProgress(info.id);
            }

            // Chorus entries show the artist inside the who_launch_chorus text instead of the
            // plain name.
            if (info.chorus) {
                singerName.setText(hostActivity.getString(R.string.who_launch_chorus, info.artist));
            } else {
                singerName.setText(info.artist);
            }

            // type 1 shows the original tag even when the original field is empty.
            if(info.type == 1){
                originalTag.setVisibility(View.VISIBLE);
            }else {
                setVisibleIfNotEmpty(info.original, originalTag);
            }

            setVisibleIfNotEmpty(info.mel, songHolder.scoreTag);
            setVisibleIfNotEmpty(info.ktvMv, songHolder.mtvTag);


            //设置下载和演唱按钮
            updateDownloadButton(songHolder, info);
            // Without clickToOpenDetail no row click listener is set on this holder.
            if (clickToOpenDetail) {
                songHolder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Inside SongInfoActivity a row click does nothing, so that screen is not
                        // opened on top of itself.
                        if (hostActivity instanceof SongInfoActivity) {
                            return;
                        }

                        // Chorus entries open WorkActivity by id (passed as a long), others open
                        // SongInfoActivity with the whole SongInfo as the extra.
                        if (info.chorus) {
                            Intent intent = new Intent(hostActivity, WorkActivity.class);
                            intent.putExtra("songId", (long) info.id);
                            ActivityManager.startCurrentActivity(intent);
                        } else {
                            Intent intent = new Intent(hostActivity, SongInfoActivity.class);
                            intent.putExtra("songInfo", info);
                            ActivityManager.startCurrentActivity(intent);
                        }
                        LogUtils.logDebug("TabSongListAdapter", "inf -+" + info.music + "  " + info.newPitch);
                    }
                });
            }


            //点击播放按钮
            View.OnClickListener playBtnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (playButtonListener != null) {
                        playButtonListener.onPlayButtonClick();
                    }

                    int status = info.downloadInfo.progress;
                    logDownloadType(listType, true);
                    info.downloadFromType = 1;
                    LogUtils.logPrint("TabSongListAdapter", "songId:" + info.id + ",downloadFromType:" + info.downloadFromType + ",state:" + status);

                    switch (status) {
                        // Any code not listed below, including 0 and 107, lands here. An existing
                        // file is recorded in MelodyTable and marked 105 without downloading;
                        // otherwise a download starts as 103, or the song is parked while storage
                        // permission is requested.
                        default: {
                            if (info.isDownloaded(false)) {//文件已存在，直接记为下载完成
                                MelodyTable.insert(info.toContentValues());
                                info.downloadInfo.progress = 105;
                            } else {
                                final BaseActivity activity = ActivityManager.getInstance().getTopActivity();
                                // Permission is not needed on Android 10 and later, when external
                                // storage is not mounted, or when write permission is already
                                // granted; example: on API 29 this is true without any check.
                                boolean noNeedPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || !"mounted".equals(Environment.getExternalStorageState())
                                        || ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
                                if (noNeedPermission) {
                                    info.downloadInfo.progress = 103;
                                    Downloader.instance.startDownload(info);
                                    reportDownload(info);
                                } else {
                                    // Returns before refreshSongItem, so the row keeps its old
                                    // state until the permission event resumes the download.
                                    activity.requestStoragePermission();
                                    pendingDownload = true;
                                    pendingSong = info;
                                    return;
                                }
                            }
                            // Redraws the row so the new code (105 or 103) shows on the button.
                            refreshSongItem(info);
                            break;
                        }
                        // 105 is the sing state. Record audio permission is requested only while
                        // external storage is mounted, and a false result from requestRecordAudio
                        // ends the click there.
                        case 105: {
                            BaseActivity activity = ActivityManager.getInstance().getTopActivity();
                            if ("mounted".equals(Environment.getExternalStorageState())) {
                                int msgId = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                                        ? R.string.permission_record_audio_tips
                                        : R.string.permission_record_audio_only_tips;

                                String hint = PermissionUtils.getRejectMessage(msgId, activity);
                                String settings = PermissionUtils.getNeverAskAgainMessage(activity, msgId);
                                if (!PermissionUtils.requestRecordAudio(activity, hint, settings, null)) {
                                    return;
                                }
                            }

                            // The file can vanish after download, so its existence is checked
                            // again; the database row is removed and the code reset to 0, but no
                            // refresh is issued here, so the button changes on the next bind.
                            if (!info.isDownloaded(false)) {//如果用户下载后手动删除了文件
                                TipHelper.showStringRes(R.string.file_not_exist, Toast.LENGTH_SHORT);
                                //删除数据库中的记录
                                MelodyTable.delete("_id=?", new String[]{String.valueOf(info.id)});
                                info.downloadInfo.progress = 0;
                                return;
                            }
                            startSingOrChorus(info);
                            break;
                        }
                        // 101, 103 and 104 are in-progress states: the task is removed, the client
                        // request keyed by the play path is cancelled, and the song moves to 107,
                        // which the default case restarts on the next click.
                        case 101:
                        case 103:
                        case 104:
                        {
                            // 移除下载队列并停止下载
                            Downloader.instance.tasks.remove(info.id);

                            String filePath = info.getPlayPath();
                            if (!TextUtils.isEmpty(filePath)) {
                                Downloader.instance.client.cancel(filePath);
                            }

                            info.downloadInfo.progress = 107;
                            refreshSongItem(info);
                            break;
                        }
                        // 109 shows the wait label; a click in that state changes nothing.
                        case 109: {
                            // do nothing
                            break;
                        }
                    }

                }
            };

            songHolder.playButton.setOnClickListener(playBtnClickListener);

            //点击合唱按钮
            if (isChorusSearch && info.haveChorus) {
                chorusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(hostActivity, SongInfoActivity.class);
                        intent.putExtra("songInfo", info);
                        intent.putExtra("isFromChorusSearch", true);
                        ActivityManager.startCurrentActivity(intent);
                    }
                });
            } else {
                chorusButton.setOnClickListener(playBtnClickListener);
            }
        } else {
            // The unit id is stored on the holder so onAdLoaded can ignore results for other
            // units; the ad view stays hidden until one arrives.
            if (holder instanceof NativeAdViewHolder) {
                NativeAdViewHolder adHolder = (NativeAdViewHolder) holder;
                final SongInfo info = getSongInfoAt(position);
                adHolder.adId = info.unitId;
                adHolder.adView.setVisibility(View.GONE);
                NativeAdManager.getInstance().requestAd(info.unitId, 4, info.maxRetryTime, info.retryInterval, adHolder);
            } else if (holder instanceof BannerAdViewHolder) {
                BannerAdViewHolder adHolder = (BannerAdViewHolder) holder;
                final SongInfo info = getSongInfoAt(position);
                // The returned AdView is kept so onViewDetachedFromWindow can destroy it.
                adHolder.adView = BannerAdManager.loadBannerAd(adHolder.container, info.unitId);
            }
        }
    }

    /**
     * Holders without a progress bar, such as the header holder, are left unchanged. showPlay is
     * true for every known code (101, 103, 104, 109, 105) and false for the default state; outside
     * chorus search button visibility is not touched here.
     */
    public final void updateDownloadButton(SongViewHolder songHolder, final SongInfo song) {
        if (songHolder == null) {
            return;
        }

        Button chorusButton = songHolder.chorusButton;
        ProgressBar progressBar = songHolder.downloadProgress;
        Button playButton = songHolder.playButton;

        if (progressBar != null) {
            boolean showPlay;
            String buttonText;

            switch (song.downloadInfo.progress) {
                case 101:
                case 103:
                case 104:
                    showPlay = true;
                    buttonText = hostActivity.getResources().getString(R.string.cancel);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(song.downloadInfo.status);
                    playButton.setTextColor(Color.WHITE);
                    playButton.setBackgroundResource(R.drawable.choose_song_button_dwning_bg);
                    break;
                case 109:
                    showPlay = true;
                    buttonText = hostActivity.getResources().getString(R.string.wait);
                    progressBar.setVisibility(View.GONE);
                    playButton.setTextColor(ResUtils.getColor(R.color.fontcolor_red));
                    playButton.setBackgroundResource(R.drawable.choose_song_button_red_bg);
                    break;
                case 105:
                    showPlay = true;
                    buttonText = song.chorus ? hostActivity.getResources().getString(getChorusActionTextRes())
                            : hostActivity.getResources().getString(getSingActionTextRes());
                    progressBar.setVisibility(View.GONE);
                    playButton.setTextColor(Color.WHITE);
                    // In listType 1 the sing button uses the forbid background while
                    // KtvDataManager reports inRoom, matching startSingOrChorus, which refuses to
                    // queue in that case.
                    if (listType == 1 && KtvDataManager.instance.inRoom) {
                        playButton.setBackgroundResource(R.drawable.choose_song_forbid);
                    } else {
                        playButton.setBackgroundResource(R.drawable.choose_song_over_bg);
                    }
                    break;
                default:
                    showPlay = false;
                    buttonText = song.chorus ? hostActivity.getResources().getString(R.string.chorus) : hostActivity.getResources().getString(R.string.sing);
                    progressBar.setVisibility(View.GONE);
                    playButton.setTextColor(ResUtils.getColor(R.color.fontcolor_red));
                    playButton.setBackgroundResource(R.drawable.choose_song_button_red_bg);
                    break;
            }

            playButton.setText(buttonText);

            // In chorus search: a song with a chorus shows only the details button; otherwise a
            // song with a known code keeps the play button (chorus button invisible but still
            // taking space), and a song in the default state shows the chorus button with the
            // start text instead.
            if (isChorusSearch) {
                if (song.haveChorus) {
                    chorusButton.setText(R.string.search_chorus_details);
                    chorusButton.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.GONE);
                } else {
                    if (showPlay) {
                        playButton.setVisibility(View.VISIBLE);
                        chorusButton.setVisibility(View.INVISIBLE);
                    } else {
                        chorusButton.setText(R.string.search_chorus_start);
                        playButton.setVisibility(View.GONE);
                        chorusButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Outside listType 1, a solo song opens ChorusDialogFragment with the SongInfo as a parcel
     * (the host must be a BaseActivity) and a chorus song opens the lyric market. In listType 1
     * the song is sent to the room queue after the checks below.
     */
    public void startSingOrChorus(final SongInfo info) {
        if (listType != 1) {
            if (!info.chorus) {
                BaseActivity activity = (BaseActivity) hostActivity;
                ChorusDialogFragment fragment = new ChorusDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("info",info);
                fragment.setArguments(bundle);
                fragment.show(activity.getSupportFragmentManager(),"ChorusDialogFragment");
            } else {
                IntentHelper.startLyricMarketActivity(info, false, false);
            }
        } else {
            if (KtvDataManager.instance.inRoom) {
                TipHelper.showStringRes(R.string.cannot_sing_online_by_forbid_queue, Toast.LENGTH_SHORT);
                return;
            }

            // Both external and internal free space must be under 100 (in the units FileUtils
            // returns) for the no-space dialog to appear; one volume with room is enough to
            // continue.
            double left = FileUtils.getAvailableSize(Environment.getExternalStorageDirectory().getPath());
            double internalLeft = FileUtils.getInternalAvailableSize();
            //外部和内部存储剩余空间都不足
            if (left < 100 && internalLeft < 100) {
                final BaseActivity activity = ActivityManager.getInstance().getTopActivity();
                dialog = Alert.showActivityDialog(activity, "", activity.getString(R.string.sdcard_no_space), "OK", v -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                });
                return;
            }

            int myUid = AppData.instance.tokenInfo.uid;
            KtvDataManager ktvDataManager = KtvDataManager.instance;

            //当前演唱者是自己
            if (ktvDataManager.currentUid == myUid) {
                LogUtils.logPrint("TabSongListAdapter", "current singing people is me ");
                TipHelper.showStringRes(R.string.cannot_sing_online, Toast.LENGTH_SHORT);
                EventNotify.postCloseChosenSongDialog();
                return;
            }

            //判断演唱列表里有没有自己
            if (ktvDataManager.isInSingQueue(myUid)) {
                LogUtils.logPrint("TabSongListAdapter", "wtsing list has me ");
                EventNotify.postCloseChosenSongDialog();
                return;
            }

            // Only one song can be pending: if currentSong is already set the click just closes
            // the dialog. Otherwise the song is claimed before the queue request is sent.
            if (ktvDataManager.currentSong == null) {
                ktvDataManager.currentSong = info;
                String duration = null;
                try {
                    try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
                        retriever.setDataSource(DownloadMgr.getInstance().getChosenMusicPath(info.music));
                        duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//总时长
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Duration metadata is in milliseconds and is turned into seconds, e.g. "215000"
                // becomes 215; when the file cannot be read the default of 30 is used.
                long time = 30;
                if (!TextUtils.isEmpty(duration)) {
                    long lTime = Long.parseLong(duration);
                    time = lTime / 1000;
                }
                // The queue payload carries id, name, lyric, a 1/0 chorus flag and the user's
                // nickname; a JSONException leaves only the fields added before it.
                JSONObject jsobj = new JSONObject();
                try {
                    jsobj.put("id", info.id);
                    jsobj.put("name", info.name);
                    jsobj.put("lyric", info.lyric);
                    jsobj.put("isChorus", info.chorus ? 1 : 0);
                    jsobj.put("nick", UserInfoManager.getInstance().getMyInfo().nickname);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                KtvAnalyticsHelper.trackEvent(1, "\u70b9\u51fb\u6392\u9ea6");

                // The uid passed here comes from UserInfoManager, while the self checks above
                // compare against AppData's token uid.
                KtvProtoController.instance.joinQueue(time, UserInfoManager.getInstance().myUid + "", jsobj.toString());

                EventNotify.postCloseChosenSongDialog();
                // After joining, the chosen-song dialog is closed and the top activity finished.
                final BaseActivity activity = ActivityManager.getInstance().getTopActivity();
                activity.finish();
                return;
            } else {
                LogUtils.logPrint("TabSongListAdapter", "is joining want to sing music");
                EventNotify.postCloseChosenSongDialog();
                return;
            }
        }
    }

    /**
     * Resumes the download parked by a play click once an event of type 1055 arrives;
     * pendingDownload is cleared so a repeated event does not start it twice.
     */
    public void onEventMainThread(EventData ev) {
        if (ev.type == 1055 && pendingDownload) {
            if (pendingSong != null) {
                pendingDownload = false;
                logDownloadType(listType, true);
                pendingSong.downloadFromType = 1;
                Downloader.instance.startDownload(pendingSong);
                reportDownload(pendingSong);
            }
        }

    }

    /**
     * In KTV mode a queue change rebinds every row with payload 1, which only reruns
     * updateDownloadButton so the inRoom-dependent background stays current.
     */
    public void onEventMainThread(KtvEvent.QueueStatusChanged ev) {
        if (listType == 1) {
            if (getItemCount() > 0) {
                notifyItemRangeChanged(0, getItemCount(), 1);
            }
        }
    }

    /**
     * Native rows drop themselves from the ad manager's listener list so a detached holder is no
     * longer called back; banner rows remove and destroy their AdView and clear the field so it is
     * not destroyed twice, and the next bind loads a new banner.
     */
    @Override
    public final void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof NativeAdViewHolder) {
            NativeAdViewHolder adHolder = (NativeAdViewHolder) holder;
            NativeAdManager adManager = NativeAdManager.getInstance();
            String adId = adHolder.adId;
            NativeAdManager.AdCacheEntry cache = adManager.cache.get(adId);

            if (cache != null && cache.listeners != null) {
                cache.listeners.remove(adHolder);
            }
        } else if (holder instanceof BannerAdViewHolder) {
            BannerAdViewHolder adHolder = (BannerAdViewHolder) holder;
            if (adHolder.adView != null) {
                adHolder.container.removeAllViews();
                adHolder.adView.destroy();
                adHolder.adView = null;
            }
        }

        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Sends nothing when reporting is off, the song is null, or its id is 0 or negative; the
     * request always reports from 0.
     */
    public final void reportDownload(SongInfo info) {
        if (!reportDownloads || info == null || info.id <= 0) {
            return;
        }

        SongDataMgr.getInstance().request(null, "melody.downloadReport", new String[]{"cmd", "melody.downloadReport", "melodyId", String.valueOf(info.id), "from", String.valueOf(0)});
    }

    /**
     * Header holders only look up the two buttons; every other field stays null, which is why
     * binds return early for the header.
     */
    public static class SongViewHolder extends RecyclerView.ViewHolder {
        public final int viewType;
        public final Button playButton;
        public final Button chorusButton;
        public TextView playTotal;
        public TextView singerName;
        public TextView singerTag;
        public TextView evalText;
        public TextView songName;
        public View originalTag;
        public View scoreTag;
        public View mtvTag;
        public ImageView cover;
        public ProgressBar downloadProgress;

        public SongViewHolder(View itemView, int viewType, boolean isFromChorusSearch) {
            super(itemView);
            this.viewType = viewType;
            this.chorusButton = itemView.findViewById(R.id.btn_chorus);
            this.playButton = itemView.findViewById(R.id.btn_play);
            if (viewType == VIEW_TYPE_SONG_NORMAL) {
                this.cover = itemView.findViewById(R.id.singer_img);
                this.songName = itemView.findViewById(R.id.tv_songName);
                this.singerTag = itemView.findViewById(R.id.tv_singer);
                playTotal = itemView.findViewById(R.id.tv_playTotal);
                singerName = itemView.findViewById(R.id.tv_singerName);
                this.evalText = itemView.findViewById(R.id.tv_eval);
                downloadProgress = itemView.findViewById(R.id.dwn_progressbar);
                originalTag = itemView.findViewById(R.id.original_tv);
                scoreTag = itemView.findViewById(R.id.score_tv);
                mtvTag = itemView.findViewById(R.id.mtv_tv);

                // Outside chorus search the chorus button is fixed at 62dp wide; in chorus search
                // the layout width is kept.
                ViewGroup.LayoutParams layoutParams = chorusButton.getLayoutParams();
                if (!isFromChorusSearch) {
                    layoutParams.width = Util.dpToPxContext(itemView.getContext(), 62);
                    chorusButton.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * Registered with NativeAdManager as a listener by requestAd and removed again on detach or
     * release.
     */
    public static class NativeAdViewHolder extends RecyclerView.ViewHolder implements NativeAdManager.Listener {
        public final NativeAdView adView;
        public final Button chorusButton;
        public String adId;

        public NativeAdViewHolder(View view, boolean isFromChorusSearch) {
            super(view);
            adView = view.findViewById(R.id.native_ad_view);
            chorusButton = view.findViewById(R.id.btn_chorus);

            ViewGroup.LayoutParams layoutParams = chorusButton.getLayoutParams();
            if (!isFromChorusSearch) {
                layoutParams.width = Util.dpToPxContext(view.getContext(), 62);
                chorusButton.setLayoutParams(layoutParams);
            }

            adView.setVisibility(View.GONE);
        }

        /**
         * Callbacks for a unit other than the one last bound to this holder are ignored, so a
         * recycled row does not show a stale ad.
         */
        @Override public final void onAdLoaded(String adId, NativeAd unifiedNativeAd) {
            if (TextUtils.equals(adId, this.adId)) {
                adView.setVisibility(View.VISIBLE);
                NativeAdManager.Options options = new NativeAdManager.Options();
                options.preferIcon = true;
                NativeAdManager.bindNativeAdView(adView, unifiedNativeAd, options);
            }
        }
    }

    /**
     * The whole item view is the container the banner is loaded into; adView is set on bind and
     * cleared on detach.
     */
    public static class BannerAdViewHolder extends RecyclerView.ViewHolder {

        public AdView adView;
        public final ViewGroup container;

        public BannerAdViewHolder(View itemView) {
            super(itemView);

            this.container = (ViewGroup) itemView;
        }

    }

    public interface OnPlayButtonHandleListener {
        void onPlayButtonClick();
    }

}
