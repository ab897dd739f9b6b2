/*
 * Controls playback of a single song and reports its end once per play. When the state turns to
 * error or stopped, it resets the play icon, position text and progress, then calls the listener
 * with savedPosition. Playing again re-arms this. Clicks are enabled only for EvaluatePlayer
 * instances.
 */
package com.obtalin.controller;

import android.content.Context;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import com.taldalio.dplayer.DPlaybackStateExt;
import com.obtalin.R;

public class PlayOneController extends MediaController {
	/**
	 * Guards against reporting the same stop or error more than once; cleared whenever playback is
	 * playing.
	 */
	public boolean ended;
	public int savedPosition;
	public int currentPosition;
	/**
	 * Must be set for end reporting. Without it the UI is not reset either, though ended is still
	 * set.
	 */
	public OnSongEndListener songEndListener;

	public PlayOneController(Context context, View rootView) {
		super(context, rootView);
	}

	@Override
	public void release() {
		super.release();
		songEndListener = null;
	}

	/**
	 * Receives savedPosition, the position recorded when playback last entered a playing state.
	 */
	public static interface OnSongEndListener {
		void onSongEnd(int playPosition);
	}

	@Override
	public boolean isClickEnabled() {
		return this instanceof EvaluatePlayer;
	}

	@Override
	public void onPlaybackStateChanged(PlaybackStateCompat playbackStateCompat) {
		if(DPlaybackStateExt.isPlaying(playbackStateCompat)) {
			savedPosition = currentPosition;
			ended = false;
		}

		if (playbackStateCompat.getState() == PlaybackStateCompat.STATE_ERROR ||
				playbackStateCompat.getState() == PlaybackStateCompat.STATE_STOPPED) {

			if(!ended && songEndListener != null) {
				updatePlayIcon(true);
				if(positionText != null) {
					positionText.setText("00:00");
				}
				setProgressValues(0, 0);
				songEndListener.onSongEnd(savedPosition);
			}

			ended = true;
		}
	}

	@Override
	public final int getPauseIcon() {
		return R.drawable.feed_pause_icon;
	}

	@Override
	public final int getPlayIcon() {
		return R.drawable.feed_play_icon;
	}
}
