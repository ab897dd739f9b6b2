/*
 * Drives a scroll animation on a HorizontalVariableListView by reposting itself. startFling sets
 * up a scroll and posts this runnable. Each run advances the offset and reports the position to
 * the list, then either reposts or stops and reports that the fling finished. Subclasses supply
 * the offset math.
 */
package com.obtalin.component.horlistview.widget;

public abstract class IFlingRunnable implements Runnable {
	public HorizontalVariableListView listView;
	public int duration;

	public final void startFling(int position, int pixelDistance) {
		final HorizontalVariableListView listView = this.listView;
		// A zero distance returns before anything is cancelled or posted.
		if (pixelDistance == 0) {
			return;
		}
		// Pending posts are removed first so only one run chain stays queued; listView must be set
		// before this.
		listView.removeCallbacks(this);
		this.startScroll(position, pixelDistance);
		listView.post(this);
	}

	public abstract void startScroll(int position, int pixelDistance);

	public abstract void fling(int startX, int velocity);

	public abstract boolean computeOffset();

	public abstract void stop();

	public abstract int getCurrentPosition();

	public abstract boolean isFinished();

	@Override
	public final void run() {
		boolean more = computeOffset();
		final int pos = getCurrentPosition();
		final HorizontalVariableListView listView = this.listView;
		listView.onFlingScroll(pos);

		if (more) {
			listView.post(this);
		} else {
			stop();
			listView.onFlingFinished();
		}
	}

	public interface FlingRunnableView {

		boolean post(Runnable runnable);

		boolean removeCallbacks(Runnable runnable);

		int getMinX();

		int getMaxX();
	}

}
