/*
 * A base screen for lists: subclasses supply a content view, loadData and onRetry, and switch
 * between a loading indicator, a tip view for empty or failed results, and their own content
 * through the show methods. initContent builds the frame, puts a custom action bar at the top,
 * shows the loading state and then calls loadData. Tapping the tip's button calls onRetry.
 */
package com.obtalin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtalin.R;
import com.obtalin.family.views.TipContentView;

public abstract class LoadingListActivity extends BaseActivity implements TipContentView.OnTipViewHandler {

    public LinearLayout contentLayout;
    public TipContentView tipView;
    public View loadingView;
    public View customView;
    public FrameLayout container;

    /**
     * Each show method leaves exactly one of loadingView, tipView and customView visible;
     * customView is null when createContainerView returned null, hence the checks.
     */
    public final void showLoading() {
        if (customView != null) {
            customView.setVisibility(View.GONE);
        }
        loadingView.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.GONE);
    }

    public final void showErrorTip() {
        if (customView != null) {
            customView.setVisibility(View.GONE);
        }
        tipView.showLoadFailed();
        tipView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    public final void showEmptyTip() {
        if (customView != null) {
            customView.setVisibility(View.GONE);
        }
        tipView.showMessage(getEmptyText());
        tipView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    public final void showCustomContent() {
        if (customView != null) {
            customView.setVisibility(View.VISIBLE);
        }
        tipView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    public abstract View createContainerView();

    /**
     * Subclasses can override this to change the message shown by showEmptyTip.
     */
    public String getEmptyText() {
        return getString(R.string.no_any_more);
    }

    public String getActionBarTitle() {
        return null;
    }

    public abstract void loadData();

    public abstract void onRetry();

    public View createActionBar() {
        View actionBarView = getLayoutInflater().inflate(R.layout.custom_actionbar, null);
        TextView titleView = (TextView) actionBarView.findViewById(R.id.action_title);
        titleView.setText(getActionBarTitle());
        return actionBarView;
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.act_loading_list);
        container = (FrameLayout) findViewById(R.id.fl_container);
        customView = createContainerView();
        if (customView != null) {
            container.addView(customView);
        }
        loadingView = findViewById(R.id.loading);
        tipView = (TipContentView) findViewById(R.id.tipView);
        tipView.setOnTipViewHandler(this);
        contentLayout = (LinearLayout) findViewById(R.id.ll_base);
        View actionBarView = createActionBar();
        // Index 0 places the action bar above everything else inside ll_base.
        contentLayout.addView(actionBarView, 0);
        // All views exist before loadData runs, so a subclass may call any show method from it.
        showLoading();
        loadData();
    }

    @Override
    public final void onTipButtonClick(View tip) {
        onRetry();
    }

}
