/*
 * The values are copied once, in either constructor, and chooseHeight writes them over whatever
 * the line computed, ignoring lineHeight and the covered text.
 */
package com.obtalin.component.simplifyspan.customspan;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

/** Gives every line it covers the same fixed metrics, whatever images the line holds. */
public class CustomLineHeightSpan implements LineHeightSpan {
    private final int ascent;
    private final int descent;
    private final int top;
    private final int bottom;

    public CustomLineHeightSpan(Paint.FontMetricsInt fm) {
        // Copies the four fields now, so later changes to the passed metrics do not reach the
        // span.
        this(fm.ascent, fm.descent, fm.top, fm.bottom);
    }

    public CustomLineHeightSpan(int ascent, int descent, int top, int bottom) {
        this.ascent = ascent;
        this.descent = descent;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {
        fm.ascent = ascent;
        fm.descent = descent;
        fm.top = top;
        fm.bottom = bottom;
    }
}
