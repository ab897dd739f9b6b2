/*
 * Reports itself as always focused, so TextView's marquee ellipsizing keeps scrolling even when
 * the view does not really hold focus.
 */
package com.obtalin.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context) {
        super(context);
    }

    @Override
    public final boolean isFocused() {
        return true;
    }
}
