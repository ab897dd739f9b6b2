/*
 * Identity interpolator: animation progress is returned unchanged, so the motion runs at constant
 * speed.
 */
package com.obtalin.controller;

import android.view.animation.Interpolator;

public final class LinearInterpolator2 implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return input;
    }
}
