/*
 * A load-more footer for melody search that adds a feedback entry to the shared footer behaviour.
 * The feedback view is looked up in initFootView. It is hidden while loading, after an error or
 * while waiting for a tap, and shown with a handler that opens the feedback page when the footer
 * is hidden.
 */
package com.obtalin.component;

import android.view.View;

import com.obtalin.R;
import com.obtalin.component.ultraptr.mvc.ILoadViewFactory;
import com.obtalin.template.LoadMoreViewWrapper;

public class MelodySearchMoreView extends LoadMoreViewWrapper {

    public View feedbackView;

    public MelodySearchMoreView() {
    }

    @Override
    public final void showError(Exception e) {
        super.showError(e);
        feedbackView.setVisibility(View.GONE);
    }

    @Override
    public final void showLoading() {
        super.showLoading();
        feedbackView.setVisibility(View.GONE);
    }

    @Override
    public final void showClickToLoad() {
        super.showClickToLoad();
        if (feedbackView != null) {
            feedbackView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void initFootView(ILoadViewFactory.FootViewAdder footViewAdder, View.OnClickListener onClickListener) {
        super.initFootView(footViewAdder, onClickListener);
        // Each show and hide override in this class uses this field, so this lookup must run
        // before them.
        feedbackView = footView.findViewById(R.id.feed_back);
    }

    @Override
    public final void hideFoot() {
        super.hideFoot();
        feedbackView.setVisibility(View.VISIBLE);
        feedbackView.findViewById(R.id.feedback_tv).setOnClickListener(new FeedbackClickListener());
    }

    @Override
    public final int getLayoutId() {
        return R.layout.search_nomore_foot;
    }
}
