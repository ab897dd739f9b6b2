/*
 * Drives the footer row of a paged list through its states: hidden, click to load more, loading,
 * and failed with tap to retry. initFootView must run first, because it adds the footer from
 * getLayoutId, finds the text and progress views, and stores the click listener that the other
 * methods reuse. Each show method first makes the whole footer visible. It then sets the label,
 * whether the label is tappable and whether the spinner shows.
 */
package com.obtalin.template;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtalin.AppApplication;
import com.obtalin.R;
import com.obtalin.component.ultraptr.mvc.ILoadViewFactory;

public class LoadMoreViewWrapper implements ILoadViewFactory.ILoadMoreView {

    /**
     * Subclasses may return another footer layout, but it must still contain views with the ids
     * text and progress.
     */
    public int getLayoutId() {
        return R.layout.simple_nomore_foot;
    }

    public TextView textView;
    public ProgressBar progressBar;
    public Context context;
    public View.OnClickListener clickListener;
    public View footView;

    public LoadMoreViewWrapper() {
    }

    public LoadMoreViewWrapper(int i) {
    }

    @Override
    public void initFootView(ILoadViewFactory.FootViewAdder adder, View.OnClickListener clickListener) {
        View foot = adder.addFootView(getLayoutId());
        TextView textView = (TextView) foot.findViewById(R.id.text);
        ProgressBar progressBar = (ProgressBar) foot.findViewById(R.id.progress);
        this.footView = foot;
        this.textView = textView;
        this.progressBar = progressBar;
        this.context = AppApplication.getAvalibleContext();
        this.clickListener = clickListener;
        // Prepares the click-to-load state and then hides the footer itself, so the list starts
        // with no footer until a show method calls ensureFootVisible.
        showClickToLoad();
        footView.setVisibility(View.GONE);
    }

    @Override
    public void hideFoot() {
        // Hides the label and spinner and drops the tap listener, but leaves footView's own
        // visibility unchanged.
        textView.setVisibility(View.GONE);
        textView.setOnClickListener(null);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        ensureFootVisible();
        this.textView.setText(this.context.getString(R.string.loading_more));
        // Taps are ignored while loading, so the footer cannot start a second request.
        this.textView.setOnClickListener(null);
        this.textView.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showClickToLoad() {
        ensureFootVisible();
        this.textView.setText(this.context.getString(R.string.click_load_more));
        this.textView.setOnClickListener(this.clickListener);
        this.textView.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
    }

    public final void ensureFootVisible() {
        if(footView.getVisibility() != View.VISIBLE) {
            footView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showError(Exception e) {
        ensureFootVisible();
        this.textView.setText(this.context.getString(R.string.loaded_failed_click_to_retry));
        this.textView.setOnClickListener(this.clickListener);
        this.textView.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
    }
}
