/*
 * Renders a row of equal-width tab titles with border lines, vertical dividers between tabs and a
 * colored bar under the selected tab. setTitles stores the titles and tab count, then buildTabs
 * replaces all children with one weighted TextView per title, each tagged with its index. A tab
 * click notifies the optional listener, recolors the tabs if the selection changed, moves
 * indicatorOffset and redraws. onSizeChanged derives tabWidth, which dispatchDraw uses as the bar
 * length, so tab count and size together fix the geometry.
 */
package com.obtalin.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtalin.util.Util;

public class SimpleViewPagerIndicator extends LinearLayout {
	/**
	 * Kept so setTitles(int[]) can resolve string resource ids.
	 */
	private Context context;

	private static final int defaultLineColor = 0xffdddddd;
	private static final int selectedColor = 0xfff03849;
	private int indicatorColor = selectedColor;
	/**
	 * Horizontal start of the indicator bar in pixels, set only by tab clicks, so the bar starts
	 * at 0 until a tab is clicked.
	 */
	private float indicatorOffset;
	private float indicatorHeight = 10;

	private final Paint indicatorPaint = new Paint();
	private final Paint linePaint = new Paint();
	private float dividerWidth = 2;

	private String[] titles;
	/**
	 * Used by the click handler, onSizeChanged and dispatchDraw; setTitles overwrites the default
	 * of 3 with the title count.
	 */
	private int tabCount = 3;
	private int tabWidth;

	/**
	 * -1 means no tab is selected yet, so the first click always recolors.
	 */
	private int selectedIndex = -1;

	private OnTitleClickListener titleClickListener;

	public SimpleViewPagerIndicator(Context context) {
		this(context, null);
	}

	public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sizes come from Util.dpToPxContext here, replacing the field defaults; the indicator
		// stroke width is the bar thickness.
		indicatorHeight = Util.dpToPxContext(context, 2);
		dividerWidth = Util.dpToPxContext(context, 0.5f);
		linePaint.setColor(defaultLineColor);
		indicatorPaint.setColor(indicatorColor);
		indicatorPaint.setStrokeWidth(indicatorHeight);

		this.context = context;
	}

	/**
	 * Needs titles set first, since it reads titles.length; setWeightSum(count) with weight 1 per
	 * child gives each tab an equal share of the width.
	 */
	private void buildTabs() {
		int count = titles.length;

		if (getChildCount() > 0) {
			this.removeAllViews();
		}

		this.setWeightSum(count);
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
			tab.setTag(i);
			params.weight = 1;
			tab.setGravity(Gravity.CENTER);
			tab.setTextColor(0xff989393);
			tab.setText(titles[i]);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tab.setLayoutParams(params);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The listener is told before the selection and indicator change, and gets no
					// index.
					if (SimpleViewPagerIndicator.this.titleClickListener != null) {
						Integer.parseInt(view.getTag().toString());
						SimpleViewPagerIndicator.this.titleClickListener
							.onTitleClick();
					}

					int selectedIndex = Integer.parseInt(view.getTag().toString());
					if (selectedIndex != SimpleViewPagerIndicator.this.selectedIndex) {
						SimpleViewPagerIndicator.this.selectedIndex = selectedIndex;
						// Iterates tabCount children, so it relies on tabCount matching the number
						// of tabs buildTabs added.
						for (int i = 0; i < tabCount; i++) {
							TextView tab = (TextView)getChildAt(i);
							tab.setTextColor(i == SimpleViewPagerIndicator.this.selectedIndex ? selectedColor : 0xff989393);
						}
					}

					// Integer division first: width 900 with 3 tabs gives 300 per tab, so tab 2
					// starts the bar at 600.
					indicatorOffset = (selectedIndex + 0.0f) * (getWidth() / tabCount);
					invalidate();
				}
			});
			addView(tab);
		}
	}

	/**
	 * Children draw first so the lines and bar sit on top; the save/restore pairs keep each
	 * translate from leaking into the next drawing.
	 */
	protected void dispatchDraw(Canvas canvas) {
		int height = getHeight();
		int width = getWidth();

		super.dispatchDraw(canvas);

		canvas.save();
		canvas.translate(0, 0);
		linePaint.setStrokeWidth(dividerWidth);
		canvas.drawLine(0, 0, width, 0, linePaint);
		// Shifts by half the divider width so the bottom line's stroke stays inside the view.
		canvas.translate(0, height - dividerWidth / 2);
		canvas.drawLine(0, 0, width, 0, linePaint);
		canvas.restore();

		linePaint.setStrokeWidth(dividerWidth);
		for (int i = 1; i < tabCount; i++) {
			canvas.save();
			// Width 900 and 3 tabs put dividers at 300 and 600, each moved left by half its width
			// to center it.
			canvas.translate(width * i / tabCount - dividerWidth / 2, 0);
			canvas.drawLine(0, 0, 0, height, linePaint);
			canvas.restore();
		}

		canvas.save();
		canvas.translate(indicatorOffset, height - indicatorHeight /2);
		// Drawn at the bottom edge, tabWidth minus one divider width long so it stops before the
		// next divider.
		canvas.drawLine(0, 0, tabWidth - dividerWidth, 0, indicatorPaint);
		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Uses the tab count current at resize time.
		tabWidth = w / tabCount;
	}

	public void setIndicatorColor(int color) {
		this.indicatorColor = color;
		indicatorPaint.setColor(color);
		invalidate();
	}

	public void setOnTitleClickListener(OnTitleClickListener listener) {
		this.titleClickListener = listener;
	}

	public void setText(int index, String text) {
		// getChildAt returns null for an index out of range, so such calls do nothing.
		TextView tv = (TextView)getChildAt(index);
		if (tv != null) {
			tv.setText(text);
		}
	}

	public void setTitles(String[] titles) {
		this.titles = titles;
		tabCount = titles.length;
		buildTabs();
	}

	public void setTitles(int[] titlesIds) {
		titles = new String[titlesIds.length];
		for (int i = 0; i < titlesIds.length; i++) {
			titles[i] = context.getString(titlesIds[i]);
		}

		tabCount = titlesIds.length;
		buildTabs();
	}

	public interface OnTitleClickListener {
		void onTitleClick();
	}
}
