/*
 * Shows recommended songs as SongSummary rows and starts playback when one is tapped. bindItem
 * delegates to the static bindSongItem, which fills the cover, names, listen count and tag badges.
 * setData drops songs on an appended page that repeat recent rows, then hands the list to
 * BaseRecyclerAdapter. SongItemClickListener passes the tapped song and the whole list to
 * openSong, which queues the list in DPlayer and opens WorkActivity.
 */
package com.obtalin.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.alravex.dplayer.DPlayer;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obtalin.R;
import com.obtalin.activity.WorkActivity;
import com.obtalin.component.ultraptr.mvc.IDataAdapter;
import com.obtalin.manager.ActivityManager;
import com.obtalin.model.SongSummary;
import com.obtalin.util.NetWorkUtil;
import com.obtalin.util.ResUtils;
import com.obtalin.util.UiUtils;
import com.obtalin.util.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SongListAdapter extends BaseRecyclerAdapter {
    /**
     * Sent to WorkActivity as the FromType extra and built into the accessory image tag.
     */
    public int fromType;
    /**
     * Sent to WorkActivity as the HasMoreData extra.
     */
    public boolean hasMoreData;
    public boolean challenged;

    public SongListAdapter(FragmentActivity activity) {
        super(activity);
    }

    public SongListAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public final void bindItem(Holder holder, Object data, int position, int viewType) {
        SongSummary info = (SongSummary) data;
        // The tag joins the class name with fromType; for example, fromType 3 gives
        // "SongListAdapter_3".
        bindSongItem(getGlideManager(), holder, info, "SongListAdapter_" + fromType);
    }

    @Override
    public final int getLayoutRes(int viewType) {
        return R.layout.song_recomm_item;
    }

    @Override
    public final boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Override
    public final void setData(List data, boolean isPull) {
        // A pull refresh passes through unchanged. Only an appended page is filtered, and only
        // when both the old and new lists are non-empty.
        if (!isPull) {
            int oldSize = dataList.size();
            int newSize = data.size();
            if (newSize > 0 && oldSize > 0) {
                // Only the last min(newSize, oldSize) old rows are compared by songId. With 20 old
                // rows and a 10-song page, songs matching rows 10 to 19 are dropped, but a repeat
                // of row 3 is kept.
                final int SAME_DATA_CHECK_SIZE = Math.min(newSize, oldSize);
                HashSet<Long> oldDataSet = new HashSet<>();
                for (int i = oldSize - SAME_DATA_CHECK_SIZE; i < oldSize; i++) {
                    oldDataSet.add(((SongSummary) dataList.get(i)).songId);
                }
                ArrayList<SongSummary> newDataList = new ArrayList<>();
                for (int i = 0; i < newSize; i++) {
                    SongSummary item = (SongSummary) data.get(i);
                    if (!oldDataSet.contains(item.songId)) {
                        newDataList.add(item);
                    }
                }
                data = newDataList;
            }
        }

        super.setData(data, isPull);
    }

    public final class SongItemClickListener extends SimpleRecyclerItemClickListener {

        @Override
        public final void onItemClick(View view, int position) {
            // Without network permission, the tap does nothing.
            if (NetWorkUtil.checkNetworkAllowed(ActivityManager.getInstance().getTopActivity())) {
                SongSummary info = (SongSummary) getItem(position);
                // The whole dataList becomes the play queue, not just the tapped song.
                openSong(info, dataList, hasMoreData, fromType);
            }
        }
    }

    public static void openSong(SongSummary info, List dataList, boolean hasMoreData, int fromType) {
        String action = null;
        Activity activity = ActivityManager.getInstance().getTopActivity();
        // Returns without action when no activity is on top or the song is null.
        if (activity == null || info == null) {
            return;
        }

        Intent intent = new Intent(activity, WorkActivity.class);
        intent.putExtra("HasMoreData", hasMoreData);
        if (!TextUtils.isEmpty(action)) {
            intent.putExtra("ACTION_TO", action);
        }

        intent.putExtra("FromType", fromType);

        DPlayer dPlayer = DPlayer.getInstance();
        // If the player is already on this song, the screen opens without re-queuing and without
        // the info extra.
        if (dPlayer.isCurrentSong(info.songId)) {
            activity.startActivity(intent);
            return;
        }
        // Otherwise the list is queued starting at the tapped song, and that song goes along as
        // the info extra.
        dPlayer.playQueue(dataList, info);
        intent.putExtra("info", info);
        activity.startActivity(intent);
    }

    /**
     * Fills one song_recomm_item row. Being public and static, it can bind rows for callers that
     * supply their own Glide manager and tag.
     */
    public static void bindSongItem(RequestManager glide, Holder holder, SongSummary info, String tag) {
        ImageView coverIv = (ImageView) holder.findView(R.id.singer_img);
        TextView songNameTv = (TextView) holder.findView(R.id.tv_songName);
        TextView songerTv = (TextView) holder.findView(R.id.tv_singer);
        TextView fansCntTv = (TextView) holder.findView(R.id.tv_playTotal);
        TextView handPickTv = (TextView) holder.findView(R.id.mark_hand_pick);
        TextView markMvTv = (TextView) holder.findView(R.id.mark_mv_iv);
        ImageView imgRedWallet = (ImageView) holder.findView(R.id.img_red_wallet);
        TextView markGoodVoice = (TextView) holder.findView(R.id.mark_good_voice);
        final ImageView ivSongBox = (ImageView) holder.findView(R.id.iv_song_box);

        // The cover is cached on disk in both original and transformed form, and it is shown
        // without Glide's default animation.
        glide
            .load(info.headUrl)
            .placeholder(R.drawable.default_song_cover)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate()
            .into(coverIv);

        UiUtils.loadAccessoryImage(glide, ivSongBox, info, tag);

        songNameTv.setText(info.songName);
        songerTv.setText(info.singerNick);
        fansCntTv.setText(Util.formatCount(info.listenCount, ""));
        // With a label, the badge shows the label's text and colours. Without one, it keeps the
        // good_voice text but stays INVISIBLE, so the row keeps its layout space.
        if (info.label != null) {
            markGoodVoice.setText(info.label.text);
            markGoodVoice.setTextColor(info.label.type);
            markGoodVoice.setBackgroundColor(info.label.order);
            markGoodVoice.setVisibility(View.VISIBLE);
        } else {
            markGoodVoice.setText(R.string.good_voice);
            markGoodVoice.setVisibility(View.INVISIBLE);
        }

        // Only logoType 1 shows the hand-pick mark; any other value hides it with GONE.
        if (info.logoType == 1) {
            handPickTv.setVisibility(View.VISIBLE);
        } else {
            handPickTv.setVisibility(View.GONE);
        }

        // The badge shows at most one tag, checked in this order: songType 8 gives the fragment
        // tag. Otherwise a chorus gets the chorus colour, a non-chorus video gets mv, and melodyId
        // 0 gets cantata. Anything else hides the badge.
        if (info.songType == 8) {
            markMvTv.setBackgroundColor(ResUtils.getColor(R.color.tag_fragment));
            markMvTv.setText(R.string.tag_fragment);
            markMvTv.setVisibility(View.VISIBLE);
        } else {
            // 合唱
            if (info.isChorus) {
                markMvTv.setVisibility(View.VISIBLE);
                markMvTv.setBackgroundColor(ResUtils.getColor(R.color.tag_chorus));
                // A chorus that is also a video keeps the chorus colour but shows the mv text.
                if (info.isVideo) {
                    markMvTv.setText(R.string.tag_mv);
                } else {
                    markMvTv.setText(R.string.tag_chorus);
                }
            } else {
                // MV
                if (info.isVideo) {
                    markMvTv.setBackgroundColor(ResUtils.getColor(R.color.tag_mv));
                    markMvTv.setText(R.string.tag_mv);
                    markMvTv.setVisibility(View.VISIBLE);
                } else if (info.melodyId == 0) {// 清唱
                    markMvTv.setBackgroundColor(ResUtils.getColor(R.color.tag_cantata));
                    markMvTv.setText(R.string.tag_cantata);
                    markMvTv.setVisibility(View.VISIBLE);
                } else {
                    markMvTv.setVisibility(View.GONE);
                }
            }
        }

        // The red-wallet icon appears only when hasPacket is set.
        if (info.hasPacket) {
            imgRedWallet.setVisibility(View.VISIBLE);
        } else {
            imgRedWallet.setVisibility(View.GONE);
        }
    }
}
