/*
 * Drives the work screen's player UI: a loading spinner during buffering, the song title and a
 * one-line lyric view kept in step with playback position. loadLyric resolves a local path for the
 * song's lyric and loads it at once if the file exists. Otherwise it downloads the file through
 * TaskManager. isLrcReady and dataInitialized let onPositionChanged load the file lazily when the
 * download finished while paused. When the session's media id changes to another song, the queue
 * item is fetched, the song replaced, the lyric reloaded and event 1051 posted.
 */
package com.obtalin.controller;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.alravex.dplayer.DPlayer;

import com.taldalio.dplayer.DMusicServiceConnection;
import com.taldalio.dplayer.DPlaybackStateExt;
import com.obtalin.R;
import com.obtalin.activity.WorkActivity;
import com.obtalin.event.ClientEvent;
import com.obtalin.manager.DownloadMgr;
import com.obtalin.model.SongSummary;
import com.obtalin.songlyric.LyricOnelineView;
import com.obtalin.task.HttpFileDownloadTask;
import com.task.TaskManager;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.HttpURLConnection;

public class PlayMusicController extends MediaController {
	public ProgressBar loadingBar;
	public LyricOnelineView lyricView;
	/**
	 * Set only once the lyric file is on disk; onPositionChanged does nothing until then.
	 */
	public boolean isLrcReady = false;  //已经准备好歌词了
	public String lyricFilePath = null;
	/**
	 * True once lyricView has actually loaded the current lyric file.
	 */
	public boolean dataInitialized;
	public TextView titleView;
	public HttpFileDownloadTask downloaderTask;
	public SongSummary song;

	/**
	 * loadLyric dereferences song and lyricView, so song must be non-null and lyricView already
	 * bound when it runs here.
	 */
	public PlayMusicController(WorkActivity context, SongSummary song) {
		super(context, context.findViewById(R.id.player_layout));
		this.song = song;
		LogUtils.logDebug("PlayMusicController", "PlayMusicController::" + context);
		this.context = context;
		loadLyric();
	}

	@Override
	public final void onMetadataChanged(MediaMetadataCompat mediaMetadataCompat) {
		if(song != null) {
			// The id is compared as text, so songId 42 matches media id "42" and no fetch is made.
			String mediaId = mediaMetadataCompat != null ? mediaMetadataCompat.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) : null;
			if(!TextUtils.isEmpty(mediaId)) {
				if(!TextUtils.equals(mediaId, String.valueOf(song.songId))) {
					DPlayer.getInstance().fetchQueueItem(mediaId, new DMusicServiceConnection.Callback() {
						@Override
						public final void onResult(Object object) {
							SongSummary result = (SongSummary) object;
							if(result != null) {
								song = result;
								titleView.setText(song.songName);
								song = song;
								loadLyric();
								EventBus.getDefault().post(new ClientEvent(1051, result));
							}
						}
					});
				}
			}
		}
	}

	@Override
	public final void onPlaybackStateChanged(PlaybackStateCompat playbackStateCompat) {
		// The spinner shows only for buffering or connecting. Before bindView sets loadingBar this
		// does nothing.
		if(loadingBar != null) {
			int state = playbackStateCompat.getState();
			if (state == PlaybackStateCompat.STATE_BUFFERING || state == PlaybackStateCompat.STATE_CONNECTING) {
				loadingBar.setVisibility(View.VISIBLE);
			} else {
				loadingBar.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public final void bindView(View layout) {
		super.bindView(layout);
		Activity activity = (Activity) context;
		TextView timeTv = (TextView) activity.findViewById(R.id.time);
		ImageView pauseIv = (ImageView) activity.findViewById(R.id.pause);
		loadingBar = (ProgressBar) activity.findViewById(R.id.work_loading_pb);
		titleView = (TextView) activity.findViewById(R.id.work_title_tv);
		lyricView = (LyricOnelineView) activity.findViewById(R.id.mLrcView);
	}

	@Override
	public final int getPauseIcon() {
		return R.drawable.pause_btn_bg;
	}

	@Override
	public final int getPlayIcon() {
		return R.drawable.play_btn_bg;
	}

	@Override
	public final void onPositionChanged(long currentPosition) {
		// Loads the file on the first tick after a deferred download, then moves the highlighted
		// line. For example, position 10000 with lyricTimeOffset 300 looks up 10300.
		if (isLrcReady) {
			if (dataInitialized == false) {
				lyricView.loadLyric(new File(lyricFilePath));
				LogUtils.logDebug("PlayMusicController", "updateUI dataInit:");
				dataInitialized = true;
			}
			lyricView.updateCurrentLine((int) (currentPosition + song.lyricTimeOffset));
		}
	}

	@Override
	public final void release() {
		super.release();
		context = null;
		if (downloaderTask != null) {
			downloaderTask.cancel();
		}
	}

	/**
	 * Resets both flags and cancels any earlier download first, so a previous song's lyric cannot
	 * be marked ready for this one.
	 */
	public final void loadLyric(){
		String lyricUrl = song.lyric;
		LogUtils.logDebug("PlayMusicController", "lyricUrl:" + lyricUrl);
		isLrcReady = false;
		dataInitialized =false;
		if (downloaderTask != null) {
			downloaderTask.cancel();
			downloaderTask = null;
		}
		// A missing melody id, an empty URL or the literal text "null" hides the lyric view.
		if (song.melodyId <= 0 || lyricUrl == null || lyricUrl.length() <= 0 || lyricUrl.equals("null")) {
			lyricView.setVisibility(View.INVISIBLE);
			LogUtils.logDebug("PlayMusicController","lyricUrl INVISIBLE,id:"+song.melodyId+",lyricUrl:"+lyricUrl);
			return;
		}
		lyricView.setVisibility(View.VISIBLE);
		lyricFilePath = DownloadMgr.getInstance().getPlayMusicPath(lyricUrl);
		// With no usable path the view stays visible but isLrcReady stays false, so nothing is
		// shown.
		if (lyricFilePath == null || lyricFilePath.length() == 0 || lyricFilePath.trim().length() == 0) {
			return;
		}
		File lyricFile = new File(lyricFilePath);
		if (lyricFile != null && lyricFile.exists()) {
			lyricView.loadLyric(lyricFile);
			lyricView.setShadowLayer(4.0f, 0, 0, Color.BLACK);
			isLrcReady = true;
			return;
		}

		// The song id is narrowed to int for the task id.
		final HttpFileDownloadTask task = new HttpFileDownloadTask(lyricUrl, lyricFilePath, (int)song.songId);
		downloaderTask = task;
		downloaderTask.addHandler(new HttpFileDownloadTask.HttpDownloadHandler() {
			@Override
			public final void onFileDownloading(int taskId, String url, long progress, long size) {
			}

			@Override
			public final void onFileDownloadFinish(int taskId, int statusCode, String url, String file) {
				// Ignores a finish from a task that has since been replaced or cleared.
				if (task != downloaderTask) {
					return;
				}
				// Only HTTP 200 counts. Any other status leaves isLrcReady false, so the lyric is
				// not shown for this song.
				if (HttpURLConnection.HTTP_OK == statusCode) {
					isLrcReady = true;
					LogUtils.logDebug("PlayMusicController","onFileDownloadFinish");
					// If not playing, loading is left to onPositionChanged by keeping
					// dataInitialized false.
					if (DPlaybackStateExt.isPlaying(playbackState)) {
						lyricView.loadLyric(new File(file));
						dataInitialized = true;
						LogUtils.logDebug("PlayMusicController","onFileDownloadFinish:getState::" + file);
					} else {
						dataInitialized = false;
					}
				}
			}
		});
		TaskManager tm = TaskManager.getInstance();
		tm.addTask(downloaderTask);
		return;
	}
}
