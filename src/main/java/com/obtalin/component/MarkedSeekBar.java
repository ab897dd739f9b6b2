/*
 * Draws thin vertical marks over a seek bar at fractional positions along its track, after the
 * normal seek bar drawing. Positions are read from the shared markers list under its lock, and
 * each mark spans the progress drawable's vertical bounds. Nothing is drawn when there is no
 * progress drawable or no marker.
 */
package com.obtalin.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.obtalin.util.Util;

import java.util.ArrayList;

public class MarkedSeekBar extends AppCompatSeekBar {

	/**
	 * Each value is a fraction of the track width; other code that edits the list should hold its
	 * lock, as onDraw does while iterating.
	 */
	public final ArrayList<Float> markers = new ArrayList<Float>();

	public final Paint markerPaint = new Paint();

	/**
	 * Half of the pixel size returned for 2 dp, rounded down by integer division.
	 */
	public final int markerHalfWidth;

	public MarkedSeekBar(Context context) {
		super(context, null);
		markerHalfWidth = Util.dpToPxContext(context, 2) / 2;
	}

	public MarkedSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		markerHalfWidth = Util.dpToPxContext(context, 2) / 2;
	}

	public MarkedSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		markerHalfWidth = Util.dpToPxContext(context, 2) / 2;
	}

	@Override
	public final synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Drawable bg = getProgressDrawable();
		if (bg == null || markers.size() <= 0) {
			return;
		}

		int paddingLeft = this.getPaddingLeft();
		int paddingRight = this.getPaddingRight();
		int width = this.getMeasuredWidth() - paddingLeft - paddingRight;
		int adjustHalfWidth = markerHalfWidth;
		Rect bound = bg.getBounds();
		synchronized (markers) {
			for (float pos : markers) {
				// Example: measured width 500 with padding 20 on each side gives a track of 460,
				// so 0.25 lands at 115 + 20 = 135; with a half width of 3 the mark covers x 132 to
				// 138.
				int center = (int) (width * pos) + paddingLeft;
				canvas.drawRect(center - adjustHalfWidth, bound.top,
						center + adjustHalfWidth, bound.bottom, markerPaint);
			}
		}
	}

	public void setMarketColor(@ColorInt int color) {
		markerPaint.setColor(color);
	}

}
