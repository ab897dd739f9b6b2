/*
 * Provides a user search screen, with entry rows that open music, family and KTV room searches.
 * Typing toggles a clear button, and the keyboard search key or the go button calls performSearch.
 * performSearch stores the keyword in the presenter, resets its page to 0 and requests results;
 * pulling up the list then requests the next page for the same keyword. The presenter is built
 * once in initContent, listens for "user.searchUser" data from SongDataMgr and for EventBus
 * events, and is destroyed in releaseData. Touching the other entry rows restyles the user row
 * until the touch ends.
 */
package com.obtalin.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.http.volley.DataFilter;
import com.obtalin.R;
import com.obtalin.component.LoadingLayout;
import com.obtalin.component.pulltorefresh.PullToRefreshBase;
import com.obtalin.component.pulltorefresh.PullToRefreshRecyclerView;
import com.obtalin.component.ultraptr.mvc.NetworkUtils;
import com.obtalin.controller.FriendSearchContact;
import com.obtalin.controller.LoginController;
import com.obtalin.family.activity.FamilySearchActivity;
import com.obtalin.family.views.TipContentView;
import com.obtalin.ktv.KtvRoomSearchActivity;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.util.AppUtils;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.TipHelper;
import com.obtalin.util.Util;
import com.utils.RecyclerViewHelper;

import de.greenrobot.event.EventBus;

/**
 * Acts as its own click, touch, text and refresh listener, and as the view the presenter reports
 * to.
 */
public class SearchNewActivity extends BaseActivity implements View.OnTouchListener,
        View.OnClickListener, TextWatcher, FriendSearchContact.View, PullToRefreshBase.OnRefreshListener2<RecyclerView> {
    /**
     * Sent as "key_from_type" when opening the music search.
     */
    public static final int DEFAULT_FROM_TYPE = 0;

    public LinearLayout musicSearchLayout;
    public LinearLayout userSearchLayout;
    public LinearLayout kroomSearchLayout;
    public LinearLayout familySearchLayout;
    public View deleteAllButton;
    public View searchGoButton;
    public EditText searchInput;
    public RecyclerView recyclerView;
    /**
     * Holds the keyword and page shared by performSearch, pull-up paging and the failure retry; it
     * is null after releaseData.
     */
    public FriendSearchContact.PresenterImpl presenter;
    public LoadingLayout loadingLayout;
    public PullToRefreshRecyclerView refreshView;

    public final void onResume2() {
        // Do nothing.
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.act_search_new,null);
        setContentView(contentView);
        searchInput = contentView.findViewById(R.id.search_content_et);
        recyclerView = contentView.findViewById(R.id.list);
        familySearchLayout = (LinearLayout) contentView.findViewById(R.id.ll_family_search);
        familySearchLayout.setOnClickListener(this);
        kroomSearchLayout = (LinearLayout) contentView.findViewById(R.id.ll_kroom_search);
        kroomSearchLayout.setOnClickListener(this);
        musicSearchLayout = (LinearLayout) contentView.findViewById(R.id.ll_music_search);
        musicSearchLayout.setOnClickListener(this);
        userSearchLayout = (LinearLayout) contentView.findViewById(R.id.ll_user_search);
        loadingLayout = contentView.findViewById(R.id.loading_layout);
        refreshView = contentView.findViewById(R.id.mRefreshView);
        deleteAllButton = contentView.findViewById(R.id.search_del_all);
        deleteAllButton.setOnClickListener(this);
        searchGoButton = contentView.findViewById(R.id.search_go_btn);
        searchGoButton.setOnClickListener(this);

        // When AppUtils.enabled is set, the music entry row is hidden; its listeners are still
        // attached below.
        if (AppUtils.enabled) {
            musicSearchLayout.setVisibility(View.GONE);
        }
        // Replaces the list found by R.id.list with the pull-to-refresh view's own list, so the
        // list set up below is the one inside refreshView.
        recyclerView = refreshView.getRefreshableView();
        // Only pulling from the end is enabled, which drives onPullUpToRefresh paging;
        // updateListMode can change this later.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshView.setOnRefreshListener(this);
        // Only these three rows get the touch listener; the user row gets neither a click nor a
        // touch listener here.
        musicSearchLayout.setOnTouchListener(this);
        familySearchLayout.setOnTouchListener(this);
        kroomSearchLayout.setOnTouchListener(this);
        findViewById(R.id.actionbar_return).setOnClickListener(this);
        RecyclerViewHelper.setupVerticalList(recyclerView);
        // 开始搜索
        searchInput.setHint(R.string.search_friends_info);
        searchInput.addTextChangedListener(this);
        // 设置搜索的图标样式
        Drawable drawable = getResources().getDrawable(R.drawable.ico_search_new_user_gray);
        // Bounds must be set because setCompoundDrawables, unlike the WithIntrinsicBounds variant,
        // draws with the drawable's own bounds.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        //设置图标在文字的左侧
        searchInput.setCompoundDrawables(drawable, null, null, null);
        searchInput.setCompoundDrawablePadding(Util.dpToPxContext(this, 5.0F));
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; other actions return false and
                // keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
        // 初始化清除内容的点击按钮状态
        deleteAllButton.setVisibility(View.GONE);
        // The guard means a second initContent call keeps the existing presenter and its
        // registrations.
        if (presenter == null) {
            FriendSearchContact.PresenterImpl presenterImpl = new FriendSearchContact.PresenterImpl();
            // The presenter keeps this activity both as its context and as its view; performSearch
            // reads the loading layout back through presenterImpl.activity.
            presenterImpl.context = this;
            presenterImpl.activity = this;
            SongDataMgr mdbHelper = SongDataMgr.getInstance();
            presenterImpl.dataMgr = mdbHelper;
            // The filter limits delivered data to "user.searchUser" replies, which
            // DataResponseListener forwards to the presenter.
            DataFilter dataFilter = new DataFilter("user.searchUser");
            presenterImpl.dataListener = new DataResponseListener(presenterImpl);
            mdbHelper.registerListener(presenterImpl.dataListener, dataFilter);

            // releaseData calls presenter.destroy and drops the reference; no other teardown of
            // these registrations is done in this class.
            EventBus.getDefault().register(presenterImpl);

            presenter = presenterImpl;
        }
        // Hidden until a search starts; its empty view gets the no-result text and its failure
        // view the load-failed state up front.
        loadingLayout.setVisibility(View.GONE);
        TipContentView empty = (TipContentView) loadingLayout.getEmptyView();
        empty.showMessage(getString(R.string.search_friend_no_result));
        TipContentView tip2 = (TipContentView) loadingLayout.getFailureView();
        tip2.showLoadFailed();
        tip2.setOnTipViewHandler(new TipContentView.OnTipViewHandler() {
            @Override
            public void onTipButtonClick(View tipView) {
                // Retry first requires a network connection, then non-empty text in the box.
                if (!NetworkUtils.isNetworkAvailable(tipView.getContext())) {
                    TipHelper.showStringRes(R.string.net_error, Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtils.isEmpty(searchInput.getText().toString())) {
                    TipHelper.showStringRes(R.string.search_words_not_null, Toast.LENGTH_SHORT);
                    return;
                }
                // Retry uses the keyword stored by the last performSearch, not the current text,
                // and restarts at page 0; with no stored keyword nothing is requested.
                if (presenter != null && !TextUtils.isEmpty(presenter.keyword)) {
                    presenter.page = 0;
                    presenter.requestSearch();
                }
            }
        });
    }

    @Override
    public final void onPullUpToRefresh() {
        if (presenter != null) {
            String name = presenter.keyword;
            if (!TextUtils.isEmpty(name)) {
                // Pages count up from the 0 set by performSearch: after one search, the first
                // pull-up asks for page 1 and the next for page 2. Without a stored keyword the
                // pull is ignored.
                presenter.page++;
                presenter.requestSearch();
            }
        }
    }

    @Override
    public final void releaseData() {
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.ll_music_search) {
            // 跳转到音乐搜索界面
            Context context = ActivityManager.getInstance().getTopActivity();
            Intent intent;
            intent = new Intent(context, MelodySearch.class);
            intent.putExtra("key_from_type", DEFAULT_FROM_TYPE);
            context.startActivity(intent);

        } else if (i == R.id.ll_family_search) {
            ActivityManager.startActivityOfClass(FamilySearchActivity.class);
        } else if (i == R.id.ll_kroom_search) {
            // 跳转到Ktv房间搜索
            if (LoginController.getInstance().showLoginDialogIfNeeded()) {
                return;
            }
            ActivityManager.startActivityOfClass(KtvRoomSearchActivity.class);
        } else if (i == R.id.actionbar_return) {
            finish();
        } else if (i == R.id.search_del_all) {
            // 清除编辑框中的所有内容
            Editable text = searchInput.getText();
            // Clearing the text fires onTextChanged with empty text, which hides the clear button
            // and the loading layout.
            text.clear();
        } else if (i == R.id.search_go_btn) {
            performSearch();
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        // Empty text hides the results area and the clear button; non-empty text only shows the
        // clear button and does not start a search.
        if (s.length() <= 0) {
            loadingLayout.setVisibility(View.GONE);
            deleteAllButton.setVisibility(View.GONE);
        } else {
            // 输入内容后就显示出来清除的按钮
            deleteAllButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Down applies the pressed style; up or cancel applies the other, so an aborted touch does
        // not leave the pressed style.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                updateSearchButtonState(true);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                updateSearchButtonState(false);
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the row's click listener still fires.
        return false;
    }

    /**
     * 更新search user lable button的状态
     */
    public final void updateSearchButtonState(boolean pressState) {
        // Assumes the first child of the user row is a TextView.
        TextView textView = (TextView) userSearchLayout.getChildAt(0);
        int idDrawable = R.drawable.ico_search_new_user_gray;
        int idBg = R.drawable.search_new_nor_bg;
        // Pressed: gray text #848484, gray icon and the search_new_nor_bg background. Released:
        // white text, white icon and the search_new_press_bg background.
        if (pressState) {
            textView.setTextColor(Color.parseColor("#848484"));
        } else {
            textView.setTextColor(Color.WHITE);
            idDrawable = R.drawable.ico_search_new_user_white;
            idBg = R.drawable.search_new_press_bg;
        }
        // 设置图标样式
        Drawable drawable = getResources().getDrawable(idDrawable);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        //设置图标在文字的左侧
        textView.setCompoundDrawables(drawable, null, null, null);

        userSearchLayout.setBackgroundResource(idBg);
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Do nothing.
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // Do nothing.
    }

    /**
     * 更新列表Mode
     */
    public final void updateListMode(PullToRefreshBase.Mode mode) {
        refreshView.setMode(mode);
    }

    /**
     * Shows the loading layout in its target view state, unlike performSearch, which shows its
     * loading view.
     */
    public final void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.showTargetView();
    }

    /**
     * 执行搜索
     */
    public final void performSearch() {
        String searchTask = searchInput.getText().toString();
        // Empty text only shows a tip; the presenter's keyword and page are left as they were.
        if (TextUtils.isEmpty(searchTask)) {
            TipHelper.showStringRes(R.string.search_words_not_null, Toast.LENGTH_SHORT);
        } else {
            // With no presenter, as after releaseData, nothing is requested and the keyboard stays
            // open.
            if (presenter != null) {
                if (!TextUtils.isEmpty(searchTask)) {
                    presenter.keyword = searchTask;
                    presenter.page = 0;
                    presenter.requestSearch();
                    // presenter.activity is this activity, so this switches its own loading layout
                    // to the loading view.
                    SearchNewActivity searchView = presenter.activity;
                    searchView.loadingLayout.setVisibility(View.VISIBLE);
                    searchView.loadingLayout.showLoadingView();
                }
                hideKeyboard(searchInput);
            }
        }
    }
}
