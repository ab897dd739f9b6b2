/*
 * Draws one dot per page of the attached ViewPager's adapter, centered horizontally. The current
 * page's dot is opaque white and the rest are translucent white. Nothing is drawn until
 * setViewPager is called, and it registers a listener that redraws on each page selection.
 */
package com.obtalin.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** A row of dots for the pages of a ViewPager; the current page's dot is filled. */
public class CircleIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Dot radius is 3 dp in pixels.
        radius = 3 * getResources().getDisplayMetrics().density;
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        // Dot centers are 4 radii apart, leaving a gap of two radii between dots.
        float gap = radius * 4;
        // Center of the first dot, chosen so the row is centered: width 100, 3 dots and gap 24
        // give x = (100 − 48) / 2 = 26.
        float x = (getWidth() - gap * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == viewPager.getCurrentItem() ? 0xFFFFFFFF : 0x66FFFFFF);
            canvas.drawCircle(x + i * gap, y, radius, paint);
        }
    }
}
