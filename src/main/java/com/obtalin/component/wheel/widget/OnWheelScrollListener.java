/*
 * Started fires on touch down; finished fires when a settle animation completes.
 */
package com.obtalin.component.wheel.widget;

/** Told when a wheel starts being scrolled and when it has settled on an item. */
public interface OnWheelScrollListener {
    void onScrollingStarted();

    void onScrollingFinished();
}
