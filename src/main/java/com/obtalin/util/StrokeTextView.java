/*
 * A TextView that outlines its text by drawing it twice. The first pass draws a stroke in
 * strokeColor at strokeWidth, and the second draws the normal fill in the view's own text colors
 * on top. Width and color come from XML attributes, with defaults of 2 pixels and black. The
 * setters store the new value and request a redraw.
 */
package com.obtalin.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obtalin.R;

public class StrokeTextView extends TextView
{
	public int strokeColor;
	public int strokeWidth;

	public StrokeTextView(Context context)
	{
		this(context, null);
	}

	public StrokeTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
		// The default of 2 is in pixels, used as is when the attribute is missing.
		strokeWidth = a.getDimensionPixelSize(R.styleable.StrokeTextView_stroke_width, 2);
		strokeColor = a.getColor(R.styleable.StrokeTextView_stroke_color, Color.BLACK);
		a.recycle();
	}
	
	@Override
	public final void onDraw(final Canvas canvas)
	{
		// The original color list is saved before the stroke pass replaces it, so the fill pass
		// can restore it, state colors included.
		final ColorStateList states = getTextColors();
		final Paint paint = getPaint();

		//first  draw the stroke
		paint.setAntiAlias(true);
		paint.setStyle(Style.STROKE);
		// Round joins keep thick strokes from forming sharp spikes at glyph corners.
		paint.setStrokeJoin(Join.ROUND);
		paint.setStrokeMiter(10);
		this.setTextColor(strokeColor);
		paint.setStrokeWidth(strokeWidth);
		super.onDraw(canvas);

		//second  draw the filled text over it
		paint.setStyle(Style.FILL);
		this.setTextColor(states);
		super.onDraw(canvas);
	}

	public void setStrokeColor(int color){
		strokeColor = color;
		invalidate();
	}
	public void setStrokeWidth(int strokeWidth){
		this.strokeWidth = strokeWidth;
		invalidate();
	}
}
