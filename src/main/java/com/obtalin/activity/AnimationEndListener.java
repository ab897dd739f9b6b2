/*
 * Wraps a Runnable as an animation listener so that the action runs when the animation ends, while
 * start and repeat callbacks do nothing.
 */
package com.obtalin.activity;

import android.view.animation.Animation;

public final class AnimationEndListener implements Animation.AnimationListener {
    public final Runnable action;

    public AnimationEndListener(Runnable action) {
        this.action = action;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Runs on every end callback, so a repeating or restarted animation triggers the action
        // again.
        this.action.run();
    }
}
