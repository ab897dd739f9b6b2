/*
 * Copies each animated value into the thumb and invalidates the slider so it redraws at that spot;
 * the animator must produce Float values, or the cast fails.
 */
package com.obtalin.component;

import android.animation.ValueAnimator;

/**
 * 滑块动画更新监听.
 */
public final class SliderThumbUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final FontSliderBar slider;
    public final FontSliderBar.Thumb thumb;

    public SliderThumbUpdateListener(FontSliderBar slider, FontSliderBar.Thumb thumb) {
        this.slider = slider;
        this.thumb = thumb;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float va = (Float) animation.getAnimatedValue();
        thumb.value = va;
        slider.invalidate();
    }
}
