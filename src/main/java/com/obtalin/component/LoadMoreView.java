/*
 * Footer for a paged list that shows one of four states: tap to load more, loading, no more items,
 * or load failed. Each show method sets the label from a string resource and shows the progress
 * bar only while loading. It enables the view only in the states where a tap should start a load.
 * New instances start in the tap-to-load state.
 */
package com.obtalin.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtalin.R;

public class LoadMoreView extends LinearLayout {
    public TextView textView;
    public ProgressBar progressBar;

    public LoadMoreView(Context context) {
        super(context);
        initViews();
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public final void initViews() {
        // Inflates into this view itself, so the lookups below find the text and progress views
        // that this layout defines.
        inflate(getContext(), R.layout.simple_nomore_foot, this);
        textView = findViewById(R.id.text);
        progressBar = findViewById(R.id.progress);
        showClickToLoad();
    }

    public final void showNoMore() {
        progressBar.setVisibility(View.GONE);
        textView.setText(getContext().getString(R.string.loaded_over));
        setEnabled(false);
    }

    public final void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        textView.setText(getContext().getString(R.string.loading_more));
        setEnabled(false);
    }

    public final void showClickToLoad() {
        textView.setText(getContext().getString(R.string.click_load_more));
        progressBar.setVisibility(View.GONE);
        setEnabled(true);
    }

    public final void showFailed() {
        progressBar.setVisibility(View.GONE);
        textView.setText(getContext().getString(R.string.loaded_failed_click_to_retry));
        setEnabled(true);
    }
}
