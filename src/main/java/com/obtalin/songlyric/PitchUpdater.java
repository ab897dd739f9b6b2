/*
 * Runs on the view's UI thread after updatePitch posts it, storing the new level and calling
 * commitWord only when the level differs from the current one.
 */
package com.obtalin.songlyric;

public final class PitchUpdater implements Runnable {
	public final int level;
	public final LyricPitchView2 pitchView;

	public PitchUpdater(LyricPitchView2 pitchView, int level) {
		this.pitchView = pitchView;
		this.level = level;
	}

	@Override
	public final void run() {
		LyricPitchView2 view = this.pitchView;
		if (view.currentLevel != this.level) {
			view.currentLevel = this.level;
			view.commitWord(false);
		}
	}
}
