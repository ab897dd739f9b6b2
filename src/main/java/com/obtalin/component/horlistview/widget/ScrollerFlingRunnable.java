/*
 * Implements the fling steps with an android.widget.Scroller on the x axis only; scroller and
 * duration must be set before use. fling keeps x within the list's min and max, and stop forces
 * the scroller to finish.
 */
package com.obtalin.component.horlistview.widget;

import android.widget.Scroller;

public final class ScrollerFlingRunnable extends IFlingRunnable {
	public Scroller scroller;

	@Override
	public void startScroll(int position, int pixelDistance) {
		scroller.startScroll(position, 0, pixelDistance, 0, duration);
	}

	@Override
	public void fling(int startX, int velocity) {
		final FlingRunnableView view = listView;
		scroller.fling(startX, 0, velocity, 0, view.getMinX(), view.getMaxX(), 0, Integer.MAX_VALUE);
	}

	@Override
	public boolean computeOffset() {
		return scroller.computeScrollOffset();
	}

	@Override
	public void stop() {
		scroller.forceFinished(true);
	}

	@Override
	public int getCurrentPosition() {
		return scroller.getCurrX();
	}

	@Override
	public boolean isFinished() {
		return scroller.isFinished();
	}

}
