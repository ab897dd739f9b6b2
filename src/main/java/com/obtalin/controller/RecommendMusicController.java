/*
 * Drives the recommend player UI from playback state. The cover view is visible only while
 * buffering or connecting. The rotate animator runs only while playing and resumes from the play
 * time saved at the last pause. An error state shows a short toast, and position updates move the
 * lyric line when the lyric view is visible.
 */
package com.obtalin.controller;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.Toast;

import com.obtalin.R;
import com.obtalin.songlyric.LyricView;
import com.obtalin.util.TipHelper;

public class RecommendMusicController extends MediaController{
	public View coverView;
	/**
	 * Animator play time saved at the last pause, used to resume the rotation where it stopped.
	 */
	public long pausedPosition;
	public ObjectAnimator rotateAnimator;
	/**
	 * Prevents repeated playing states from restarting the animator.
	 */
	public boolean animating;
	public LyricView lyricView;

	public RecommendMusicController(Context context, View rootView) {
		super(context, rootView);
	}

	@Override
	public final int getPauseIcon() {
		return R.drawable.menu_pause;
	}

	@Override
	public final int getPlayIcon() {
		return R.drawable.menu_play;
	}

	@Override
	public final void onPlaybackStateChanged(PlaybackStateCompat playbackStateCompat) {
		int state = playbackStateCompat.getState();
		if (coverView != null) {
			if (state == PlaybackStateCompat.STATE_BUFFERING || state == PlaybackStateCompat.STATE_CONNECTING) {
				coverView.setVisibility(View.VISIBLE);
			} else {
				coverView.setVisibility(View.GONE);
			}
		}

		if(rotateAnimator != null) {
			if (state == PlaybackStateCompat.STATE_PLAYING) {
				if(!animating) {
					animating = true;
					// Seeking after start resumes the running animation. For example, a pause at
					// 1500 ms resumes at 1500 ms rather than from 0.
					rotateAnimator.start();
					rotateAnimator.setCurrentPlayTime(pausedPosition);
				}
			} else if(animating) {
				// Read before cancel so the paused play time is kept.
				pausedPosition = rotateAnimator.getCurrentPlayTime();
				rotateAnimator.cancel();
				animating = false;
			}
		}

		if(state == PlaybackStateCompat.STATE_ERROR) {
			TipHelper.showStringRes(R.string.get_song_failed, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public final void onPositionChanged(long currentPosition) {
		if (lyricView != null && lyricView.getVisibility() == View.VISIBLE) {
			lyricView.updateCurrentLine((int) currentPosition);
		}
	}
}
