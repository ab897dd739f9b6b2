/*
 * Shows a user's works in a RecyclerView as song rows mixed with section title rows, chosen by
 * each WorkInfo's type, and lets the list be reordered, selected, deleted or updated with upload
 * progress. When observeData is set, an AdapterDataObserver rebuilds positionByKey after each
 * change notice, so updateProgress can find a row by the key IdGenerateHelper builds from song id
 * and mp3 path. Song rows start playback and open WorkActivity, or toggle selection while
 * selectionMode is on; deleteSelected then removes the selected rows and resets their local
 * database records. Rows still uploading show an overlay whose button flips between uploading and
 * paused, with updateStatus setting the texts.
 */
package com.obtalin.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.alravex.dplayer.DPlayer;

import com.bumptech.glide.RequestBuilder;
import com.database.table.LocalSongTable;
import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.obtalin.activity.MyWorksNewActivity;
import com.obtalin.activity.ShortAudioActivity;
import com.obtalin.activity.WorkActivity;
import com.obtalin.fragments.UserProductSearchFragment;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.SongSummary;
import com.obtalin.model.WorkInfo;
import com.obtalin.util.AppUtils;
import com.obtalin.util.BaseHolder;
import com.obtalin.util.NetWorkUtil;
import com.obtalin.util.ResUtils;
import com.obtalin.util.UiUtils;
import com.obtalin.util.Util;
import com.obtalin.videoclips.activity.VideoClipsActivity;
import com.utils.IdGenerateHelper;
import com.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ProductionAdapter extends BaseRecyclerViewAdapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ProductionAdapter";

    /**
     * Rebuilds the key index after inserts, removals and whole-list changes, and after range
     * changes of more than one item; a single-item change leaves positions where they are and
     * skips the rebuild.
     */
    public final RecyclerView.AdapterDataObserver dataObserver;
    /**
     * Passed to WorkActivity as the "FromType" extra when a song row is opened.
     */
    public final int fromType;
    /**
     * Passed to WorkActivity as the "HasMoreData" extra when a song row is opened.
     */
    public boolean hasMoreData;
    /**
     * Set on every song row when it is bound; it is cast to View.OnLongClickListener there, so it
     * must be one.
     */
    public Object longClickListener;
    public final boolean observeData;
    /**
     * Maps generated song keys to list positions; it stays null until rebuildIndex first runs,
     * which this class only starts itself when observeData is true.
     */
    public HashMap<String, Integer> positionByKey;
    public final RecyclerView recyclerView;
    public onItemSelectListener selectListener;
    public final String source;
    public final int userId;
    public List<WorkInfo> works;
    public boolean selectionMode = false;
    /**
     * Holds boxed Integer positions of the selected song rows, positions rather than items, and
     * deleteSelected clears it once the rows have shifted.
     */
    public final HashSet selectedPositions = new HashSet();
    /**
     * When true, song rows show the singer's nickname in place of the praise count.
     */
    public boolean showDetail = false;
    /**
     * Position whose upload overlay button was last tapped, or -1 for none; used to set that
     * earlier row back to paused.
     */
    public int expandedPosition = -1;
    /**
     * When true and not in selection mode, songs with a topTime above zero show the top icon.
     */
    public boolean showTop = false;

    /**
     * Receives the live selection set after each tap in selection mode.
     */
    public interface onItemSelectListener {
        void onItemSelected(HashSet hashSet);
    }

    public ProductionAdapter(FragmentActivity fragmentActivity, RecyclerView recyclerView, int fromType, int userId, boolean observeData, String source) {
        super(fragmentActivity);
        this.works = new ArrayList();
        this.dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                ProductionAdapter.this.rebuildIndex();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                if (itemCount > 1) {
                    ProductionAdapter.this.rebuildIndex();
                }
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                ProductionAdapter.this.rebuildIndex();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                ProductionAdapter.this.rebuildIndex();
            }
        };
        this.recyclerView = recyclerView;
        this.fromType = fromType;
        this.observeData = observeData;
        this.userId = userId;
        this.source = source;
        // The observer is registered only when observeData is true; building the map first makes
        // it non-null even if no change is ever notified.
        if (observeData) {
            rebuildIndex();
            registerAdapterDataObserver(this.dataObserver);
        }
    }

    /**
     * Appends to the current list and redraws everything; a null list is ignored. When observed,
     * the notify call also triggers rebuildIndex.
     */
    public final void addItems(List<WorkInfo> list) {
        if (list == null) {
            return;
        }
        this.works.addAll(list);
        notifyDataSetChanged();
    }

    public final void setItems(List<WorkInfo> list) {
        if (list == null) {
            return;
        }
        // Keeps the caller's list object itself, so later changes the caller makes to it show up
        // after the next notify.
        this.works = list;
        notifyDataSetChanged();
    }

    /**
     * Removes every selected row, resets its local database record and leaves selection mode.
     */
    public final void deleteSelected() {
        // Rows are gathered by position first, because removing them one at a time would shift the
        // positions of those still waiting; they are then removed by object.
        ArrayList arrayList = new ArrayList();
        Iterator it = this.selectedPositions.iterator();
        while (it.hasNext()) {
            arrayList.add(this.works.get(((Integer) it.next()).intValue()));
        }
        String str = TAG;
        StringBuilder sb = new StringBuilder("Selected --> ");
        sb.append(this.selectedPositions.toString());
        LogUtils.logPrint(str, sb.toString());
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            WorkInfo workInfo = (WorkInfo) it2.next();
            this.works.remove(workInfo);
            // The record's publishStatus, song_id and uid are all set to 0.
            ContentValues contentValues = new ContentValues();
            contentValues.put("publishStatus", (Integer) 0);
            contentValues.put("song_id", (Integer) 0);
            contentValues.put("uid", (Integer) 0);
            // Rows marked isUploaded are matched by song id and mp3 path, the others by song id
            // alone.
            if (workInfo.isUploaded) {
                SongSummary songSummary = workInfo.summary;
                LocalSongTable.update(contentValues, (int) songSummary.songId, songSummary.mp3Path);
            } else {
                LocalSongTable.updateBySongId(contentValues, workInfo.summary.songId);
            }
        }
        this.selectedPositions.clear();
        this.selectionMode = false;
        notifyDataSetChanged();
    }

    /**
     * Looks up a key built by IdGenerateHelper.generateId; returns -1 when the key is unknown.
     */
    public final int findPositionByKey(String str) {
        if (this.positionByKey.containsKey(str)) {
            return this.positionByKey.get(str).intValue();
        }
        return -1;
    }

    /**
     * Linear scan returning the first row whose summary has this song id, skipping rows without a
     * summary; -1 when none matches.
     */
    public final int findPositionBySongId(long songId) {
        int size = this.works.size();
        for (int i = 0; i < size; i++) {
            SongSummary songSummary = this.works.get(i).summary;
            if (songSummary != null && songSummary.songId == songId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null for a null list or a position outside 0..size-1, which the click handlers check
     * before using the row.
     */
    public final WorkInfo getItem(int i) {
        List<WorkInfo> list = this.works;
        if (list != null && i >= 0 && i < list.size()) {
            return this.works.get(i);
        }
        return null;
    }

    @Override
    public final int getItemCount() {
        List<WorkInfo> list = this.works;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public final long getItemId(int i) {
        // The id is the position itself, so a row's id changes whenever rows before it are
        // inserted or removed.
        return i;
    }

    @Override
    public final int getItemViewType(int i) {
        WorkInfo item = getItem(i);
        if (item != null) {
            return item.type;
        }
        return 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((BaseHolder) viewHolder).bind(i);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Type 0 gets a song row; every other type gets a title row.
        if (i == 0) {
            return new ItemHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user_production, viewGroup, false));
        }
        return new TitleHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_production_title, viewGroup, false));
    }

    /**
     * Clears or creates the map, then maps each row's generated key to its position; if two rows
     * produce the same key, the later position wins. Every row reached here needs a non-null
     * summary.
     */
    public final void rebuildIndex() {
        HashMap<String, Integer> map = this.positionByKey;
        if (map == null) {
            this.positionByKey = new HashMap<>();
        } else {
            map.clear();
        }
        List<WorkInfo> list = this.works;
        if (list == null || list.size() <= 0) {
            return;
        }
        for (int i = 0; i < this.works.size(); i++) {
            this.positionByKey.put(IdGenerateHelper.generateId(Long.valueOf(this.works.get(i).summary.songId), this.works.get(i).summary.mp3Path), Integer.valueOf(i));
        }
    }

    /**
     * Sets a row's upload progress by key and refreshes its holder if shown; returns the row's
     * position, or -1 for an unknown key.
     */
    public final int updateProgress(int i, String str) {
        if (this.positionByKey.containsKey(str)) {
            int position = this.positionByKey.get(str).intValue();
            WorkInfo item = getItem(position);
            item.progress = i;
            // isUploaded stays true while progress is below 100, and the overlay is shown only
            // while it is true; reaching 100 hides it here as INVISIBLE, while bind hides it as
            // GONE.
            item.isUploaded = i < 100;
            RecyclerView recyclerView = this.recyclerView;
            if (recyclerView != null) {
                // Only an on-screen holder is updated directly; off-screen rows pick up the new
                // values at their next bind.
                ItemHolder itemHolder = (ItemHolder) recyclerView.findViewHolderForAdapterPosition(position);
                if (itemHolder != null) {
                    itemHolder.percentView.setText(i + "%");
                    itemHolder.uploadingLayout.setVisibility(!item.isUploaded ? View.INVISIBLE : View.VISIBLE);
                    updateStatus(item.state, itemHolder);
                }
            }
            return position;
        }
        return -1;
    }

    /**
     * Moves the song to the top of its section when topTime is positive,
     * otherwise back behind the topped songs of its section.
     */
    public final void updateTopTime(long songId, long topTime) {
        // The song is taken out first, then reinserted according to its new topTime within the
        // section it came from.
        int position = findPositionBySongId(songId);
        int insertPosition = -1;
        if (position != -1) {
            WorkInfo workInfo = this.works.remove(position);
            // Walks back from the removed row's old slot to the nearest title row (type 1), or -1
            // when the song sits before any title; the removal leaves every row above it at the
            // same index.
            int titlePosition = position - 1;
            while (true) {
                if (titlePosition < 0) {
                    titlePosition = -1;
                    break;
                }
                if (this.works.get(titlePosition).type == 1) {
                    break;
                }
                titlePosition--;
            }
            int index = 0;
            // Un-topping scans from just after the title past rows that are topped or have no
            // summary, stopping at the first untopped song or the next title row. Example: [Title,
            // A(top), B(top), C] with A un-topped becomes [Title, B, C]; index 1 is B (topped),
            // index 2 is C, so A goes in at 2, giving [Title, B, A, C].
            if (topTime <= 0L) {
                if (titlePosition >= 0) {
                    index = titlePosition + 1;
                }
                int size = this.works.size();
                while (index < size) {
                    WorkInfo other = this.works.get(index);
                    if (other.type != 1) {
                        SongSummary songSummary = other.summary;
                        if (songSummary == null || songSummary.topTime > 0L) {
                            index++;
                            continue;
                        }
                    }
                    insertPosition = index;
                    break;
                }
                // No stopping row means the song goes at the end of the list.
                int target = insertPosition < 0 ? this.works.size() : insertPosition;
                workInfo.summary.topTime = topTime;
                this.works.add(target, workInfo);
            } else {
                workInfo.summary.topTime = topTime;
                if (titlePosition >= 0) {
                    this.works.add(titlePosition + 1, workInfo);
                } else {
                    this.works.add(0, workInfo);
                }
            }
            // A whole-list notify, which also rebuilds the key index when observed, since
            // positions shifted.
            notifyDataSetChanged();
        }
    }

    /**
     * Sets a row's upload state and refreshes its status texts if the row is on screen; the row at
     * this position must exist.
     */
    public final void updateState(int position, int state) {
        getItem(position).state = state;
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            ItemHolder itemHolder = (ItemHolder) recyclerView.findViewHolderForAdapterPosition(position);
            if (itemHolder != null) {
                updateStatus(state, itemHolder);
            }
        }
    }

    /**
     * Song row holder; bind fills it from the row's SongSummary and wires its click handlers.
     */
    public final class ItemHolder extends BaseHolder {
        public final View itemView;
        public final TextView percentView;
        public final TextView praiseView;
        public final TextView titleView;
        public final TextView typeView;
        public final LinearLayout uploadingLayout;
        public final TextView playTotalView;
        public final ImageView mvTagView;
        public final TextView goodVoiceView;
        public final ImageView selectedView;
        public final TextView enabledView;
        public final TextView statusView;
        public final ImageView albumView;
        public final ImageView songBoxView;

        @Override
        public final void bind(final int i) {
            final ProductionAdapter productionAdapter = ProductionAdapter.this;
            final SongSummary songSummary = productionAdapter.getItem(i).summary;
            this.titleView.setText(songSummary.songName);
            // With showDetail the praise view shows the singer's nickname and drops its compound
            // drawables; otherwise it shows the formatted praise count.
            if (!productionAdapter.showDetail) {
                this.praiseView.setText(Util.formatCount(songSummary.praiseCount, ""));
            } else {
                this.praiseView.setText(songSummary.singerNick);
                this.praiseView.setCompoundDrawables(null, null, null, null);
            }
            ((RequestBuilder) productionAdapter.getGlideManager().load(songSummary.photo).placeholder(R.drawable.default_image)).into(this.albumView);
            UiUtils.loadAccessoryImage(productionAdapter.getGlideManager(), this.songBoxView, songSummary, productionAdapter.source);
            String listenText = Util.formatCount(songSummary.listenCount, "");
            this.playTotalView.setText(listenText);
            TextView textView2 = this.goodVoiceView;
            if (textView2 != null) {
                // The label supplies the badge text, with label.type used as text color and
                // label.order as background color; without a label the badge keeps its space but
                // is hidden.
                if (songSummary.label != null) {
                    textView2.setText(songSummary.label.text);
                    this.goodVoiceView.setTextColor(songSummary.label.type);
                    this.goodVoiceView.setBackgroundColor(songSummary.label.order);
                    this.goodVoiceView.setVisibility(View.VISIBLE);
                } else {
                    textView2.setText(R.string.good_voice);
                    this.goodVoiceView.setVisibility(View.INVISIBLE);
                }
            }
            // One tag image at most, chosen in this order: logoType 1, then songType 8, then
            // chorus (video or not), then video, then melodyId 0; otherwise the tag is removed.
            if (songSummary.logoType == 1) {
                this.mvTagView.setImageResource(R.drawable.ic_tag_handpick);
                this.mvTagView.setVisibility(View.VISIBLE);
            } else if (songSummary.songType == 8) {
                this.mvTagView.setImageResource(R.drawable.ic_tag_fragment);
                this.mvTagView.setVisibility(View.VISIBLE);
            } else if (songSummary.isChorus) {
                this.mvTagView.setVisibility(View.VISIBLE);
                if (songSummary.isVideo) {
                    this.mvTagView.setImageResource(R.drawable.ic_tag_mv2);
                } else {
                    this.mvTagView.setImageResource(R.drawable.ic_tag_coo);
                }
            } else if (songSummary.isVideo) {
                this.mvTagView.setImageResource(R.drawable.ic_tag_mv);
                this.mvTagView.setVisibility(View.VISIBLE);
            } else if (songSummary.melodyId == 0) {
                this.mvTagView.setImageResource(R.drawable.ic_tag_cantata);
                this.mvTagView.setVisibility(View.VISIBLE);
            } else {
                this.mvTagView.setVisibility(View.GONE);
            }
            // showType 1 and 2 show a private or friends-only badge, each on its own fixed
            // background color; other values hide the badge.
            int showType = songSummary.showType;
            if (showType == 1) {
                this.typeView.setVisibility(View.VISIBLE);
                this.typeView.setBackgroundColor(-9211273);
                this.typeView.setText(R.string.limit_private_songs);
            } else if (showType == 2) {
                this.typeView.setVisibility(View.VISIBLE);
                this.typeView.setBackgroundColor(-13067024);
                this.typeView.setText(R.string.limit_friend_songs);
            } else {
                this.typeView.setVisibility(View.GONE);
            }
            // Selection mode comes first: the check icon shows only for selected positions.
            // Outside it, the same view shows the top icon for topped songs when showTop is on.
            if (productionAdapter.selectionMode) {
                if (productionAdapter.selectedPositions.contains(i)) {
                    this.selectedView.setImageResource(R.drawable.ic_selected);
                    this.selectedView.setVisibility(View.VISIBLE);
                } else {
                    this.selectedView.setVisibility(View.GONE);
                }
            } else if (productionAdapter.showTop && songSummary.topTime > 0) {
                this.selectedView.setImageResource(R.drawable.ic_top);
                this.selectedView.setVisibility(View.VISIBLE);
            } else {
                this.selectedView.setVisibility(View.GONE);
            }
            // The position is stored as a tag because the listener below reads it at click time.
            this.itemView.setTag(Integer.valueOf(i));
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    int position = ((Integer) view.getTag()).intValue();
                    ItemHolder itemHolder = ItemHolder.this;
                    WorkInfo item = productionAdapter.getItem(position);
                    SongSummary songSummary2 = item == null ? null : item.summary;
                    if (songSummary2 == null) {
                        return;
                    }
                    // In selection mode a tap toggles the row by the icon's current visibility and
                    // passes the shared set itself to the listener.
                    if (productionAdapter.selectionMode) {
                        ImageView imageView3 = itemHolder.selectedView;
                        Integer tag = (Integer) view.getTag();
                        HashSet hashSet = productionAdapter.selectedPositions;
                        if (imageView3.getVisibility() == View.VISIBLE) {
                            imageView3.setVisibility(View.GONE);
                            hashSet.remove(tag);
                        } else {
                            imageView3.setImageResource(R.drawable.ic_selected);
                            imageView3.setVisibility(View.VISIBLE);
                            hashSet.add(tag);
                        }
                        if (productionAdapter.selectListener != null) {
                            productionAdapter.selectListener.onItemSelected(hashSet);
                            return;
                        }
                        return;
                    }
                    // Outside selection mode nothing happens unless the network check on the top
                    // activity passes.
                    if (!NetWorkUtil.checkNetworkAllowed(ActivityManager.getInstance().getTopActivity())) {
                        return;
                    }
                    // This second lookup uses the holder's current adapter position instead of the
                    // tag; WorkActivity opens only when that row is missing or not isUploaded, so
                    // rows mid-upload do nothing.
                    WorkInfo item2 = productionAdapter.getItem(itemHolder.getAdapterPosition());
                    if (item2 == null || !item2.isUploaded) {
                        Context context = itemHolder.itemView.getContext();
                        Intent intent = new Intent(context, (Class<?>) WorkActivity.class);
                        intent.putExtra("HasMoreData", productionAdapter.hasMoreData);
                        intent.putExtra("FromType", productionAdapter.fromType);
                        // If the tapped song is already the player's current song, the activity
                        // opens without a new queue or an "info" extra.
                        if (DPlayer.getInstance().isCurrentSong(songSummary2.songId)) {
                            context.startActivity(intent);
                            return;
                        }
                        // Otherwise every row with a summary becomes the play queue, starting at
                        // the tapped song, which is also passed as "info".
                        ArrayList arrayList = new ArrayList();
                        Iterator it = productionAdapter.works.iterator();
                        while (it.hasNext()) {
                            SongSummary songSummary3 = ((WorkInfo) it.next()).summary;
                            if (songSummary3 != null) {
                                arrayList.add(songSummary3);
                            }
                        }
                        DPlayer.getInstance().playQueue(arrayList, songSummary2);
                        intent.putExtra("info", songSummary2);
                        context.startActivity(intent);
                    }
                }
            });
            Object onLongClickListener = productionAdapter.longClickListener;
            if (onLongClickListener != null) {
                this.itemView.setOnLongClickListener((View.OnLongClickListener) onLongClickListener);
            }
            // Rows not marked isUploaded hide the upload overlay and skip the button wiring below.
            if (!productionAdapter.getItem(i).isUploaded) {
                this.uploadingLayout.setVisibility(View.GONE);
                return;
            }
            WorkInfo item = productionAdapter.getItem(i);
            this.uploadingLayout.setVisibility(View.VISIBLE);
            this.percentView.setText(item.progress + "%");
            this.enabledView.setTag(Integer.valueOf(i));
            // The overlay button flips the row between state 1 (uploading) and 3 (paused), and any
            // other state becomes 1. It then sets the previously tapped row, if different and on
            // screen, back to 3, and records this row as expandedPosition.
            this.enabledView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (productionAdapter.recyclerView == null) {
                        return;
                    }
                    view.getContext();
                    int position = ((Integer) view.getTag()).intValue();
                    ItemHolder itemHolder = (ItemHolder) productionAdapter.recyclerView.findViewHolderForAdapterPosition(position);
                    WorkInfo item2 = productionAdapter.getItem(position);
                    if (item2.state == 1) {
                        item2.state = 3;
                    } else {
                        item2.state = 1;
                    }
                    LogUtils.logPrint("ProductionAdapter", "Position : " + position + "  " + IdGenerateHelper.generateId(Integer.valueOf(item2.recordData.musicID), item2.recordData.finalMp3Path));
                    ProductionAdapter.updateStatus(item2.state, itemHolder);
                    int lastPosition = productionAdapter.expandedPosition;
                    if (lastPosition >= 0 && lastPosition != position) {
                        ItemHolder itemHolder2 = (ItemHolder) productionAdapter.recyclerView.findViewHolderForAdapterPosition(lastPosition);
                        if (itemHolder2 != null) {
                            productionAdapter.getItem(productionAdapter.expandedPosition).state = 3;
                            ProductionAdapter.updateStatus(3, itemHolder2);
                        }
                    }
                    productionAdapter.expandedPosition = position;
                }
            });
            // Applies the stored state so a recycled holder shows this row's texts instead of the
            // previous row's.
            updateStatus(productionAdapter.getItem(i).state, this);
        }

        public ItemHolder(View view) {
            super(view);
            this.itemView = view;
            this.titleView = (TextView) view.findViewById(R.id.tv_name);
            this.albumView = (ImageView) view.findViewById(R.id.iv_album);
            this.praiseView = (TextView) view.findViewById(R.id.tv_praise_num);
            this.selectedView = (ImageView) view.findViewById(R.id.iv_selected);
            this.uploadingLayout = (LinearLayout) view.findViewById(R.id.ll_uploading);
            // An alpha of 150 out of 255 makes the overlay background partly see-through.
            this.uploadingLayout.getBackground().setAlpha(150);
            this.percentView = (TextView) view.findViewById(R.id.tv_percent);
            this.enabledView = (TextView) view.findViewById(R.id.tv_enabled);
            this.statusView = (TextView) view.findViewById(R.id.tv_status);
            this.typeView = (TextView) view.findViewById(R.id.tv_type);
            this.playTotalView = (TextView) view.findViewById(R.id.tv_playTotal);
            ((RelativeLayout) view.findViewById(R.id.rl_listeners)).setVisibility(View.VISIBLE);
            this.goodVoiceView = (TextView) view.findViewById(R.id.mark_good_voice);
            this.mvTagView = (ImageView) view.findViewById(R.id.iv_mv_tag);
            this.songBoxView = (ImageView) view.findViewById(R.id.iv_song_box);
        }
    }

    /**
     * Title row holder; bind shows the section name, and the title and the optional search button
     * open further screens.
     */
    public class TitleHolder extends BaseHolder {
        public final TextView titleView;

        public TitleHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.tv_title);
            this.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    // The position comes from the tag set in bind. Only a title row (type 1) whose
                    // next row is a short work reacts: a video opens VideoClipsActivity, otherwise
                    // ShortAudioActivity, both given this adapter's userId as "uid".
                    int position = ((Integer) view2.getTag()).intValue();
                    ProductionAdapter productionAdapter = ProductionAdapter.this;
                    WorkInfo item = productionAdapter.getItem(position);
                    if (item == null) {
                        return;
                    }
                    if (!(item.type == 1)) {
                        return;
                    }
                    WorkInfo item2 = productionAdapter.getItem(position + 1);
                    if (item2 == null || !item2.summary.isShort) {
                        return;
                    }
                    if (item2.summary.isVideo) {
                        int clipsValue = VideoClipsActivity.pageType;
                        Intent intent = new Intent(view2.getContext(), (Class<?>) VideoClipsActivity.class);
                        intent.putExtra("uid", productionAdapter.userId);
                        ActivityManager.startCurrentActivity(intent);
                        return;
                    }
                    int audioValue = ShortAudioActivity.pageType;
                    Intent intent = new Intent(view2.getContext(), (Class<?>) ShortAudioActivity.class);
                    intent.putExtra("uid", productionAdapter.userId);
                    ActivityManager.startCurrentActivity(intent);
                }
            });
            // The search button exists only in some title layouts, so it is wired only when found.
            View searchButton = view.findViewById(R.id.btn_search_song);
            if (searchButton != null) {
                searchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view2) {
                        ProductionAdapter productionAdapter = ProductionAdapter.this;
                        BaseActivity topActivity = ActivityManager.getInstance().getTopActivity();
                        if (topActivity == null) {
                            return;
                        }
                        // For the signed-in user's own id the works screen opens; for anyone else
                        // a search fragment listing that user's songs is added over the activity's
                        // content view.
                        if (UserInfoManager.getInstance().isMyUid(productionAdapter.userId)) {
                            topActivity.startActivity(new Intent(topActivity, (Class<?>) MyWorksNewActivity.class));
                            return;
                        }
                        UserProductSearchFragment fragment = new UserProductSearchFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("USER_ID", productionAdapter.userId);
                        bundle.putString("CMD", "song._getUserSongList");
                        bundle.putBoolean("AUTO_LOAD_DATA", true);
                        bundle.putBoolean("LAZY", false);
                        bundle.putBoolean("PULL_TO_REFRESH", true);
                        bundle.putString("EMPTY_TIPS", ResUtils.getString(R.string.search_empty_songs));
                        fragment.setArguments(bundle);
                        AppUtils.addFragment(topActivity, android.R.id.content, fragment);
                    }
                });
            }
        }

        @Override
        public final void bind(int i) {
            WorkInfo item = ProductionAdapter.this.getItem(i);
            // The section name comes from filePath; a title row with an empty filePath keeps
            // whatever text the view already had.
            if (item != null && item.type == 1 && !TextUtils.isEmpty(item.filePath)) {
                this.titleView.setText(item.filePath);
            }
            this.titleView.setTag(Integer.valueOf(i));
        }
    }

    /**
     * Maps upload state to button and status texts: 1 is uploading with a pause button, while 2
     * (error), 3 (paused) and 4 (success) get a resume button. Other values leave both texts as
     * they were.
     */
    public static void updateStatus(int i, ItemHolder itemHolder) {
        if (i == 3) {
            itemHolder.enabledView.setText(R.string.resume);
            itemHolder.statusView.setText(R.string.hint_paused);
            return;
        }
        if (i == 4) {
            itemHolder.enabledView.setText(R.string.resume);
            itemHolder.statusView.setText(R.string.hint_success);
        } else if (i == 1) {
            itemHolder.enabledView.setText(R.string.pause);
            itemHolder.statusView.setText(R.string.hint_uploading);
        } else if (i == 2) {
            itemHolder.enabledView.setText(R.string.resume);
            itemHolder.statusView.setText(R.string.hint_error);
        }
    }
}
