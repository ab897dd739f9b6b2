/*
 * Holds the shared scroll state of a LyricView: the OverScroller, a VelocityTracker with its speed
 * limits, the current offset and line index, the last Y position and a scrolling flag, with no
 * behavior of its own.
 */
package com.obtalin.songlyric;

import android.view.VelocityTracker;
import android.widget.OverScroller;

/**
 * 滚动控制器
 */
public class ScrollerHelper {

    public LyricView       lyricView;
    public OverScroller     scroller;  //View滚动器
    public boolean isScrolling;  // true：在滚动

    public int             scrollOffset; //滚动的偏移量
    public int             lineIndex; //当前处于哪行

    public VelocityTracker velocityTracker; //滚动速度的追踪
    public int             maxVelocity; //允许的最大滚动速度
    public int             minVelocity; //允许的最小滚动速度
    public int             lastY;

    public interface OnScrollListener {
    }
}
