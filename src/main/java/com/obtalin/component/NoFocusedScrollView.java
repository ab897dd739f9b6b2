/*
 * Passes child focus on only when the focused view is the first child of the content ViewGroup, so
 * focus landing anywhere else does not scroll the view to it; the cast requires the single content
 * child to be a ViewGroup.
 */
package com.obtalin.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class NoFocusedScrollView extends ScrollView {
    public NoFocusedScrollView(Context context) {
        super(context);
    }

    public NoFocusedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoFocusedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void requestChildFocus(View child, View focused) {
        if (((ViewGroup) getChildAt(0)).getChildAt(0) != focused)
            return;
        super.requestChildFocus(child, focused);
    }
}
