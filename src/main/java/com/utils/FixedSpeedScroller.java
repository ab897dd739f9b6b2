/*
 * Scroller whose scrolls always get a duration of zero, so each one finishes at once, whatever
 * duration is requested.
 */
package com.utils;

import android.content.Context;
import android.widget.Scroller;

public class FixedSpeedScroller extends Scroller {

    @Override
    public final void startScroll(int startX, int startY, int dx, int dy)
    {
        super.startScroll(startX, startY, dx, dy, 0);
    }
    @Override
    public final void startScroll(int startX, int startY, int dx, int dy, int duration)
    {
        super.startScroll(startX, startY, dx, dy,  0 );
    }
    /**
     * Protected, so only this package or subclasses can create it.
     */
    protected FixedSpeedScroller(Context context)
    {
        super(context);
    }
}
