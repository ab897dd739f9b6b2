/*
 * Turns AppBarLayout offset callbacks into three states: expanded at offset 0, collapsed once the
 * absolute offset reaches the total scroll range, and idle in between. The listener is notified
 * only when the new state differs from the last one stored.
 */
package com.obtalin.family.utils;

import com.google.android.material.appbar.AppBarLayout;

public class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    private State currentState;

    private OnStateChangeListener stateListener;

    public AppBarStateChangeListener(OnStateChangeListener l) {
        // Starting at IDLE means a first offset that falls between the two ends produces no
        // callback.
        currentState = State.IDLE;
        stateListener = l;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // With a null listener the state is not updated either, so currentState keeps its last
        // value.
        if (stateListener == null) {
            return;
        }
        if (i == 0) {
            if (currentState != State.EXPANDED) {
                stateListener.onStateChanged(appBarLayout, State.EXPANDED);
            }
            currentState = State.EXPANDED;
        } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
            if (currentState != State.COLLAPSED) {
                stateListener.onStateChanged(appBarLayout, State.COLLAPSED);
            }
            currentState = State.COLLAPSED;
        } else {
            if (currentState != State.IDLE) {
                stateListener.onStateChanged(appBarLayout, State.IDLE);
            }
            currentState = State.IDLE;
        }
    }

    public enum State {
        EXPANDED, COLLAPSED, IDLE
    }

    public interface OnStateChangeListener {
        void onStateChanged(AppBarLayout appBarLayout, State state);
    }
}
