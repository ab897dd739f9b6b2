/*
 * Receives the current song from the music service connection and refreshes the recommendation
 * screen for it. It resets the favorite state, asks SongDataMgr for the collect status and updates
 * the follow button. If the activity is not destroyed, it loads a blurred and a plain cover with
 * Glide and fills in the name, singer and avatar. It then hides the lyric view and loads the lyric
 * file, from disk when cached and otherwise by queuing a download.
 */
package com.obtalin.controller;

import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.taldalio.dplayer.DMusicServiceConnection;
import com.obtalin.R;
import com.obtalin.activity.SongRecommendActivity;
import com.obtalin.activity.SongRecommendLyricListener;
import com.obtalin.manager.DownloadMgr;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.SongSummary;
import com.obtalin.task.HttpFileDownloadTask;
import com.obtalin.util.BlurTransformation;
import com.obtalin.util.FileDownloadListener;
import com.task.TaskManager;

import java.io.File;

public final class SongRecommendCallback implements DMusicServiceConnection.Callback {

    public final MediaChangeObserver presenterHolder;

    public SongRecommendCallback(MediaChangeObserver presenterHolder) {
        this.presenterHolder = presenterHolder;
    }

    @Override
    public final void onResult(Object data) {
        SongSummary song = (SongSummary) data;
        // A null result, or a presenter with no activity, ends the call with nothing changed.
        if (song != null) {
            SongRecommendPresenter presenter = presenterHolder.presenter;
            SongRecommendActivity activity = presenter.activity;
            if (activity != null) {
                activity.setFavoriteState(false);
                SongDataMgr songDataMgr = presenter.songDataMgr;
                String[] params = new String[]{"cmd", "collect.status", "id", String.valueOf(song.songId)};
                songDataMgr.request(null, "collect.status", params);
                activity.updateFocusButton();
                // The favorite reset and the status request run even for a destroyed activity;
                // only the view work below is skipped.
                if (!activity.destroyed) {
                    // The old blurred bitmap is cleared first so the previous song's image does
                    // not stay while the new one loads.
                    activity.blurImage.setImageBitmap(null);
                    RequestOptions blurOptions = RequestOptions.bitmapTransform(new BlurTransformation(20, 0.1F));
                    BaseRequestOptions blurRequest = (RequestBuilder) activity.getRequestManager().load(song.coverPhoto).apply(blurOptions).dontAnimate();
                    int size = activity.requestCode;
                    ((RequestBuilder) blurRequest.override(size, size)).into(activity.blurImage);
                    ((RequestBuilder) ((RequestBuilder) activity.getRequestManager().load(song.coverPhoto)
                            .placeholder(R.drawable.default_song_cover)).dontAnimate())
                            .into(activity.coverImage);
                    activity.songName.setText(song.songName);
                    activity.singerName.setText(song.singerNick);
                    activity.avatarView.setUid(song.userId);
                    // A default avatar is set before loadAvatar so the previous user's picture is
                    // replaced at once.
                    activity.avatarView.setImageResource(R.drawable.default_avatar);
                    activity.avatarView.loadAvatar(activity.getRequestManager(), song.userId);
                    activity.infoLayout.setVisibility(View.VISIBLE);
                    // The lyric view starts hidden and invalid for each new song, and it gets no
                    // file when the lyric URL is missing, empty or the literal text "null".
                    activity.lyricView.setIsValid(false);
                    activity.lyricView.setVisibility(View.GONE);
                    SongRecommendLyricListener lyricHandler = new SongRecommendLyricListener(activity);
                    if (!TextUtils.isEmpty(song.lyric) && !("null".equals(song.lyric))) {
                        String lyricPath = DownloadMgr.getInstance().getPlayMusicPath(song.lyric);
                        // The local path comes from DownloadMgr for the lyric URL; a blank path
                        // skips lyric loading.
                        if (!TextUtils.isEmpty(lyricPath) && lyricPath.trim().length() != 0) {
                            File file = new File(lyricPath);
                            if (file.exists()) {
                                lyricHandler.onLyricLoaded(file);
                            } else {
                                // Lyric file not cached yet, download it first
                                HttpFileDownloadTask task = new HttpFileDownloadTask(song.lyric, lyricPath, (int) song.songId);
                                // The download reports through a FileDownloadListener wrapping the
                                // same lyric listener that receives a cached file.
                                task.addHandler(new FileDownloadListener(lyricHandler));
                                TaskManager.getInstance().addTask(task);
                            }
                        }
                    }

                }
            }
        }
    }
}
