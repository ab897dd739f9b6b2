/*
 * Fills a two-column grid of short-video cards mixed with title rows, all read from videoList by
 * position. getLogicalType reports each entry's type, and view type 1 inflates a TitleHolder while
 * every other type inflates an ItemHolder; bindItemViewHolder hands the position to the holder's
 * own bind. Each holder stores its position in a view tag so click handlers can find the entry
 * again. Tapping a type-0 card opens WorkActivity, first loading every entry's song summary into
 * the DPlayer queue unless the tapped song is already the current one.
 */
package com.obtalin.videoclips.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alravex.dplayer.DPlayer;

import com.bumptech.glide.RequestBuilder;
import com.obtalin.R;
import com.obtalin.activity.WorkActivity;
import com.obtalin.adapter.EasyBothAdapter;
import com.obtalin.component.DrawableCenterTextView;
import com.obtalin.family.model.PopularityInfo;
import com.obtalin.family.utils.LevelHelper;
import com.obtalin.manager.ActivityManager;
import com.obtalin.model.SongSummary;
import com.obtalin.util.BaseHolder;
import com.obtalin.util.NetWorkUtil;
import com.obtalin.util.Util;
import com.obtalin.videoclips.model.VideoClipsInfo;

import java.util.ArrayList;
import java.util.List;

public class ShortVideoListAdapter extends EasyBothAdapter {
    /**
     * Stays null until the first appendVideos call; getDataCount treats null as an empty list and
     * getVideo returns null.
     */
    public ArrayList<VideoClipsInfo> videoList;

    public ShortVideoListAdapter(FragmentActivity activity) {
        super(activity);
    }

    public ShortVideoListAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public final RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // A view type of 1 builds a title row that keeps the parent's layout params; every other
        // value builds a video card.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_production_title, parent, false);
            return new TitleHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_short_video_list, null);
            return new ItemHolder(view);
        }
    }

    @Override
    public final int getDataCount() {
        return this.videoList == null ? 0 : this.videoList.size();
    }

    /**
     * Creates the list on first use, then adds the new entries after the existing ones and redraws
     * every row; videos must not be null, since ArrayList.addAll rejects null.
     */
    public final void appendVideos(List<VideoClipsInfo> videos) {
        if (this.videoList == null) {
            this.videoList = new ArrayList<>();
        }
        int count = Math.max(0, this.getDataCount() - 1);
        this.videoList.addAll(videos);
        notifyDataSetChanged();
    }

    @Override
    public final int getLogicalType(final int position) {
        final VideoClipsInfo videoClipsInfo = this.getVideo(position);
        return videoClipsInfo != null ? videoClipsInfo.type : 0;
    }

    public final VideoClipsInfo getVideo(final int position) {
        // A null list or a position at or beyond the end yields null, and every caller checks for
        // null.
        if (this.videoList != null && position < this.videoList.size()) {
            return this.videoList.get(position);
        }
        return null;
    }

    @Override
    public final void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseHolder) holder).bind(position);
    }

    //一个view一个holder
    public class ItemHolder extends BaseHolder implements View.OnClickListener {
        public final ImageView coverView;
        public final ImageView levelView;
        public final DrawableCenterTextView listenersView;
        public final TextView nameView;
        public final TextView songNameView;
        public final int itemWidth;

        public ItemHolder(View v) {
            super(v);
            coverView = (ImageView) v.findViewById(R.id.img_cover);
            listenersView = (DrawableCenterTextView) v.findViewById(R.id.tv_listeners);
            nameView = (TextView) v.findViewById(R.id.tv_name);
            songNameView = (TextView) v.findViewById(R.id.tv_song_name);

            DisplayMetrics dm = v.getResources().getDisplayMetrics();
            final int dp_8 = Util.dpToPxContext(v.getContext(), 8f);
            // Splits the screen width into two columns after three 8dp gaps (two edges and the
            // middle); for example, 1080px at 3x density gives (1080 - 3*24) / 2 = 504px.
            itemWidth = (int) ((dm.widthPixels - dp_8 * 3) / 2f);

            v.setOnClickListener(this);
            levelView = v.findViewById(R.id.img_singer_level);
        }

        @Override
        public final void bind(final int position) {
            // Existing layout params must be GridLayoutManager params for this cast; with none
            // attached yet, new match-parent, wrap-content params are created.
            ViewGroup.MarginLayoutParams lp = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            if (lp == null) {
                lp = new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Height is 1.25 times the column width, so with itemWidth 504 the card is 630px tall
            // (a 4:5 shape).
            lp.height = (int) (itemWidth * 1.25f);
            itemView.setLayoutParams(lp);
            // onClick reads this tag back to find the entry, so it must be reset on every bind as
            // recycled views change position.
            itemView.setTag(position);

            final VideoClipsInfo videoClipsInfo = getVideo(position);
            // With no entry or no summary the views are left as they are.
            if (videoClipsInfo != null) {
                final SongSummary songInfo = videoClipsInfo.summary;
                if (songInfo != null) {
                    final String count = Util.formatCount(songInfo.listenCount, "");
                    listenersView.setText(count);

                    // 封面
                    RequestBuilder requestBuilder = (RequestBuilder) getGlideManager().load(songInfo.photo).centerCrop();
                    requestBuilder = (RequestBuilder) requestBuilder.dontAnimate();
                    requestBuilder.into(coverView);


                    songNameView.setText(songInfo.songName);
                    nameView.setText(songInfo.singerNick);

                    PopularityInfo popularityInfo = songInfo.popularityInfo;
                    // The level badge is shown only when popularity data exists; INVISIBLE keeps
                    // its space so the text beside it does not move, and a non-positive resource
                    // id leaves the current image in place.
                    if (popularityInfo != null) {
                        levelView.setVisibility(View.VISIBLE);
                        int resId = LevelHelper.getCharmLevelResId(songInfo.popularityInfo.level);
                        if (resId > 0) {
                            levelView.setImageResource(resId);
                        }
                    } else {
                        levelView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        @Override
        public final void onClick(View v) {
            // The tag is the position stored by bind.
            final int position = (int) v.getTag();
            final VideoClipsInfo videoClipsInfo = getVideo(position);
            // Only type-0 entries react; title entries and missing positions do nothing.
            if (videoClipsInfo != null && videoClipsInfo.type == 0) {
                if (videoClipsInfo.summary == null) {
                    return;
                }
                // Stops here when the network check, run against the top activity, refuses.
                if (!NetWorkUtil.checkNetworkAllowed(ActivityManager.getInstance().getTopActivity())) {
                    return;

                }
                final Context context = itemView.getContext();
                Intent intent = new Intent(context, WorkActivity.class);
                intent.putExtra("HasMoreData", false);
                intent.putExtra("FromType", 15);
                // If this song is already current, the player queue is kept and WorkActivity opens
                // without an "info" extra.
                if (DPlayer.getInstance().isCurrentSong(videoClipsInfo.summary.songId)) {
                    context.startActivity(intent);
                } else {
                    // The queue holds the summaries of all entries in list order, skipping entries
                    // without one, and playback starts at the tapped summary.
                    final ArrayList<SongSummary> tmpSongs = new ArrayList<>();
                    for (final VideoClipsInfo vc : videoList) {
                        final SongSummary s = vc.summary;
                        if (s != null) {
                            tmpSongs.add(s);
                        }
                    }
                    DPlayer.getInstance().playQueue(tmpSongs, videoClipsInfo.summary);
                    intent.putExtra("info", videoClipsInfo.summary);
                    context.startActivity(intent);
                }
            }
        }
    }

    //标题view
    public class TitleHolder extends BaseHolder {
        public final TextView titleView;

        public TitleHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.tv_title);
            this.titleView.setOnClickListener(new TitleClickListener());
        }

        @Override
        public final void bind(final int position) {
            final VideoClipsInfo videoClipsInfo = getVideo(position);
            TextView tv = this.titleView;
            // The text changes only for a type-1 entry with a non-empty title; otherwise the
            // previous text stays.
            if (videoClipsInfo != null && videoClipsInfo.type == 1) {
                final String title = videoClipsInfo.title;
                if (!TextUtils.isEmpty(title)) {
                    tv.setText(title);
                }
            }
            // The tag is set even when the text is not, because TitleClickListener compares it
            // with 0.
            tv.setTag(position);
        }
    }
}
