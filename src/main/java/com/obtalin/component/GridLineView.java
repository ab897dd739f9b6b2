/*
 * Grid view that draws divider lines between its columns and below each row after its own drawing;
 * the column and row counts, line width and colour come from styled attributes.
 */
package com.obtalin.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.GridView;

import com.obtalin.R;

public class GridLineView extends GridView {
	public final int columns;
	public final int rows;

	public final float lineWidth;
	public final Paint linePaint;

	public GridLineView(Context context) {
		this(context, null);
	}

	public GridLineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GridLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Attributes are read by index: 0 is columns (default 5), 1 colour (white), 2 rows (2) and
		// 3 line width (2 px).
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridLineView);
		columns = a.getInt(0, 5);
		rows =  a.getInt(2, 2);
		lineWidth = a.getDimension(3, 2);
		final int lineColor = a.getColor(1, Color.WHITE);
		a.recycle();

		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(lineColor);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final int width = getMeasuredWidth();
		final int height = getMeasuredHeight();
		// Example: width 500, 5 columns and 2 px lines give (500 − 8) / 5 = 98.4 px cells, with
		// vertical lines at 98.4, 198.8, 299.2 and 399.6.
		final float cellWidth = (width - (columns - 1) * lineWidth) / (float)columns;
		// The height reserves a line under every row, including the last, so rows lines are drawn.
		final float cellHeight = (height - rows * lineWidth) / (float)rows;
		float lineLeft = cellWidth;
		for (int i = 0, c = columns - 1; i < c; ++i) {
			canvas.drawRect(lineLeft, 0, lineLeft + lineWidth, height, linePaint);
			lineLeft += cellWidth + lineWidth;
		}
		// The canvas is already translated by the scroll offset, so adding getScrollY() keeps the
		// horizontal lines fixed to the view's bounds.
		float lineTop = cellHeight + getScrollY();
		for (int i = 0, c = rows; i < c; ++i) {
			canvas.drawRect(0, lineTop, width, lineTop + lineWidth, linePaint);
			lineTop += cellHeight + lineWidth;
		}
	}
}
