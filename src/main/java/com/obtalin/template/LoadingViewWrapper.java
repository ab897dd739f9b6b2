/*
 * Swaps a list screen's content view with full-area loading, error and empty views through a
 * VaryViewHelper. bindView must be called first, because every show method relies on what it
 * stores: the application context, the retry listener, the content view and the chosen layouts.
 * Each show method inflates a fresh state layout, fills its textView1 label and optional button1,
 * and hands it to the helper to display. showContent switches back to the bound view.
 */
package com.obtalin.template;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obtalin.R;
import com.obtalin.component.ultraptr.mvc.ILoadViewFactory;
import com.obtalin.component.ultraptr.mvc.VaryViewHelper;

/**
 *      loading 状态
 */

public class LoadingViewWrapper implements ILoadViewFactory.ILoadView {

    public VaryViewHelper varyViewHelper;
    public View.OnClickListener retryListener;
    public Context context;
    public int emptyLayoutId;
    public int loadingLayoutId;
    public int errorLayoutId;
    public String emptyText;
    public int paddingTop;
    public int paddingBottom;
    public int paddingLeft;

    public LoadingViewWrapper() {
    }

    /**
     * Setting the layout-id fields directly has no lasting effect, because this method overwrites
     * them from paddingTop, paddingLeft and paddingBottom.
     */
    public final void bindView(View view, View.OnClickListener retryListener) {
        this.context = view.getContext().getApplicationContext();
        this.retryListener = retryListener;
        this.varyViewHelper = new VaryViewHelper();
        this.varyViewHelper.contentView = view;
        // A list screen's "paddings" are the layouts of its state views (0: the built-in ones).
        this.loadingLayoutId = paddingTop;
        this.emptyLayoutId = paddingLeft;
        this.errorLayoutId = paddingBottom;
    }

    public final void showLoading() {
        VaryViewHelper helper = varyViewHelper;
        // A layout id of 0 selects the built-in loading layout, and any custom layout must contain
        // a TextView with id textView1.
        View view = helper.inflate(loadingLayoutId == 0 ? R.layout.cube_ptr_load_ing : loadingLayoutId);
        TextView textView = (TextView) view.findViewById(R.id.textView1);
        textView.setText(context.getString(R.string.loading));
        helper.showLayout(view);
    }

    public final void showContent() {
        varyViewHelper.showLayout(this.varyViewHelper.contentView);
    }

    public final void showError() {
        VaryViewHelper helper = varyViewHelper;
        View view = helper.inflate(errorLayoutId == 0 ? R.layout.cube_ptr_load_error : errorLayoutId);
        TextView textView = (TextView)view.findViewById(R.id.textView1);
        textView.setText(context.getString(R.string.load_failed));
        Button button = (Button)view.findViewById(R.id.button1);
        // button1 is optional, so error layouts without a retry button are still shown.
        if (button != null) {
            button.setText(context.getString(R.string.retry));
            button.setOnClickListener(this.retryListener);
        }
        helper.showLayout(view);
    }

    @Override
    public void showEmptyView() {
        String emptyText = this.emptyText;
        VaryViewHelper helper = varyViewHelper;
        View view = helper.inflate(emptyLayoutId == 0 ? R.layout.cube_ptr_load_empty : emptyLayoutId);
        TextView textView = (TextView) view.findViewById(R.id.textView1);
        Button button = (Button) view.findViewById(R.id.button1);
        // When bindCustomViews returns true, the subclass has filled the label and button itself
        // and the defaults below are skipped.
        if (!bindCustomViews(textView, button)) {
            // A null or empty emptyText falls back to the generic no-data string.
            if (!TextUtils.isEmpty(emptyText)) {
                textView.setText(emptyText);
            } else {
                textView.setText(context.getString(R.string.data_is_empty));
            }
            if (button != null) {
                button.setText(context.getString(R.string.retry));
                button.setOnClickListener(this.retryListener);
            }
        }
        helper.showLayout(view);
    }

    /**
     * Hook for subclasses; the default false keeps the standard empty text and retry button.
     */
    public boolean bindCustomViews(TextView textView, Button button) {
        return false;
    }

    public final void showLoadFailedToast() {
        // Relies on the context stored by bindView.
        Toast.makeText(context, context.getString(R.string.load_failed), Toast.LENGTH_SHORT).show();
    }

    public LoadingViewWrapper(int i) {
    }
}
