/*
 * Shows a list of chorus entries in a RecyclerView, each row filled from a ChorusInfo with a cover
 * image, song name, sing count plus countSuffix, and a visibility label taken from its summary.
 * The paged loader fills the list through setData, which either replaces or appends and then
 * redraws. Binding also copies download status for songs that have a task in Downloader and
 * attaches click, long-click and info-button listeners that carry the row position.
 * onEventMainThread handles event 1050: on success it removes the entry whose index is held in
 * mode, resets its local song record and asks ultraHelper to reload. The constructor sets none of
 * the fields, so chorusList, inflater, activity, countSuffix and ultraHelper must be assigned
 * before the adapter is used.
 */
package com.obtalin.adapter;

import android.content.ContentValues;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.database.table.LocalSongTable;
import com.obtalin.R;
import com.obtalin.activity.PublishedChorusActivity;
import com.obtalin.component.ultraptr.mvc.IDataAdapter;
import com.obtalin.component.ultraptr.mvc.MVCUltraHelper;
import com.obtalin.event.ClientEvent;
import com.obtalin.manager.Downloader;
import com.obtalin.model.ChorusInfo;
import com.obtalin.model.DownloadInfo;
import com.obtalin.model.SongInfo;
import com.obtalin.model.SongSummary;
import com.obtalin.util.TipHelper;

import java.util.ArrayList;
import java.util.List;

public class MyChorusAdapter extends BaseRecyclerViewAdapter implements IDataAdapter {
    public PublishedChorusActivity activity;
    public LayoutInflater  inflater;
    public ArrayList       chorusList;
    public int             mode;
    public  boolean         clickable;
    public  String          countSuffix;
    public MVCUltraHelper  ultraHelper;

    public MyChorusAdapter(FragmentActivity ctx) {
        super(ctx);
    }

    @Override
    public void setData(Object data, boolean isClear) {
        // Unchecked cast: callers must pass a List of ChorusInfo, and chorusList must already be
        // assigned because it is cleared or appended to directly.
        List<ChorusInfo> chorus = (List<ChorusInfo>) data;
        if (isClear) {
            chorusList.clear();
        }
        chorusList.addAll(chorus);
        notifyDataSetChanged();
    }

    @Override
    public boolean isEmpty() {
        // A list that was never assigned counts as empty, the same as a list with no items.
        return chorusList == null ? true : chorusList.isEmpty();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final int viewType;
        public final ImageView coverImage;
        public final TextView songName;
        public final TextView singCount;
        public final Button infoButton;
        public final TextView infoText;

        public ViewHolder(View view) {
            super(view);
            viewType = 1;
            coverImage = (ImageView) view.findViewById(R.id.singer_img);
            songName = (TextView) view.findViewById(R.id.tv_songName);
            singCount = (TextView) view.findViewById(R.id.tv_sing_total);
            infoButton = (Button) view.findViewById(R.id.chorus_info_btn);
            infoText = (TextView) view.findViewById(R.id.chorus_info_tv);
        }
    }

    public final ChorusInfo getChorusInfo(int position) {
        // Returns null instead of throwing for a missing list, an empty list or a position at or
        // past the end, such as position 3 with 3 items.
        if (chorusList == null || chorusList.size() == 0 || chorusList.size() <= position) {
            return null;
        }
        return (ChorusInfo) chorusList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The first row reports view type 2 and the rest type 1, but onCreateViewHolder ignores
        // the type and inflates the same layout for both.
        return position == 0 ? 2 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.my_chorus_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        if (position == 0) {
            int itemType = viewHolder.viewType;
        }
        SongInfo songInfo = getChorusInfo(position).song;
        SongSummary song = ((ChorusInfo) chorusList.get(position)).summary;
        // Rows whose ChorusInfo has no song are left as they are, without image, texts or
        // listeners.
        if (songInfo == null) {
            return;
        }
        Glide.with(activity)
                .load(songInfo.icon)
                .placeholder(R.drawable.default_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(viewHolder.coverImage);

        viewHolder.songName.setText(songInfo.name);

        // The count and the suffix are joined as plain text, so a count of 12 shows "12" followed
        // by countSuffix.
        viewHolder.singCount.setText(songInfo.singCount + countSuffix);

        // showType 1 picks the private label and 2 the friends label; any other value, including
        // 0, shows the public label.
        int type = song.showType;
        if (type == 1) {
            viewHolder.infoText.setText(R.string.limit_private_songs);
        } else if (type == 2) {
            viewHolder.infoText.setText(R.string.limit_friend_songs);
        } else {
            viewHolder.infoText.setText(R.string.limit_public_songs);
        }

        Downloader manager = Downloader.instance;
        // A non-negative index means Downloader holds a task for this song id; otherwise the
        // song's download info is not touched.
        int idx = manager.downloadTasks.indexOfKey(songInfo.id);
        if (idx >= 0) {
            DownloadInfo info = songInfo.downloadInfo;
            info.progress = 104;
            info.status = Downloader.instance.getStatus(songInfo.id);
        }
        if (clickable) {
            viewHolder.itemView.setOnClickListener(new MyChorusClickListener(this, position));
        }
        viewHolder.itemView.setOnLongClickListener(new MyChorusDeleteListener(this, songInfo, position));
        viewHolder.infoButton.setOnClickListener(new MyChorusSongClickListener(this, songInfo, position));
    }

    @Override
    public int getItemCount() {
        if (chorusList == null) {
            return 0;
        }
        return chorusList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void onEventMainThread(ClientEvent event) {
        switch (event.type) {
        // For event 1050 the data is an Integer result code, where 0 means the delete succeeded
        // and any other value shows the failure toast.
        case 1050:
            if (((Integer) event.data).intValue() == 0) {
                ChorusInfo chorusInfo = getChorusInfo(this.mode);
                if (chorusInfo != null) {
                    TipHelper.showStringRes(R.string.delete_song_success, Toast.LENGTH_SHORT);
                    ContentValues values1 = new ContentValues();
                    values1.put("publishStatus", 0);
                    values1.put("song_id", 0);
                    values1.put("uid", 0);
                    // Zeroes publishStatus, song_id and uid on the local row matching the deleted
                    // chorus's songId.
                    LocalSongTable.updateBySongId(values1, chorusInfo.summary.songId);
                }
                this.chorusList.remove(chorusInfo);
                notifyDataSetChanged();
                // After removing the entry locally, the helper reloads the list from its source.
                this.ultraHelper.refresh(false);
                return;
            }
            TipHelper.showStringRes(R.string.delete_song_failed, Toast.LENGTH_SHORT);
            return;
        }
    }
}
