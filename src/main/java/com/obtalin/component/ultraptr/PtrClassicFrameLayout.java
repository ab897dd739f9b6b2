/*
 * Builds the header in code, a padded FrameLayout around a centered indeterminate ProgressBar, and
 * scales the bar from the offsets that PtrFrameLayout reports.
 */
package com.obtalin.component.ultraptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * PtrFrameLayout with a default header: a spinner that turns while a refresh runs.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {
    private ProgressBar progressBar;

    public PtrClassicFrameLayout(Context context) {
        this(context, null);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FrameLayout header = new FrameLayout(context);
        // 12dp serves as the padding above and below, and three times it sizes the 36dp bar, which
        // gives a header about 60dp tall.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        header.setPadding(0, pad, 0, pad);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        header.addView(progressBar, new FrameLayout.LayoutParams(pad * 3, pad * 3, Gravity.CENTER));
        setHeaderView(header);
    }

    @Override
    protected void onOffsetChanged(int offset, int headerHeight) {
        // The spinner grows with the pull and turns only while loading.
        float scale = headerHeight == 0 ? 1f : Math.min(1f, offset / (float) headerHeight);
        // The scale is the offset over the header height, capped at 1: a header of 180 and an
        // offset of 90 give 0.5. A header height of 0 gives full size instead of dividing by zero.
        progressBar.setScaleX(scale);
        progressBar.setScaleY(scale);
    }
}
