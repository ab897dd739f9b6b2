/*
 * Shared search screen: a subclass supplies doSearch and may override the hint, icon, refresh and
 * retry hooks. initContent builds the views and stores them in fields the handlers use, so it has
 * to run before any of them. A search starts from the keyboard search action or the go button;
 * both reject empty text with a toast, hide the keyboard, then call doSearch. A pull-up at the
 * list end calls onRefreshData, and a tap on the failure view's tip calls retryLoad.
 */
package com.obtalin.family.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.obtalin.component.LoadingLayout;
import com.obtalin.component.pulltorefresh.PullToRefreshBase;
import com.obtalin.component.pulltorefresh.PullToRefreshRecyclerView;
import com.obtalin.family.views.TipContentView;
import com.obtalin.util.TipHelper;
import com.obtalin.util.Util;
import com.utils.RecyclerViewHelper;

/**
 * 搜索基类
 */
public abstract class BaseSearchActivity extends BaseActivity
        implements View.OnClickListener, TextWatcher, TipContentView.OnTipViewHandler,
        PullToRefreshBase.OnRefreshListener2<RecyclerView> {

    public static final int DEFAULT_ID = 0;


    /**
     * These view fields are assigned in initContent and stay null until it runs.
     */
    public PullToRefreshRecyclerView refreshView;
    public RecyclerView recyclerView;
    public View clearAllButton;
    public EditText searchEdit;
    public LoadingLayout loadingLayout;

    /**
     * Final, so a subclass changes retry behavior by overriding retryLoad instead.
     */
    public final void onRetry() {
        retryLoad();
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        // The layout has to be set first, or the findViewById calls below find nothing.
        setContentView(R.layout.act_base_search);
        refreshView = (PullToRefreshRecyclerView) findViewById(R.id.mRefreshView);
        // Only pull-from-end is enabled, so the pull-up path, routed to onRefreshData, is the
        // refresh gesture in use.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshView.setOnRefreshListener(this);
        recyclerView = refreshView.getRefreshableView();

        clearAllButton = findViewById(R.id.search_del_all);
        clearAllButton.setOnClickListener(this);
        // Hidden at first; onTextChanged shows it once the field holds text.
        clearAllButton.setVisibility(View.GONE);

        searchEdit = (EditText) findViewById(R.id.search_content_et);
        // This activity as the watcher is what drives the clear button's visibility.
        searchEdit.addTextChangedListener(this);
        searchEdit.setHint(getSearchHint());

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search IME action is handled; false for any other action leaves it to
                // the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String words = searchEdit.getText().toString();
                    if (TextUtils.isEmpty(words)) {
                        TipHelper.showStringRes(R.string.search_words_not_null, Toast.LENGTH_SHORT);
                    } else {
                        hideKeyboard(searchEdit);
                        doSearch(words);
                    }
                    // True marks the action handled, even when only the toast was shown.
                    return true;
                }
                return false;
            }
        });

        int iconRes = getSearchIconRes();
        // Zero, the default from getSearchIconRes, means no icon; a subclass returns a drawable id
        // to show one at the start of the field.
        if (iconRes > 0) {
            Drawable drawable = getResources().getDrawable(iconRes);
            // setCompoundDrawables uses the drawable's existing bounds, so they are set here to
            // its intrinsic size before it is attached.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            searchEdit.setCompoundDrawables(drawable, null, null, null);
            // A 5 dp gap between icon and text, converted to pixels for this screen.
            searchEdit.setCompoundDrawablePadding(Util.dpToPxContext(this, 5.0F));
        }

        findViewById(R.id.search_go_btn).setOnClickListener(this);

        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        // Start on the content view rather than a loading, empty or failure state, since no search
        // has run yet.
        loadingLayout.showTargetView();
        // The empty and failure views are cast to TipContentView, so the layout must use that type
        // for both, or a ClassCastException follows.
        TipContentView view = (TipContentView) loadingLayout.getEmptyView();
        view.showMessage(getString(R.string.search_no_result));
        view = (TipContentView) loadingLayout.getFailureView();
        view.showMessageWithClick(getString(R.string.net_error_to_retry));
        // Only the failure view gets the handler, so only a tap on its tip reaches
        // onTipButtonClick and from there retryLoad.
        view.setOnTipViewHandler(this);

        findViewById(R.id.actionbar_return).setOnClickListener(this);

        RecyclerViewHelper.setupVerticalList(recyclerView);
    }

    @Override
    public final void onPullUpToRefresh() {
        onRefreshData();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_del_all) {
            clearSearchText();

        } else if (id == R.id.search_go_btn) {
            String words = searchEdit.getText().toString();

            if (TextUtils.isEmpty(words)) {
                // A short toast, as on the keyboard search path.
                TipHelper.showStringRes(R.string.search_words_not_null, Toast.LENGTH_SHORT);
            } else {
                hideKeyboard(searchEdit);
                doSearch(words);
            }

        } else if (id == R.id.actionbar_return) {
            finish();
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        // Any non-empty text shows the clear button: typing "a" makes it visible, and clearing
        // back to empty hides it again. clearSearchText also passes through here, because clearing
        // the Editable fires this callback.
        if (text.length() <= 0) {
            clearAllButton.setVisibility(View.GONE);
        } else {
            clearAllButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {

    }

    @Override
    public void onTipButtonClick(View tipView) {
        retryLoad();
    }

    /**
     * Called only with non-empty text, after the keyboard is hidden, from either the keyboard
     * search action or the go button.
     */
    public abstract void doSearch(String searchWords);

    public int getSearchIconRes() {
        return 0;
    }

    public String getSearchHint() {
        return getString(R.string.search);
    }

    /**
     * Empty by default, so a pull-up does nothing unless a subclass overrides this.
     */
    public void onRefreshData() {
    }

    public void clearSearchText() {
        searchEdit.getText().clear();
    }

    /**
     * Reached from onRetry and from a tap on the failure tip; the base version only switches
     * loadingLayout to its loading view, so any reload has to come from an override.
     */
    public void retryLoad() {
        loadingLayout.showLoadingView();
    }
}
