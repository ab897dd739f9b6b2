/*
 * Backs a RecyclerView of locally stored recordings (LocalSongInfo) that are grouped under sticky
 * headers by recording day, with at most one row expanded into an inline player. The constructor
 * derives sectionStarts and sectionTitles from the list once, and getHeaderId and
 * onBindHeaderViewHolder map a position to its section through them. expandItem opens a row's play
 * area and onItemPlayClick drives a shared PlayOneController and the DPlayer singleton.
 * collapseItem tears both down. Each song's publish flag marks the expanded row and publishMode
 * tracks 0 idle, 1 playing and 2 paused, and onBindViewHolder redraws recycled rows from these
 * fields.
 */
package com.obtalin.adapter;

import android.graphics.Color;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.alravex.dplayer.DPlayer;

import com.database.model.LocalSongInfo;
import com.taldalio.dplayer.DPlaybackStateExt;
import com.obtalin.R;
import com.obtalin.component.MarkedSeekBar;
import com.obtalin.controller.MediaController;
import com.obtalin.controller.PlayOneController;
import com.obtalin.event.EventData;
import com.obtalin.fragments.LocalSongItemListener;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.SongSummary;
import com.obtalin.model.UserInfo;
import com.obtalin.util.ResUtils;
import com.obtalin.util.TimeFormatHelper;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;

import listener.PublishClickListener;

public class LocalSongAdapter extends BaseRecyclerViewAdapter implements  StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    /**
     * Raw list of LocalSongInfo, held by reference. The section arrays are built from it only in
     * the constructor and assume it is ordered newest first.
     */
    public final ArrayList songs;
    public final String timeLabel;
    public final String recordLabel;
    /**
     * Ascending adapter positions where each day section begins; the first entry is always 0.
     * Stays null when the list was empty at construction.
     */
    public int[] sectionStarts;
    /**
     * Parallel to sectionStarts: the month-day text of each section's first recording.
     */
    public String[] sectionTitles;
    /**
     * Together with expandedSong, this is the row currently opened by expandItem, kept so that the
     * previous row can be closed before another opens.
     */
    public View expandedView;
    /**
     * Set when onItemPlayClick hands a new song to DPlayer; releaseController does nothing while
     * it is false.
     */
    public boolean playStarted;
    public LocalSongInfo expandedSong;
    /**
     * Position whose song was last handed to DPlayer; -1 means none, so the first play click
     * always starts a new song.
     */
    public int playingPosition = -1;
    public PlayOneController playController;
    public OnDeleteChooseListener deleteChooseListener;
    /**
     * Checkbox state keyed by adapter position; positions never set read as false.
     */
    public SparseBooleanArray selectedItems;
    public boolean selectionMode;
    public LocalSongItemListener host;
    public LocalSongAdapter(ArrayList songs, FragmentActivity activity) {
        super(activity);
        LayoutInflater.from(activity);
        this.songs = songs;
        // For an empty list both section arrays are left null.
        if (songs.size() > 0) {
            sectionStarts = computeSectionStarts();
            sectionTitles = computeSectionTitles();
        }
        // timeLabel prefixes each row's recording time and recordLabel is appended to each header
        // title.
        timeLabel = activity.getResources().getString(R.string.record_at_time);
        recordLabel = activity.getResources().getString(R.string.record);
        selectedItems = new SparseBooleanArray();
        selectionMode = false;
    }

    public interface OnDeleteChooseListener {
        void onSelectionChanged(SparseBooleanArray selectedItems);

        void onDeleteChooseDone();
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty.
        return songs == null ? 0 : songs.size();
    }

    @Override
    public final SectionedViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_song_item_header, parent, false);
        SectionedViewHolder holder = new SectionedViewHolder(view);
        holder.titleView = view.findViewById(R.id.item_text);
        return holder;
    }

    @Override
    public final void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        String title = null;
        // Finds the first section start beyond position; the section holding it is the one before.
        // Because sectionStarts[0] is 0, i-1 is never -1 for a non-negative position. Example:
        // starts {0,3,7}, position 5 stops at i=2 and takes sectionTitles[1].
        for (int i = 0; i < sectionStarts.length; i++) {
            if (position < sectionStarts[i]) {
                title = sectionTitles[i - 1];
                break;
            }
        }
        // No start lies beyond position, so it belongs to the last section.
        if (title == null) {
            title = sectionTitles[sectionStarts.length - 1];
        }
        title += this.recordLabel;
        ((SectionedViewHolder) viewholder).titleView.setText(title);
    }

    @Override
    public final long getHeaderId(int position) {
        // Same search as the header binding, so every position in one section gets the same id,
        // which is how the sticky-header adapter groups rows under one header. Example: starts
        // {0,3,7}, position 5 gives 1+256=257 and position 8 gives 2+256=258.
        for (int i = 0; i<sectionStarts.length; i++) {
            if (position < sectionStarts[i]) {
                return i - 1 + 256;
            }
        }
        return sectionStarts.length - 1 + 256;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.local_song_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        ImageView imageView = view.findViewById(R.id.singer_img);
        holder.songNameView = view.findViewById(R.id.tv_songName);
        holder.singerNameView = view.findViewById(R.id.tv_singerName);
        holder.timeView = view.findViewById(R.id.tv_time);
        holder.publishButton = view.findViewById(R.id.tv_publish);
        holder.pauseButton = view.findViewById(R.id.local_pause);
        holder.durationView = view.findViewById(R.id.time);
        holder.progressBar = view.findViewById(R.id.mediacontroller_progress);
        holder.markIcon = view.findViewById(R.id.mark_iv);
        holder.fromKtvView = view.findViewById(R.id.from_ktv_tv);
        holder.itemInfoView = view.findViewById(R.id.item_info_layout);
        holder.checkBox = view.findViewById(R.id.cbo_selector);
        return holder;
    }

    /**
     * Turns seconds into zero-padded minutes and seconds. Example: 125 gives minute 2, second 5,
     * so "02:05". Minutes are not capped, so 6000 gives "100:00".
     */
    public static String formatDuration(int duration) {
        int minute = duration /60;
        int second = duration % 60;
        StringBuffer timeBuf = new StringBuffer();
        if (minute < 10) {
            timeBuf.append('0');
        }
        timeBuf.append(minute);
        timeBuf.append(':');
        if (second < 10) {
            timeBuf.append('0');
        }
        timeBuf.append(second);
        return timeBuf.toString();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final LocalSongInfo info = (LocalSongInfo) songs.get(position);
        // Picks the tag icon from recordModel. Model 1 uses ic_tag_mv unless that id is not
        // positive.
        if (info.recordModel == 1) {
            int resId = R.drawable.ic_tag_mv;
            if (resId <= 0) {
                resId = R.drawable.ic_tag_coo;
            }
            viewHolder.markIcon.setImageResource(resId);
            viewHolder.markIcon.setVisibility(View.VISIBLE);
        } else if (info.recordModel == 2 || info.recordModel == 3) {
            // Because resId starts at 0, models 2 and 3 always end with ic_tag_coo.
            int resId = 0;
            if (resId <= 0) {
                resId = R.drawable.ic_tag_coo;
            }
            viewHolder.markIcon.setImageResource(resId);
            viewHolder.markIcon.setVisibility(View.VISIBLE);
        } else if (info.recordModel == 4) {
            viewHolder.markIcon.setImageResource(R.drawable.ic_tag_fragment);
            viewHolder.markIcon.setVisibility(View.VISIBLE);
        } else {
            // For any other model the cantata tag shows only when recordId is 0; otherwise the tag
            // is hidden.
            if (info.recordId == 0) {
                viewHolder.markIcon.setVisibility(View.VISIBLE);
                viewHolder.markIcon.setImageResource(R.drawable.ic_tag_cantata);
            } else {
                viewHolder.markIcon.setVisibility(View.GONE);
            }
        }
        // The singer-name view shows the recording time label and date, not a singer.
        String timeName = timeLabel + TimeFormatHelper.timeFormat.format(info.recordDate);
        viewHolder.singerNameView.setText(timeName);
        if (info.fromWhere == 1) {
            viewHolder.fromKtvView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.fromKtvView.setVisibility(View.GONE);
        }
        viewHolder.songNameView.setText(info.name);
        final View itemView = viewHolder.itemView;
        String timeValueString = formatDuration(info.duration);
        viewHolder.timeView.setText(timeValueString);
        final TextView publishView = viewHolder.publishButton;

        LogUtils.logPrint("LocalSongAdapter", "Flag : " + info.publishStatus);
        // Only status 0 gets a live PublishClickListener. Statuses 1 and 2 clear the click
        // handler. Any other value leaves the button as the recycled view last had it.
        if (info.publishStatus == 0) {
            publishView.setBackgroundResource(R.drawable.choose_song_button_red_bg);
            publishView.setTextColor(activity.getResources().getColor(R.color.red));
            publishView.setText(R.string.publish);
            publishView.setOnClickListener(new PublishClickListener(this, info));

        } else if (info.publishStatus == 1) {
            publishView.setText(R.string.published);
            publishView.setTextColor(activity.getResources().getColor(R.color.dm_color_text_light_black));
            publishView.setBackgroundColor(Color.TRANSPARENT);
            publishView.setOnClickListener(null);
        } else if (info.publishStatus == 2) {
            publishView.setText(R.string.publishing);
            publishView.setTextColor(activity.getResources().getColor(R.color.dm_color_text_light_black));
            publishView.setBackgroundColor(Color.TRANSPARENT);
            publishView.setOnClickListener(null);
        }

        // Idle rows show the full duration. Otherwise the text is cleared only when a controller
        // exists, and is left alone when there is none.
        if (info.publishMode == 0) {
            viewHolder.durationView.setText(timeValueString);
        } else {
            if (playController != null) {
                viewHolder.durationView.setText(null);
            }
        }

        // An expanded row shows its play area, takes taps on the info layout and wires the play
        // button to this position.
        if (info.publish) {
            View itemInfoView = itemView.findViewById(R.id.item_play_layout);
            itemInfoView.setVisibility(View.VISIBLE);
            View infoLayout = itemView.findViewById(R.id.item_info_layout);
            infoLayout.setClickable(true);
            infoLayout.setOnClickListener(new ExpandClickListener(this));
            LogUtils.logDebug("LocalSongAdapter", "mController isExpand");
            itemView.setBackgroundColor(ResUtils.getColor(R.color.dm_color_local_playing_bg));
            viewHolder.pauseButton.setOnClickListener(new PlayClickListener(position, info, viewHolder, this));
            // A playing song's controller is rebound to whichever recycled view now shows it.
            if (info.publishMode == 1) {
                if (playController != null) {
                    playController.bindView(viewHolder.itemView);
                }
            }
        } else {
            // Every expanded-state setting is undone because the view may be recycled from an
            // expanded row.
            View itemInfoView = itemView.findViewById(R.id.item_play_layout);
            itemInfoView.setVisibility(View.GONE);
            itemView.setBackgroundResource(R.drawable.dm_list_item_bg);
            viewHolder.pauseButton.setOnClickListener(null);
            View infoLayout = itemView.findViewById(R.id.item_info_layout);
            infoLayout.setOnClickListener(null);
            infoLayout.setClickable(false);
        }
        if (info.publishMode == 1) {
            viewHolder.pauseButton.setImageResource(R.drawable.pause_icon);
        } else {
            viewHolder.pauseButton.setImageResource(R.drawable.play_icon);
        }
        // Listeners are recreated on each bind so that they capture the current position.
        itemView.setOnClickListener(new ItemClickListener(this, position));
        // expandItem reads this tag to get back from a row view to its holder.
        viewHolder.itemInfoView.setTag(viewHolder);

        // 设置Item选择框
        viewHolder.checkBox.setVisibility(this.selectionMode ? View.VISIBLE : View.GONE);

        // The box is always set from selectedItems, so recycled rows do not keep another row's
        // check.
        viewHolder.checkBox.setChecked(selectedItems.get(position));
        viewHolder.checkBox.setOnClickListener(new CheckClickListener(this, viewHolder, position));

        float preludeRatio = info.preludeRatio;
        // The marker is drawn only for ratios strictly between 0 and 0.5. Example: 0.2 clears the
        // bar's markers and adds a single 0.2. Outside that range the markers from the view's
        // previous binding stay.
        if (preludeRatio > 0.0f && preludeRatio < 0.5f) {
            MarkedSeekBar progressBar = viewHolder.progressBar;
            // The markers list is also used as its lock; both clear and add take it.
            synchronized (progressBar.markers) {
                progressBar.markers.clear();
            }
            viewHolder.progressBar.setMarketColor(0xC3FF7A7A);
            MarkedSeekBar markedBar = viewHolder.progressBar;
            float ratio = info.preludeRatio;
            synchronized (markedBar.markers) {
                markedBar.markers.add(Float.valueOf(ratio));
            }
            markedBar.invalidate();
        }

        itemView.setOnLongClickListener(new ItemLongClickListener(this));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView songNameView;
        public TextView singerNameView;
        public TextView timeView;
        public TextView publishButton;
        public View itemInfoView;
        public ImageButton pauseButton;
        public ImageView markIcon;
        public MarkedSeekBar progressBar;
        public TextView durationView;
        public View fromKtvView;
        public CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);
        }
    }

    public final class SectionedViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public SectionedViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Only updates state and icon to paused; callers pause the transport controls themselves.
     */
    public static void pauseItem(LocalSongInfo info, ViewHolder viewHolder) {
        info.publishMode = 2;
        viewHolder.pauseButton.setImageResource(R.drawable.play_icon);
        LogUtils.logDebug("LocalSongAdapter", "itemPause");
    }

    public final void onItemPlayClick(ViewHolder viewHolder, int position, LocalSongInfo info) {
        // The event is posted before any playback change, on every play click.
        EventBus.getDefault().post(new EventData(2097));
        // One controller is shared by all rows. It is rebound to this row, or created for it on
        // first use.
        if (playController != null) {
            playController.bindView(viewHolder.itemView);
        } else {
            playController = new PlayOneController(activity, viewHolder.itemView);
        }
        // The end listener and current position are replaced on every click, so they always
        // describe the last row clicked.
        playController.songEndListener = new LocalSongEndListener(position, info, viewHolder, this);
        playController.currentPosition = position;
        // The same row is marked playing, so the click pauses it and the song's mode becomes 2.
        if (info.publishMode == 1 && playingPosition == position) {
            MediaControllerCompat.TransportControls controller2 = playController.player.connection.getTransportControls();
            if (controller2 != null) {
                controller2.pause();
            }
            pauseItem(info, viewHolder);
        } else {
            // The same row but the player is not playing, for example after a pause, so playback
            // resumes without reloading the song.
            if (!DPlaybackStateExt.isPlaying(playController.playbackState) && playingPosition == position) {
                MediaControllerCompat.TransportControls controller2 = playController.player.connection.getTransportControls();
                if (controller2 != null) {
                    controller2.play();
                }
                info.publishMode = 1;
                viewHolder.pauseButton.setImageResource(R.drawable.pause_icon);
                LogUtils.logDebug("LocalSongAdapter", "itemPlay");
            } else {
                // Any other row, or the first click, builds a SongSummary from the recording and
                // the current user and starts it fresh through DPlayer.
                playingPosition = position;
                UserInfo userInfo = UserInfoManager.getInstance().getMyInfo();
                SongSummary song = new SongSummary();
                song.songName = info.name;
                song.songId = info.recordId;
                // Stays empty when there is no current user; headUrl is then left unset.
                song.singerNick = "";
                song.mp3Path = info.path;
                if (userInfo != null) {
                    song.singerNick = userInfo.nickname;
                    song.headUrl = userInfo.head;
                }
                info.publishMode = 1;
                viewHolder.pauseButton.setImageResource(R.drawable.pause_icon);
                LogUtils.logDebug("LocalSongAdapter", "itemPlay");
                DPlayer.getInstance().playSong(song);
                playStarted = true;
            }
        }
    }

    /**
     * Closes a row's play area and returns the song and the adapter to idle: not expanded, mode 0,
     * no playing position.
     */
    public final void collapseItem(View view, LocalSongInfo info) {
        LogUtils.logPrint("LocalSongAdapter", "Close View ");
        View itemInfoView = view.findViewById(R.id.item_play_layout);
        itemInfoView.setVisibility(View.GONE);
        View infoLayout = view.findViewById(R.id.item_info_layout);
        infoLayout.setOnClickListener(null);
        infoLayout.setClickable(false);
        view.setBackgroundResource(R.drawable.dm_list_item_bg);
        expandedView = null;
        info.publish = false;
        info.publishMode = 0;
        playingPosition = -1;
        // Playback is stopped here even when no song was started; the controller reference is
        // dropped either way, so the next play click creates a new one.
        if (playController != null) {
            playController.player.stopPlayback();
            releaseController();
            playController = null;
        }
    }

    public final void expandItem(View view, int position) {
        // A null view is ignored.
        if (view == null) {
            return;
        }
        LocalSongInfo info = (LocalSongInfo) songs.get(position);

        // Any current playback is paused before the expanded row changes.
        MediaController mediaController = playController;
        if (mediaController != null) {
            MediaControllerCompat.TransportControls controller2 = mediaController.player.connection.getTransportControls();
            if (controller2 != null) {
                controller2.pause();
            }
        }
        // Tapping the already expanded song closes it and stops the player.
        if (info.publish) {
            collapseItem(view, info);
        } else {
            // Collapse the previously expanded item first
            if (expandedView != null) {
                View itemInfoView = expandedView.findViewById(R.id.item_play_layout);
                itemInfoView.setVisibility(View.GONE);
                View infoLayout = expandedView.findViewById(R.id.item_info_layout);
                infoLayout.setOnClickListener(null);
                infoLayout.setClickable(false);
                expandedSong.publish = false;
                expandedSong.publishMode = 0;
                // Depends on onBindViewHolder having tagged this layout with its holder. The old
                // row is reset visually only, and its controller is not released.
                final ViewHolder viewHolder = (ViewHolder) expandedView.findViewById(R.id.item_info_layout).getTag();
                viewHolder.progressBar.setProgress(0);
                viewHolder.pauseButton.setImageResource(R.drawable.play_icon);
                viewHolder.durationView.setText(formatDuration(expandedSong.duration));
                expandedView.setBackgroundResource(R.drawable.dm_list_item_bg);
            }
            // This row becomes the one that the next expandItem call will close.
            expandedView = view;
            view.setBackgroundColor(ResUtils.getColor(R.color.dm_color_local_playing_bg));
            expandedSong = (LocalSongInfo) songs.get(position);
            View itemInfoView = expandedView.findViewById(R.id.item_play_layout);
            final ViewHolder viewHolder = (ViewHolder) expandedView.findViewById(R.id.item_info_layout).getTag();
            // This replaces the tap handler on the info layout. It pauses this song and then
            // collapses using whatever expandedSong holds at click time.
            expandedView.findViewById(R.id.item_info_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    pauseItem(info, viewHolder);
                    collapseItem(view, expandedSong);
                }
            });

            itemInfoView.setVisibility(View.VISIBLE);
            expandedSong.publish = true;
            viewHolder.pauseButton.setOnClickListener(new PlayClickListener(position, info, viewHolder, this));

        }
    }

    public final int[] computeSectionStarts() {
        // Returns null for an empty list.
        if (getItemCount() <= 0) return null;
        ArrayList<Integer> sections = new ArrayList<>();
        sections.add(0);
        LocalSongInfo info = (LocalSongInfo) songs.get(0);
        Date date = info.recordDate;
        long todayStart = TimeFormatHelper.startOfDayMillis(date);
        // A new section starts at the first recording older than the current section's day
        for (int i = 1; i < songs.size(); i++) {
            info = (LocalSongInfo) songs.get(i);
            date = info.recordDate;
            // Example with rows at day D 10:00, D 08:00, D-1 23:00, D-1 09:00 and D-3: D-1 23:00
            // falls before the start of D and D-3 before the start of D-1, giving {0,2,4}. A row
            // newer than the current day's start stays in that section.
            if (todayStart > date.getTime()) {
                sections.add(i);
                todayStart = TimeFormatHelper.startOfDayMillis(date);
            }
        }
        int[] ret = new int[sections.size()];
        for (int i = 0; i < sections.size(); i++) {
            ret[i] = sections.get(i);
        }
        return ret;
    }

    /**
     * Needs sectionStarts to be non-null. Each title is the month-day of the first recording in
     * its section.
     */
    public final String[] computeSectionTitles() {
        int length = sectionStarts.length;
        String[] ret = new String[length];
        for (int i = 0; i < length; i++) {
            int pos = sectionStarts[i];
            LocalSongInfo info = (LocalSongInfo) songs.get(pos);
            Date date = info.recordDate;
            ret[i] = TimeFormatHelper.monthDayFormat.format(date);
        }
        return ret;
    }

    public final void releaseController() {
        // Nothing is released unless onItemPlayClick has started a song.
        if (!playStarted) {
            return;
        }
        if (this.playController != null) {
            this.playController.player.stopPlayback();
            this.playController.release();
        }
        this.playController = null;
    }
}
