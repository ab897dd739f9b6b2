/*
 * Supplies a RecyclerView with feed rows: posted songs, choruses, shared songs and shared links,
 * each a FeedInfo kept in the feeds list. Pages of data arrive through setData, which replaces or
 * extends the list and redraws it. The base adapter then asks for holders and binds each row by
 * position. Binding chooses text, panel visibility and badges from the feed's numeric type and
 * flags. It also attaches click handlers that open a web page, start playback and open the work
 * screen, or open the song info screen to join a chorus.
 */
package com.obtalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.alravex.dplayer.DPlayer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obtalin.R;
import com.obtalin.activity.WebViewActivity;
import com.obtalin.activity.WorkActivity;
import com.obtalin.component.AvatarView;
import com.obtalin.component.ultraptr.mvc.IDataAdapter;
import com.obtalin.manager.ActivityManager;
import com.obtalin.model.FeedInfo;
import com.obtalin.model.SongSummary;
import com.obtalin.util.NetWorkUtil;
import com.utils.TimeHelper;

import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends EasyBothAdapter implements IDataAdapter {
    public final LayoutInflater inflater;
    public final FragmentActivity activity;
    /**
     * Backing list in display order, so a row's position is its index here and getDataCount
     * reports its size. The constructor sets it to an empty list, so setData can add to it at
     * once.
     */
    public ArrayList<FeedInfo> feeds = null;
    /**
     * Caches the extemporize string resource. It is looked up on the first bind and reused for
     * every later artist line.
     */
    public String extemporizeLabel;

    public FeedAdapter(FragmentActivity activity) {
        super(activity);
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        feeds = new ArrayList<FeedInfo>();
    }

    /**
     * Every row uses the same feed layout whatever the viewType, and the Holder finds its child
     * views once.
     */
    @Override
    public final RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.feed_lv_item, parent, false);
        return new Holder(view);
    }

    /**
     * The pull-to-refresh data interface passes an untyped object, which is cast to a list of
     * FeedInfo, so any other type fails with a ClassCastException. A refresh clears the list
     * first; otherwise the page is appended, as when loading more. Either way the whole list is
     * redrawn.
     */
    @Override
    public final void setData(Object data, boolean isRefresh) {
        List<FeedInfo> data2 = (List<FeedInfo>) data;
        if (isRefresh)
            feeds.clear();
        feeds.addAll(data2);
        notifyDataSetChanged();
    }

    @Override
    public final boolean isEmpty() {
        return feeds == null || feeds.isEmpty();
    }

    @Override
    public final int getDataCount() {
        return feeds.size();
    }

    /**
     * Holders are recycled and keep whatever the previous row set. That is why the branches below
     * set the visibility of the song panel, the deleted/link panel and the address line
     * themselves.
     */
    @Override
    public final void bindItemViewHolder(RecyclerView.ViewHolder itemHolder, final int position) {
        final Holder holder = (Holder) itemHolder;
        final TextView cmt = holder.cmtText;
        final TextView publishTextView = holder.publishText;
        final TextView delTextView = holder.delTextView;
        final ImageView publishImageView = holder.iconImage;
        final View join_chorus = holder.joinChorusView;
        final ImageView delImageView = holder.delIconImage;
        final TextView addrTextView = holder.addrText;
        final TextView artist = holder.artistText;
        final TextView content = holder.contentText;
        final TextView typeTextView = holder.typeText;
        final View songLayout = holder.songLayout;
        final View delLayout = holder.delLayout;
        final ImageView markMV = holder.markMvImage;
        // A listener that does nothing still makes the comment and praise counters clickable, so a
        // tap on them is taken by the counter and not passed on to the row.
        cmt.setOnClickListener(new NoOpClickListener());
        final TextView praise = holder.praiseText;
        praise.setOnClickListener(new NoOpClickListener());

        final FeedInfo feed = feeds.get(position);
        holder.nameText.setText(feed.nickname);
        AvatarView avatar = holder.avatar;
        avatar.setName(feed.nickname);
        avatar.setUid(feed.userId);

        Context appContext = activity.getApplicationContext();

        // Types 1, 4 and 5 are songs the poster made: they show the song card and take their time
        // and text from createTime and description. Types 1 and 5 use "published" wording, with
        // the chorus variant when the chorus flag is set, while type 4 always says it created the
        // chorus.
        if (feed.type == 1 || feed.type == 4 || feed.type == 5) {
            // 创建或发布歌曲
            if (feed.type == 1 || feed.type == 5) {
                if (feed.chorus) {
                    typeTextView.setText(R.string.publish_this_chorus);
                } else {
                    typeTextView.setText(R.string.publish_this_song);
                }
            } else {
                typeTextView.setText(R.string.create_this_chorus);
            }

            addrTextView.setVisibility(View.VISIBLE);
            publishTextView.setText(TimeHelper.formatTimeAgo(feed.createTime));
            songLayout.setVisibility(View.VISIBLE);
            delLayout.setVisibility(View.GONE);

            content.setText(feed.description);
            // The address shows only when place has some non-blank character; null, empty or
            // all-space values hide it.
            if (null != feed.place && feed.place.length() != 0 && feed.place.trim().length() != 0) {
                addrTextView.setText(feed.place);
            } else {
                addrTextView.setVisibility(View.GONE);
            }
            // The default cover shows while the image loads; dontAnimate avoids a fade when a
            // recycled row gets a new image.
            Glide.with(appContext)
                    .load(feed.photo)
                    .placeholder(R.drawable.default_song_cover)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(publishImageView);
        } else {
            if (feed.type == 2) {
                // 分享歌曲
                if (feed.deleted) {
                    // A shared song marked deleted shows the deleted panel with no icon, no text
                    // and no click handler. Clearing the listener drops any link handler a
                    // recycled type 3 row left on this view.
                    delLayout.setVisibility(View.VISIBLE);
                    songLayout.setVisibility(View.GONE);
                    delImageView.setVisibility(View.GONE);
                    delTextView.setText("");
                    delLayout.setOnClickListener(null);
                } else {
                    songLayout.setVisibility(View.VISIBLE);
                    delLayout.setVisibility(View.GONE);
                    Glide.with(appContext)
                            .load(feed.photo)
                            .placeholder(R.drawable.default_song_cover)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate()
                            .into(publishImageView);
                }

                typeTextView.setText(R.string.share_the_song);
            } else if (feed.type == 3) {
                // 分享URL
                delLayout.setVisibility(View.VISIBLE);
                songLayout.setVisibility(View.GONE);
                typeTextView.setText(R.string.share_the_url);
                // The link title falls back to the raw URL when the feed's name is null or empty.
                if (feed.name == null || feed.name.length() == 0) {
                    delTextView.setText(feed.url);
                } else {
                    delTextView.setText(feed.name);
                }
                delImageView.setVisibility(View.VISIBLE);
                Glide.with(appContext)
                        .load(feed.photo)
                        .placeholder(R.drawable.share_uri_icon)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .into(delImageView);
                // Only type 3 sets this listener; the layout for a deleted type 2 has it cleared.
                delLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Activity activity = FeedAdapter.this.activity;
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra("ACTION_WEBVIEW_URL", feed.url);
                        intent.putExtra("ACTION_WEBVIEW_TITLE", feed.originalArtist);
                        activity.startActivity(intent);
                    }
                });
            }
            // Shared items have no address line and take their time and text from createAt and
            // comment, not createTime and description.
            addrTextView.setVisibility(View.GONE);
            publishTextView.setText(TimeHelper.formatTimeAgo(feed.createAt));
            content.setText(feed.comment);
        }

        // Visibility follows the text just set, so an empty description or comment hides the block
        // rather than leaving a gap.
        if (content.length() > 0) {
            content.setVisibility(View.VISIBLE);
        } else {
            content.setVisibility(View.GONE);
        }

        cmt.setText(String.valueOf(feed.commentCount));
        praise.setText(String.valueOf(feed.praiseCount));

        holder.songNameText.setText(feed.name);
        if (null == extemporizeLabel) {
            extemporizeLabel = activity.getString(R.string.extemportize);
        }
        // Only shared songs (type 2) credit the song's owner; every other type credits the poster.
        // For example, a type 2 feed from user A sharing user B's song shows the label, a colon
        // and B. A shared song without an owner record hides the line.
        if (feed.type != 2) {
            artist.setVisibility(View.VISIBLE);
            artist.setText(extemporizeLabel + ": " + feed.nickname);
        } else {
            if (feed.songOwner != null) {
                artist.setVisibility(View.VISIBLE);
                artist.setText(extemporizeLabel + ": " + feed.songOwner.nickname);
            } else {
                artist.setVisibility(View.GONE);
            }
        }

        // At most one badge shows, tested in this order: a chorus whose creator id is above zero
        // gets the chorus mark, then video gets the MV mark, then melody id 0 gets the cantata
        // mark. For example, chorus true, chorusCreator 0 and video true gives the MV mark,
        // because the first test needs a positive creator.
        if (feed.chorus && feed.chorusCreator > 0) {
            markMV.setVisibility(View.VISIBLE);
            markMV.setImageResource(R.drawable.chorus_superscript_icon);
        } else if (feed.video) {
            markMV.setVisibility(View.VISIBLE);
            markMV.setImageResource(R.drawable.mv_icon);
        } else if (feed.melodyId == 0) {
            markMV.setVisibility(View.VISIBLE);
            markMV.setImageResource(R.drawable.cantata_icon);
        } else {
            markMV.setVisibility(View.GONE);
        }

        // 头像
        Glide.with(appContext)
                .load(feed.head)
                .placeholder(R.drawable.default_avatar)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(holder.avatar);

        // The network check runs against whatever activity is on top; if it fails, the tap does
        // nothing.
        songLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!NetWorkUtil.checkNetworkAllowed(ActivityManager.getInstance().getTopActivity()))
                    return;

                Intent intent = new Intent(ActivityManager.getInstance().getTopActivity(), WorkActivity.class);
                intent.putExtra("FromType", 8);
                DPlayer dPlayer = DPlayer.getInstance();

                // If this feed is already the player's current song, the work screen opens without
                // an info extra and playback is left as it is. Otherwise a SongSummary is built,
                // playback starts and the summary is sent as info.
                if (dPlayer.isCurrentSong(feed.feedId)) {
                    activity.startActivity(intent);
                } else {
                    SongSummary song = new SongSummary();
                    song.userId = -1;
                    song.songId = -1;
                    song.songName = "";
                    song.singerNick = "";
                    song.originalArtist = "";
                    song.length = 0;

                    // The singer is the song owner whenever the feed has one, and otherwise the
                    // poster.
                    if (feed.songOwner != null) {
                        song.userId = feed.songOwner.userId;
                        song.singerNick = feed.songOwner.nickname;
                        song.headUrl = feed.songOwner.head;
                    } else {
                        song.userId = feed.userId;
                        song.singerNick = feed.nickname;
                        song.headUrl = feed.head;
                    }

                    // The feed id serves as the song id, the same id isCurrentSong checks above,
                    // and the feed url is used as the audio path.
                    song.songId = feed.feedId;
                    song.songName = feed.name;
                    song.mp3Path = feed.url;
                    song.createTime = feed.createTime;
                    song.desc = feed.description;
                    song.melodyId = feed.melodyId;
                    song.commentCount = feed.commentCount;
                    song.praiseCount = feed.praiseCount;
                    song.listenCount = feed.listenCount;
                    song.place = feed.place;
                    song.device = feed.device;
                    song.lyric = feed.lyric;
                    song.singWithMic = feed.singWithMic;
                    song.isVideo = feed.video;
                    song.isChorus = feed.chorus;
                    song.chorusCreator = feed.chorusCreator;
                    song.chorusSourceId = feed.chorusSourceId;
                    song.eqIndex = feed.eqIndex;

                    song.lyricTimeOffset = feed.lyricTimeOffset;
                    song.hasPacket = feed.hasPacket;
                    song.packetNum = feed.packetNum;

                    song.startTime = feed.startTime;
                    song.endTime = feed.endTime;
                    song.micVolume = feed.micVolume;
                    song.musicVolume = feed.musicVolume;
                    song.musicPitch = feed.musicPitch;

                    song.chorusInfo = feed.chorusInfo;

                    song.isShort = feed.isShort;
                    song.originalArtist = feed.originalArtist;
                    song.photo = feed.photo;
                    song.length = feed.length;
                    song.partnerId = feed.partner;
                    song.accessory = feed.songBox;

                    // Playback starts before the screen opens, and that screen is launched through
                    // the activity manager rather than the adapter's own activity.
                    DPlayer.getInstance().playSong(song);

                    intent.putExtra("info", song);
                    ActivityManager.startCurrentActivity(intent);
                }
            }
        });

        // A chorus with the chorus flag set and a creator id of zero or less is one the badge test
        // above skips as a chorus. For it, the praise and comment counters give way to a join
        // button that opens the song info screen.
        if (feed.chorus && feed.chorusCreator <= 0) {
            join_chorus.setVisibility(View.VISIBLE);
            praise.setVisibility(View.GONE);
            cmt.setVisibility(View.GONE);

            join_chorus.setOnClickListener(new SongInfoClickListener(feed));
        } else {
            join_chorus.setVisibility(View.GONE);
            praise.setVisibility(View.VISIBLE);
            cmt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The id is the row position, so ids are not tied to a feed and shift when rows are inserted
     * or removed before them.
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Used only so the counters become clickable while doing nothing.
     */
    public final class NoOpClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
        }
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final AvatarView avatar;
        public final TextView nameText;
        public final TextView addrText;
        public final TextView contentText;
        public final TextView publishText;
        public final TextView cmtText;
        public final TextView praiseText;
        public final ImageView iconImage;
        public final TextView songNameText;
        public final TextView artistText;
        public final TextView delTextView;
        public final ImageView delIconImage;
        public final View infoLayout;
        public final TextView typeText;
        public final View songLayout;
        public final View delLayout;
        public final ImageView markMvImage;
        public final View joinChorusView;

        public Holder(View view) {
            super(view);
            avatar = view.findViewById(R.id.feed_item_avatar);
            nameText = view.findViewById(R.id.feed_item_name);
            addrText = view.findViewById(R.id.feed_item_addr);
            contentText = view.findViewById(R.id.feed_item_content);
            publishText = view.findViewById(R.id.feed_item_publish);
            cmtText = view.findViewById(R.id.feed_item_cmt);
            praiseText = view.findViewById(R.id.feed_item_praise);

            // Feed binding never shows the song card's video mark or info layout, so they are
            // hidden once per inflated row.
            view.findViewById(R.id.work_song_item_video).setVisibility(View.GONE);
            iconImage = view.findViewById(R.id.work_song_item_icon);
            songNameText = view.findViewById(R.id.work_song_item_name);
            artistText = view.findViewById(R.id.work_song_item_artist);
            TextView timeTextView = view.findViewById(R.id.work_song_item_time);
            delTextView = view.findViewById(R.id.feed_item_del_tv);
            delIconImage = view.findViewById(R.id.feed_item_del_iv);

            infoLayout = view.findViewById(R.id.work_song_item_info_layout);
            infoLayout.setVisibility(View.GONE);

            typeText = view.findViewById(R.id.feed_item_type);
            songLayout = view.findViewById(R.id.feed_item_song_layout);
            delLayout = view.findViewById(R.id.feed_item_del_layout);
            markMvImage = view.findViewById(R.id.mark_mv);
            joinChorusView = view.findViewById(R.id.join_chorus);
        }
    }

}
