/*
 * Shows one family's page: a collapsing app bar over an info pager, three tabs (dynamic feed,
 * contribution rank, achievements) and a join/manage button. initContent binds the views, reads
 * the family id from the launching intent, builds a FamilyPresenter with this activity as its view
 * and prepares the three lists. onStart calls presenter.start each time the screen starts, and
 * releaseData detaches the tab listener and destroys the presenter. The same status codes are used
 * across showLoadingTip, setLoadingState and updateLoadMoreState: 2 means failure, 3 loading and 4
 * empty. requestJoinOrManage, setLoadingState and updateLoadMoreState are public entry points that
 * this class never calls itself.
 */
package com.obtalin.family.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.obtalin.activity.BlackListActivity;
import com.obtalin.adapter.SimplePagerAdapter;
import com.obtalin.component.DrawableCenterTextView;
import com.obtalin.component.LoadMoreView;
import com.obtalin.component.LoadingLayout;
import com.obtalin.component.pulltorefresh.PullToRefreshBase;
import com.obtalin.component.pulltorefresh.PullToRefreshRecyclerView;
import com.obtalin.component.ultraptr.mvc.NetworkUtils;
import com.obtalin.controller.LoginController;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.dialog.BottomOptionsDialog;
import com.obtalin.family.adapter.FamilyDevoteRankAdapter;
import com.obtalin.family.dialog.FamilyContributeDialog;
import com.obtalin.family.model.FamilyInfo;
import com.obtalin.family.presenter.FamilyContact;
import com.obtalin.family.presenter.FamilyPresenter;
import com.obtalin.family.utils.AppBarStateChangeListener;
import com.obtalin.family.views.FamilyDynamicHeaderView;
import com.obtalin.family.views.FamilyInfoView;
import com.obtalin.family.views.TipContentView;
import com.obtalin.manager.ActivityManager;
import com.obtalin.util.TipHelper;
import com.utils.OnRecyclerViewScrollListener;
import com.utils.RecyclerViewHelper;

import java.util.ArrayList;

import app.family.listeners.ReportOptionsListener;
import app.family.listeners.StatusBarInsetsListener;

public class FamilyActivity extends BaseActivity implements View.OnClickListener, FamilyContact.View, TabLayout.OnTabSelectedListener, AppBarStateChangeListener.OnStateChangeListener, BottomOptionsDialog.OnOptionsClickListener, LoadingLayout.OnReLoadCallBack, OnRecyclerViewScrollListener.OnLastItemVisiableListener {
    /**
     * Value of familyId when the intent carries no "family_id" extra.
     */
    public static final int defaultId = 0;
    /**
     * Never assigned in this class; while it is null the blacklist option is left out of the
     * manage menu and is ignored in onOptionClick.
     */
    public FamilyInfo familyInfo;

    /**
     * Created in initContent, and every use is null-checked.
     */
    public FamilyPresenter presenter;

    /**
     * Loaded lazily by updateManageButton on its first call and reused on every later call.
     */
    public Drawable applyDrawable;
    public Drawable manageDrawable;
    public int familyId;

    public View actionTitleView;

    public AppBarLayout appBarLayout;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public Toolbar toolbar;

    public DrawableCenterTextView manageButton;
    public ImageView backgroundImage;
    public LinearLayout menuLayout;

    public FamilyInfoView infoView;
    public FamilyDynamicHeaderView dynamicHeaderView;

    public PullToRefreshRecyclerView dynamicList;
    public PullToRefreshRecyclerView rankList;
    public PullToRefreshRecyclerView achievementList;

    public RecyclerView dynamicRecycler;
    public RecyclerView rankRecycler;
    public RecyclerView achievementRecycler;

    /**
     * Never assigned here, so updateLoadMoreState does nothing until something else sets it.
     */
    public LoadMoreView loadMoreView;

    /**
     * Attached only to dynamicRecycler, so last-item events come only from the feed list.
     */
    public OnRecyclerViewScrollListener scrollListener;
    public FamilyContributeDialog contributeDialog;
    public AlertDialog alertDialog;

    public LoadingLayout rankLoadingLayout;
    public LoadingLayout achievementLoadingLayout;

    public AlertDialog joinDialog;

    /**
     * Role from the last requestJoinOrManage call, kept so that a later "manage" choice in
     * onOptionClick can pass it on to FamilyManageActivity.
     */
    public int manageRole;
    public View moreView;

    /**
     * Puts the id under "family_id", the key initContent reads back.
     */
    public static Intent newIntent(int id, Context context) {
        Intent intent = new Intent(context, FamilyActivity.class);
        intent.putExtra("family_id", id);
        return intent;
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_family);

        appBarLayout = findViewById(R.id.appbar);

        findViewById(R.id.btn_contribution).setOnClickListener(this);

        manageButton = findViewById(R.id.btn_manage);
        manageButton.setOnClickListener(this);

        backgroundImage = findViewById(R.id.img_bg);

        menuLayout = (LinearLayout) findViewById(R.id.ll_menu);

        achievementLoadingLayout = (LoadingLayout) findViewById(R.id.loading_layout_3);
        rankLoadingLayout = (LoadingLayout) findViewById(R.id.loading_view_2);

        dynamicList = (PullToRefreshRecyclerView) findViewById(R.id.list1);
        rankList = (PullToRefreshRecyclerView) findViewById(R.id.list2);
        achievementList = (PullToRefreshRecyclerView) findViewById(R.id.list3);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        actionTitleView = findViewById(R.id.action_title);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        moreView = findViewById(R.id.tv_more);
        moreView.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.vp_container);

        // getIntExtra falls back to defaultId; any exception is logged and familyId stays 0.
        try {
            familyId = getIntent().getIntExtra("family_id", defaultId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Built after familyId is read so that the presenter gets the real id.
        FamilyPresenter presenter = new FamilyPresenter(familyId, this, this);

        this.presenter = presenter;

        setSupportActionBar(toolbar);
        // The toolbar title is hidden; actionTitleView takes its place and is shown or hidden as
        // the app bar collapses.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Reports EXPANDED/COLLAPSED changes to onStateChanged.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener(this));
        // Pull-to-refresh is off on all three lists; the feed grows only through the scroll-based
        // load-more path.
        dynamicList.setMode(PullToRefreshBase.Mode.DISABLED);
        rankList.setMode(PullToRefreshBase.Mode.DISABLED);
        achievementList.setMode(PullToRefreshBase.Mode.DISABLED);


        dynamicRecycler = dynamicList.getRefreshableView();
        rankRecycler = rankList.getRefreshableView();
        achievementRecycler = achievementList.getRefreshableView();

        infoView = new FamilyInfoView(this);

        // The pager holds only the info view; the tabs switch list containers through switchTab
        // instead of paging.
        viewPager.setAdapter(new SimplePagerAdapter(infoView));

        String[] menu = getResources().getStringArray(R.array.family_tab_menu);
        // Guards against a null array so the loop simply adds no tabs.
        int length = null == menu ? 0 : menu.length;
        for (int i = 0; i < length; i++) {
            String item = menu[i];
            TabLayout.Tab tab = tabLayout.newTab().setText(item);
            tabLayout.addTab(tab);
        }
        // Registered after the tabs exist, so the automatic selection of the first tab does not
        // reach switchTab; the explicit switchTab(0) at the end sets up the first tab instead.
        tabLayout.addOnTabSelectedListener(this);

        RecyclerViewHelper.initVerticalList(dynamicRecycler);
        RecyclerViewHelper.initVerticalList(rankRecycler);

        RecyclerViewHelper.initGridList(achievementRecycler);

        scrollListener = new OnRecyclerViewScrollListener(this);
        dynamicRecycler.addOnScrollListener(scrollListener);

        rankRecycler.setAdapter(new FamilyDevoteRankAdapter(this));
        // -1 falls into the default branch, so the button shows the join text and icon until a
        // role is known.
        updateManageButton(-1);

        ((TipContentView) rankLoadingLayout.getEmptyView()).showMessage("\t\t\t\t" + getString(R.string.family_no_contribution_rank));

        ((TipContentView) rankLoadingLayout.getFailureView()).showMessageWithClick(getString(R.string.loaded_failed_click_to_retry));
        ((TipContentView) rankLoadingLayout.getFailureView()).setOnTipViewHandler(new TipContentView.OnTipViewHandler() {
            // Retries only when a network is available; offline, it shows a toast and returns
            // without calling the presenter.
            @Override
            public void onTipButtonClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(v.getContext())) {
                    TipHelper.showStringRes(R.string.net_error, Toast.LENGTH_SHORT);
                    return;
                }

                FamilyPresenter presenter = FamilyActivity.this.presenter;
                if (presenter != null) {
                    presenter.loadFamilyContributeList();
                }

            }
        });

        // The rank list starts out showing its content; the first load happens when tab 1 is first
        // selected.
        rankLoadingLayout.showTargetView();

        // Status 4 sets the empty message; status 2 with a null message makes the failure view use
        // its default showLoadFailed text.
        showLoadingTip(achievementLoadingLayout, 4, "\t\t\t\t" + getString(R.string.achievement_empty));
        showLoadingTip(achievementLoadingLayout, 2, null);

        // The achievements tab always starts in its empty state; nothing in this class loads it.
        achievementLoadingLayout.showEmptyView();

        // Shows the feed container for the initially selected first tab.
        switchTab(0);
    }

    /**
     * Sets only the tip text, not which view is visible. Status 4 sets the empty view's message;
     * status 2 uses a clickable message when msg is non-empty and the default failed text
     * otherwise; any other status is ignored.
     */
    public static void showLoadingTip(LoadingLayout loadingLayout, int status, String msg) {
        if (status == 4) {
            ((TipContentView) loadingLayout.getEmptyView()).showMessage(msg);
        } else if (status == 2) {
            TipContentView failedView = ((TipContentView) loadingLayout.getFailureView());
            if (!TextUtils.isEmpty(msg)) {
                failedView.showMessageWithClick(msg);
            } else {
                failedView.showLoadFailed();
            }
        }
    }

    @Override
    public void releaseData() {
        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(this);
        }

        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public void onClick(View view) {
        // Manage and contribution go through the login check first; when showLoginDialogIfNeeded
        // returns true the click is dropped.
        int id = view.getId();
        if (id == R.id.btn_manage) {
            if (LoginController.getInstance().showLoginDialogIfNeeded()) {
                return;
            } else {
                if (presenter != null) {
                    presenter.requestManage();
                }
            }
        } else if (id == R.id.btn_contribution) {
            if (LoginController.getInstance().showLoginDialogIfNeeded()) {
                return;
            } else {
                if (null != presenter) {
                    presenter.requestContribution();
                }
            }
        } else if (id == R.id.tv_more) {
            // The "more" menu uses ReportOptionsListener, not this activity's onOptionClick.
            BottomOptionsDialog.newStringInstance(getResources().getStringArray(R.array.family_menu), new ReportOptionsListener(this))
                    .show(getSupportFragmentManager(), "FamilyMenuOptionDialog");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        switchTab(tab.getPosition());
    }

    @Override
    public void onReLoad() {

    }

    @Override
    public void applyActionBarInsets() {
        if (null != appBarLayout) {
            ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, new StatusBarInsetsListener(this));
        }
    }

    /**
     * Positions 0 to 2 each show one of the three containers and hide the other two; any other
     * position leaves visibility unchanged. The rank list loads once: on the first selection of
     * tab 1 pendingRefresh is false, so it is set to true and the load starts; when tab 1 is
     * picked again later the flag is still true and nothing reloads, unless the presenter clears
     * it.
     */
    public void switchTab(int position) {
        if (position == 0) {
            dynamicList.setVisibility(View.VISIBLE);
            rankLoadingLayout.setVisibility(View.GONE);
            achievementLoadingLayout.setVisibility(View.GONE);
        } else if (position == 1) {
            dynamicList.setVisibility(View.GONE);
            rankLoadingLayout.setVisibility(View.VISIBLE);
            achievementLoadingLayout.setVisibility(View.GONE);
        } else if (position == 2) {
            dynamicList.setVisibility(View.GONE);
            rankLoadingLayout.setVisibility(View.GONE);
            achievementLoadingLayout.setVisibility(View.VISIBLE);
        }

        if (null != presenter && position == 1 && !presenter.isPendingRefresh()) {
            presenter.setPendingRefresh(true);
            presenter.loadFamilyContributeList();
        }
    }

    @Override
    public void onStateChanged(AppBarLayout appBarLayout, AppBarStateChangeListener.State state) {
        updateTitleVisibility(state);
    }

    /**
     * INVISIBLE keeps the title's space in the toolbar; any other state leaves its visibility as
     * it was.
     */
    public void updateTitleVisibility(AppBarStateChangeListener.State state) {
        if (state == AppBarStateChangeListener.State.EXPANDED) {
            //展开状态
            actionTitleView.setVisibility(View.INVISIBLE);
        } else if (state == AppBarStateChangeListener.State.COLLAPSED) {
            //折叠状态
            actionTitleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Roles 1 and 2 get an options menu, and any other role opens FamilyManageActivity directly.
     * Each option is a string resource id, which comes back as data in onOptionClick. Example:
     * joinType 1, role 2 and familyInfo set give four options: check join requests, manage, edit
     * and blacklist.
     */
    public void requestJoinOrManage(int joinType, int state) {
        manageRole = state;
        if (state == 1 || state == 2) {
            final ArrayList<Object> options = new ArrayList<>();
            if (joinType == 1) {
                options.add(R.string.family_menu_check_join_request);
            }

            options.add(R.string.family_menu_manage);
            options.add(R.string.family_menu_edit);
            if (null != familyInfo) {
                options.add(R.string.family_menu_back_list);
            }

            BottomOptionsDialog optionsDialog = BottomOptionsDialog.newIntInstance(options, this);
            optionsDialog.show(getSupportFragmentManager(), "ManageOptionDialog");
        } else {
            ActivityManager.startCurrentActivity(FamilyManageActivity.newIntent(this, familyId, state));
        }
    }

    /**
     * Roles 1 and 2 show the manage icon and "manage", role 0 shows the manage icon and "member",
     * and anything else shows the apply icon and "join". Bounds are set at load time because
     * setCompoundDrawables draws a drawable at the bounds it already has.
     */
    public void updateManageButton(int state) {
        if (null == applyDrawable) {
            applyDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ico_family_add_apply, null);
            applyDrawable.setBounds(0, 0, applyDrawable.getIntrinsicWidth(), applyDrawable.getIntrinsicHeight());
        }

        if (null == manageDrawable) {
            manageDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ico_family_manage, null);
            manageDrawable.setBounds(0, 0, manageDrawable.getIntrinsicWidth(), manageDrawable.getIntrinsicHeight());
        }

        Drawable drawable;
        int text;
        if (state == 1 || state == 2) {
            drawable = manageDrawable;
            text = R.string.manage;
        } else if (state == 0) {
            drawable = manageDrawable;
            text = R.string.member;
        } else {
            drawable = applyDrawable;
            text = R.string.join;
        }


        if (drawable != null) {
            manageButton.setCompoundDrawables(drawable, null, null, null);
        }

        manageButton.setText(getString(text));
    }

    @Override
    public void onOptionClick(int position, int data, String name) {
        if (data == R.string.family_menu_check_join_request) {
            ActivityManager.startCurrentActivity(FamilyApplyActivity.newIntent(0, familyId, this));
        } else if (data == R.string.family_menu_manage) {
            ActivityManager.startCurrentActivity(FamilyManageActivity.newIntent(this, familyId, manageRole));
        } else if (data == R.string.family_menu_edit) {
            ActivityManager.startCurrentActivity(FamilyCreateActivity.createIntent(this, 1, familyId));
        } else if (data == R.string.family_menu_back_list && null != familyInfo) {
            Intent intent = new Intent();
            intent.putExtra("ROOM_ID", familyInfo.roomId);
            intent.setClass(this, BlackListActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Acts only on the rank tab's layout: 3 shows loading, 2 failure, 4 empty and any other value
     * the list itself.
     */
    public void setLoadingState(int status) {
        LoadingLayout loadingLayout = rankLoadingLayout;
        if (status == 3) {
            loadingLayout.showLoadingView();
        } else if (status == 2) {
            loadingLayout.showFailureView();
        } else if (status == 4) {
            loadingLayout.showEmptyView();
        } else {
            //targetView
            loadingLayout.showTargetView();
        }
    }

    /**
     * Status 3 also puts the scroll listener into its loading state, and the default branch resets
     * it; statuses 4 and 2 change only the footer view.
     */
    public void updateLoadMoreState(int status) {
        if (null != loadMoreView) {
            if (status == 4) {
                loadMoreView.showNoMore();
            } else if (status == 3) {
                loadMoreView.showLoading();
                scrollListener.setLoading(true);
            } else if (status == 2) {
                loadMoreView.showFailed();
            } else {
                loadMoreView.showClickToLoad();
                scrollListener.resetState();
            }
        }
    }

    @Override
    public void onLastItemVisible(RecyclerView recyclerView) {
        if (recyclerView == dynamicRecycler) {
            if (null != presenter) {
                presenter.loadMoreFamilyDynamicList();
            }
        }
    }
}
