/*
 * Shows queued tips one after another in a single text view, sliding it in from the left when the
 * first tip arrives and hiding it when the queue runs dry. Callers add ISingleTip entries to
 * tipQueue and call showNextTip; each shown tip schedules the next call through the handler, with
 * a delay chosen from how many tips remain. Every tip receives this view, a span decoder built
 * with FaceSpanDecoder and font metrics taken from the view's text size. onDetachedFromWindow
 * drops the queue and any pending call.
 */
package com.obtalin.component;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import app.alravex.utils.FaceSpanDecoder;
import app.alravex.utils.MessageSpanDecoder;

import com.obtalin.component.simplifyspan.SpanRecyclerTextView;

import java.util.LinkedList;

public class SingleTipView extends SpanRecyclerTextView {
	public interface ISingleTip {
		void show(@NonNull SingleTipView tipView,
							@NonNull MessageSpanDecoder spanDecoder,
							@NonNull Paint.FontMetricsInt fontMetrics);
	}

	public final LinkedList<ISingleTip> tipQueue = new LinkedList<>();
	private final Handler handler = new Handler();

	private final Paint.FontMetricsInt fontMetrics;
	private final MessageSpanDecoder spanDecoder;

	/**
	 * True while the view is visible and cycling; it decides whether a tip needs the slide-in.
	 */
	public boolean	showing;

	public SingleTipView(@NonNull Context context) {
		this(context, null);
	}

	public SingleTipView(@NonNull Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SingleTipView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Metrics come from a paint sized to this view's text so decoded spans match the text
		// line.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(getTextSize());
		fontMetrics = paint.getFontMetricsInt();

		MessageSpanDecoder.Builder builder = new MessageSpanDecoder.Builder(fontMetrics);
		builder.spanDecoders.add(new FaceSpanDecoder());
		spanDecoder = builder.build();
	}

	private final static int INITIAL_VALUE = 0;
	public void showNextTip() {
		ISingleTip tip = tipQueue.pollFirst();
		if (tip != null) {
			// While already showing, the next tip just replaces the content with no animation.
			if (showing) {
				tip.show(this, spanDecoder, fontMetrics);
			} else {
				showing = true;
				setVisibility(VISIBLE);

				tip.show(this, spanDecoder, fontMetrics);
				clearAnimation();
				// Measured with unspecified specs after the tip sets its content, so the width
				// covers the whole tip; placing it at minus that width starts it fully off the
				// left edge.
				measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				setX(-getMeasuredWidth());
				animate().translationX(INITIAL_VALUE)
					.setDuration(150)
					.start();
			}

			// Dropping any pending call keeps only one scheduled chain, even if callers invoke
			// this directly.
			handler.removeCallbacks(nextTipRunnable);
			final int tipsLeft = tipQueue.size();
			final int nextShowDuration;
			// With 0 left the tip stays 2000 ms; 5 left gives 500 ms and 15 left gives 400 ms.
			if (tipsLeft == 0) {
				nextShowDuration = 2000;
			} else if (tipsLeft < 10) {
				nextShowDuration = 500;
			} else if (tipsLeft > 10 && tipsLeft < 20) {
				nextShowDuration = 400;
			} else if (tipsLeft > 20 && tipsLeft < 30) {
				nextShowDuration = 300;
			} else {
				nextShowDuration = 200;
			}
			handler.postDelayed(nextTipRunnable, nextShowDuration);
		} else {
			// An empty queue ends the cycle; the next showNextTip will slide in again.
			showing = false;
			setVisibility(GONE);
		}
	}

	private final Runnable nextTipRunnable = new Runnable() {
		@Override
		public void run() {
			showNextTip();
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		// Also clears the queue, so tips added before detach are never shown.
		clearAnimation();
		tipQueue.clear();
		handler.removeCallbacks(nextTipRunnable);
		setVisibility(GONE);
		showing = false;
		super.onDetachedFromWindow();
	}
}
