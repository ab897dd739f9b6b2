/*
 * Overrides only alignRatio, so an explicit ratio can replace the one derived from gravity. A
 * width or height of 0 falls back to the drawable's intrinsic size in the span.
 */
package com.obtalin.component.simplifyspan.unit;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * An image drawn in place of its text, from drawable or bitmap, width x height scaled by scale.
 * verticalAlignRatio (0 top .. 1 bottom) overrides gravity when set.
 */
public class ImageUnit extends BaseSpecialUnit {
    public Drawable drawable;
    public Bitmap bitmap;
    public int width;
    public int height;
    public float scale = 1f;
    /**
     * -1 means unset. Any value from 0 upwards wins, so 0.5 centers the image whatever the
     * gravity.
     */
    public float verticalAlignRatio = -1f;

    public ImageUnit(String text) {
        super(text);
    }

    @Override
    public float alignRatio() {
        return verticalAlignRatio >= 0 ? verticalAlignRatio : super.alignRatio();
    }
}
