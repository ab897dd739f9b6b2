/*
 * Adds evenly spaced, labelled ticks across a fixed -50..50 range to the step seek bar. The ticks
 * are drawn before the track and thumb, so those paint over them.
 */
package com.obtalin.component.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * Seek bar centered on 0 (-50..50) with ruleCount marks spread evenly over it, each labelled with
 * its value.
 */
public class RuleSeekBar extends DiscreteSeekBar {
    private int ruleCount;

    public RuleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        min = -50;
        max = 50;
    }

    public void setRuleCount(int count) {
        ruleCount = count;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = trackY();
        for (int i = 0; i < ruleCount; i++) {
            // Integer division spreads the ticks: 5 ticks give -50, -25, 0, 25 and 50. A single
            // tick sits at 0.
            int value = ruleCount == 1 ? 0 : min + (max - min) * i / (ruleCount - 1);
            float x = xOf(value);
            canvas.drawLine(x, y - 5 * density, x, y + 5 * density, trackPaint);
            // Tick labels have their baseline 24 dp above the track, higher than the 14 dp drag
            // label.
            canvas.drawText(label(value), x, y - 24 * density, textPaint);
        }
        super.onDraw(canvas);
    }
}
