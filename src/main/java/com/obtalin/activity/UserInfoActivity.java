/*
 * Shows one user's homepage: a header pager with a profile page and a check-in page, gift, family
 * and medal sections, and three tabs for works, a family view and honors. setupListView builds a
 * UserInfoController, gives it every view and listener, binds any cached user info, and starts the
 * user info and blacklist requests; the controller then fills views as replies and events arrive.
 * Two radio groups, one in the scroll content and a sticky copy under the title, are kept in step
 * by onCheckedChanged, which also chooses which panel is shown. The base class pages the works
 * list through loadData, onDataLoaded and onError, and releaseData undoes the registrations made
 * in setupListView.
 */
package com.obtalin.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.nineoldandroids.view.ViewHelper;
import com.obtalin.R;
import com.obtalin.adapter.MedalAdapter;
import com.obtalin.adapter.UserInfoAdapter;
import com.obtalin.adapter.UserTitleAdapter;
import com.obtalin.component.AlphaScrollView;
import com.obtalin.component.AvatarPlusView;
import com.obtalin.component.CircleIndicator;
import com.obtalin.component.LoadingLayout;
import com.obtalin.component.pulltorefresh.PullToRefreshBase;
import com.obtalin.component.ultraptr.mvc.NetworkUtils;
import com.obtalin.controller.FamilyMemberSetListener;
import com.obtalin.controller.PopularityTitleClickListener;
import com.obtalin.controller.TipButtonClickListener;
import com.obtalin.controller.TitleLinkClickListener;
import com.obtalin.controller.UserInfoController;
import com.obtalin.controller.UserInfoUpdateHandler;
import com.obtalin.controller.WealthTitleClickListener;
import com.obtalin.event.ClientEvent;
import com.obtalin.family.utils.LifeCycleResponseListener;
import com.obtalin.family.views.FamilyDynamicHeaderView;
import com.obtalin.family.views.TipContentView;
import com.obtalin.im.utils.IMFriendsManager;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.SongSummary;
import com.obtalin.model.UserInfo;
import com.obtalin.model.WorkInfo;
import com.obtalin.model.gson.GiftInfo;
import com.obtalin.util.AppUtils;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.GiftCardCell;
import com.obtalin.util.GridItemDecoration;
import com.obtalin.util.TipHelper;
import com.obtalin.util.Util;
import com.utils.DataCacheContact;
import com.utils.FinityItemLayout;
import com.utils.ImageCell;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Individual homepage
 */
public class UserInfoActivity extends BaseWorkInfoActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, LoadingLayout.OnReLoadCallBack {

    /**
     * User whose page is shown. It is 0 when restored from a bundle without the key, and -1 when
     * the intent has no "uid" extra.
     */
    public int uid;
    public String userName;

    /**
     * Tab group inside the scrolling content; radioGroup2 is the copy in the sticky bar, and
     * tabBorder and tabBorder2 are the moving underline under each group.
     */
    public RadioGroup radioGroup1;
    public ImageView tabBorder;
    public RadioGroup radioGroup2;
    public ImageView tabBorder2;

    public AlphaScrollView scrollView;
    public View titleLayout;
    /**
     * Sticky tab bar that is shown only while the scroll view reports the inline tab bar as
     * entered, through the listener set in setupListView.
     */
    public View tabLayout2;
    public LoadingLayout loadingLayout;
    /**
     * Looked up by the same id as the controller's family loading layout, so both names refer to
     * one view, which is shown for the second tab.
     */
    public LoadingLayout loadingLayout2;
    public View honorBox;

    /**
     * Assigned only at the end of setupListView, so a non-null value means every controller field
     * set there is in place.
     */
    public UserInfoController controller;
    /**
     * Index of the visible tab (0 works, 1 family layout, 2 honors). It starts at 0, which matches
     * the works panel shown at first.
     */
    public int currentTab;

    /**
     * Set once the base reports no more pages, so going back to the works tab does not turn
     * pull-to-load on again.
     */
    public boolean refreshDisabled = false;

    public static final int DEFAULT_TAB_INDEX;

    static {
        DEFAULT_TAB_INDEX = 0;
    }

    @Override
    public final void initParams() {
        setContentView(R.layout.acticity_user_info);
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        // The keys read here are the ones written by saveState. They are read before the base
        // setup runs, since setupListView and getUid use uid.
        if (savedInstanceState != null) {
            uid = savedInstanceState.getInt("uid", 0);
            userName = savedInstanceState.getString("name");
        } else {
            uid = getIntent().getIntExtra("uid", -1);
            userName = getIntent().getStringExtra("name");
        }
        super.initContent(savedInstanceState);
    }

    @Override
    public final void setupListView() {
        recyclerView = (RecyclerView) findViewById(R.id.rcv_production);
        // Three columns; WorkSpanSizeLookup can give a row to a single wide item.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        radioGroup1 = (RadioGroup) findViewById(R.id.rg1);
        radioGroup2 = (RadioGroup) findViewById(R.id.rg2);
        tabBorder = (ImageView) findViewById(R.id.iv_tab_border);
        tabBorder2 = (ImageView) findViewById(R.id.iv_tab_border2);
        // When this flag is on, the first tab of both groups and the underlines are hidden;
        // initContent later checks the second tab so a visible tab is selected.
        if (AppUtils.enabled) {
            tabBorder.setVisibility(View.GONE);
            tabBorder2.setVisibility(View.GONE);
            radioGroup1.getChildAt(0).setVisibility(View.GONE);
            radioGroup2.getChildAt(0).setVisibility(View.GONE);
        }
        radioGroup1.setOnCheckedChangeListener(this);
        radioGroup2.setOnCheckedChangeListener(this);

        scrollView = (AlphaScrollView) pullToRefresh.getRefreshableView();
        scrollView.setOnTitleAlphaListener(titleAlphaListener);
        titleLayout = findViewById(R.id.user_info_title_layout);
        int colorRed = getResources().getColor(R.color.defined_red);
        ColorDrawable dr = new ColorDrawable(colorRed);
        titleLayout.setBackground(dr);
        // The red title bar starts fully transparent; titleAlphaListener raises its alpha as the
        // content scrolls.
        titleLayout.getBackground().setAlpha(0);
        scrollView.setEffectView(findViewById(R.id.user_info_content_viewpager));

        UserInfoController controller = new UserInfoController();
        controller.noProduction = false;
        // The update handler is kept in a local so it can be added to UserInfoManager after the
        // manager is known, and removed again in releaseData.
        UserInfoUpdateHandler updateHandler = controller.userInfoUpdateListener = new UserInfoUpdateHandler(controller);
        controller.lastLoadFlag = 0;
        // Lets the first onReLoad start a family load; onReLoad clears this flag so the load is
        // not started twice.
        controller.familyJoinPending = true;
        controller.activity = this;
        RequestManager requestManager = Glide.with(this);
        FamilyMemberSetListener memberSetListener = new FamilyMemberSetListener();
        ImageCell memberCell = new ImageCell<>(0);
        memberCell.requestManager = requestManager;
        memberCell.imageLoader = memberSetListener;
        controller.familyMemberCell = memberCell;
        // Friend record looked up by uid from the IM friend list.
        controller.imFriend = IMFriendsManager.getInstance().getFriend(uid);
        controller.familyJoinListener = new LifeCycleResponseListener(controller, controller);
        GiftCardCell giftCardCell = new GiftCardCell();
        giftCardCell.activity = this;
        controller.giftCell = giftCardCell;
        findViewById(R.id.tv_gift_more).setOnClickListener(controller);
        findViewById(R.id.btn_goto_hagent).setOnClickListener(controller);
        findViewById(R.id.hagent_agent_bg).setOnClickListener(controller);
        findViewById(R.id.hagent_singer_bg).setOnClickListener(controller);
        controller.badgeImage = (ImageView) findViewById(R.id.hagent_agent_level);
        controller.extraInfoText = (TextView) findViewById(R.id.hagent_singer_price);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        String fansTitle = getResources().getString(R.string.family_gift_rank_fans);
        String attentionTitle = getResources().getString(R.string.family_gift_rank_attention);
        controller.popularityRow = (LinearLayout) findViewById(R.id.ll_menu1);
        controller.popularityRow.setOnClickListener(new PopularityTitleClickListener(controller, fansTitle, attentionTitle));
        controller.wealthDivider = findViewById(R.id.v_family_divider);
        controller.wealthRow = (LinearLayout) findViewById(R.id.ll_menu2);
        controller.wealthRow.setOnClickListener(new WealthTitleClickListener(controller, attentionTitle));
        LoadingLayout familyLoadingLayout = (LoadingLayout) findViewById(R.id.loading_layout2);
        controller.loadingLayout = familyLoadingLayout;
        ((TipContentView) familyLoadingLayout.getEmptyView().findViewById(R.id.tip_view))
                .showMessage("\t\t\t\t" + getResources().getString(R.string.family_not_join));
        TipContentView familyFailedView = (TipContentView) familyLoadingLayout.getFailureView().findViewById(R.id.tip_view);
        familyFailedView.setOnTipViewHandler(new TipButtonClickListener(controller));
        familyFailedView.showMessageWithClick(getString(R.string.loaded_failed_click_to_retry));
        controller.familyHeaderView = (FamilyDynamicHeaderView) findViewById(R.id.family_dynamic_header);
        controller.familyHeaderView.setGotoHomeShow(true);
        TextView familyNumView = (TextView) findViewById(R.id.tv_family_num);
        controller.familyNumText = familyNumView;
        familyNumView.setText(familyNumView.getContext().getString(R.string.family_num_title_format, ""));
        // Shared item gap for the member and gift rows.
        int spacing = Util.dip2px(this, 8.0F);
        findViewById(R.id.img_more).setOnClickListener(controller);
        // seven member items share the row left after margins and spacing
        int memberWidth = (displayMetrics.widthPixels - Util.dip2px(this, 10.0F) - spacing * 6 - Util.dip2px(this, 45.0F)) / 7;
        FinityItemLayout memberLayout = (FinityItemLayout) findViewById(R.id.member_layout);
        controller.familyMemberLayout = memberLayout;
        memberLayout.setChildCount(7);
        memberLayout.setItemWidth(memberWidth);
        memberLayout.setSpacing(spacing);
        FinityItemLayout giftLayout = (FinityItemLayout) findViewById(R.id.giftLayout);
        controller.giftLayout = giftLayout;
        // Four gifts with five gaps fill the whole screen width. Example: (1080 - 5 * 24) / 4 =
        // 240 px per card.
        int giftWidth = (int) ((displayMetrics.widthPixels - spacing * 5) / 4.0F);
        giftLayout.setChildCount(4);
        giftLayout.setItemWidth(giftWidth);
        giftLayout.setSpacing(spacing);
        ViewPager pager = (ViewPager) findViewById(R.id.user_info_content_viewpager);
        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.user_info_content_indicator);
        LinearLayout honorLayout = (LinearLayout) findViewById(R.id.ll_honor);
        controller.medalContainer = honorLayout;
        // Hidden here, but the item count check below sets its final visibility.
        honorLayout.setVisibility(View.GONE);
        controller.backgroundImage = (ImageView) findViewById(R.id.iv_bg);
        View actionBox = findViewById(R.id.box_action);
        controller.attentionBar = actionBox;
        TextView attentionButton = controller.attentionButton = (TextView) findViewById(R.id.btn_attention);
        controller.attentionGroup = findViewById(R.id.l_attention);
        TextView chatButton = (TextView) findViewById(R.id.btn_chat);
        TextView photoTab = (TextView) findViewById(R.id.rb_photo);
        TextView photoTab2 = (TextView) findViewById(R.id.rb_photo2);
        controller.productionText = (TextView) findViewById(R.id.rb_production);
        controller.productionShadowText = (TextView) findViewById(R.id.rb_production2);
        controller.achievementText = (TextView) findViewById(R.id.rb_honor);
        controller.achievementShadowText = (TextView) findViewById(R.id.rb_honor2);
        // The action bar with the follow and chat buttons is hidden when the same flag that hides
        // the works tab is on.
        if (actionBox != null && AppUtils.enabled) {
            actionBox.setVisibility(View.GONE);
        }
        attentionButton.setOnClickListener(controller);
        findViewById(R.id.btn_chat).setOnClickListener(controller);
        findViewById(R.id.btn_chorus).setOnClickListener(controller);
        controller.userId = uid;
        LogUtils.debug("UserInfoController", "UserInfoController:" + uid + ",sss:" + controller);
        controller.nicknameText = (TextView) findViewById(R.id.action_title);
        controller.titleRecycler = (RecyclerView) findViewById(R.id.designation_list);
        controller.titleRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        RecyclerView titleList = controller.titleRecycler;
        int titleSpacing = Util.dip2px(this, 8.0F);
        titleList.addItemDecoration(new GridItemDecoration(4, titleSpacing, false, false));
        controller.titleRecycler.setVisibility(View.GONE);
        // The title grid stays hidden until a user info with titles is bound below.
        UserTitleAdapter titleAdapter = controller.titleAdapter = new UserTitleAdapter(this);
        controller.titleRecycler.setAdapter(titleAdapter);
        // Titles become clickable links only on the viewer's own page.
        if (uid == UserInfoManager.getInstance().myUid) {
            controller.titleAdapter.itemClickListener = new TitleLinkClickListener();
        }
        TextView honorEmptyView = (TextView) findViewById(R.id.tv_honor_empty);
        controller.loadingView = findViewById(R.id.loading_honor);
        controller.medalRecycler = (RecyclerView) findViewById(R.id.rcv_honor);
        controller.medalRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        RecyclerView honorList = controller.medalRecycler;
        int honorSpacing = Util.dip2px(this, 8.0F);
        honorList.addItemDecoration(new GridItemDecoration(3, honorSpacing, false, false));
        MedalAdapter medalAdapter = new MedalAdapter(this);
        medalAdapter.medals = new ArrayList<>();
        medalAdapter.userInfoActivity = this;
        controller.medalAdapter = medalAdapter;
        controller.medalRecycler.setAdapter(medalAdapter);
        MedalAdapter currentMedalAdapter = controller.medalAdapter;
        // Shows the honor layout only while the medal adapter is missing or has no items; the
        // adapter starts with an empty list.
        if (currentMedalAdapter != null && currentMedalAdapter.getItemCount() != 0) {
            honorLayout.setVisibility(View.GONE);
        } else {
            honorLayout.setVisibility(View.VISIBLE);
        }
        LayoutInflater inflater = LayoutInflater.from(controller.activity);
        View userInfoPage = inflater.inflate(R.layout.user_info_layout, null);
        controller.avatarView = (AvatarPlusView) userInfoPage.findViewById(R.id.user_icon);
        controller.sexIcon = (ImageView) userInfoPage.findViewById(R.id.gender);
        controller.nameText = (TextView) userInfoPage.findViewById(R.id.user_info_name);
        controller.levelIcon = (ImageView) userInfoPage.findViewById(R.id.img_popularity);
        controller.attentionText = (TextView) userInfoPage.findViewById(R.id.user_info_focus_num);
        controller.fansText = (TextView) userInfoPage.findViewById(R.id.user_info_fans_num);
        controller.rcIdText = (TextView) userInfoPage.findViewById(R.id.user_info_rc_id);
        controller.vipIcon = (ImageView) userInfoPage.findViewById(R.id.iv_level);
        controller.editText = (TextView) userInfoPage.findViewById(R.id.user_info_focus);
        controller.selfActions = userInfoPage.findViewById(R.id.user_info_more);
        controller.selfActions.setOnClickListener(controller);
        controller.avatarView.setOnClickListener(controller);
        if (uid == UserInfoManager.getInstance().myUid) {
            controller.editText.setVisibility(View.GONE);
        } else {
            controller.editText.setOnClickListener(controller);
        }
        // Both views end up hidden whatever branch ran above; only the click listener set for
        // other users' pages remains.
        controller.editText.setVisibility(View.GONE);
        controller.selfActions.setVisibility(View.GONE);
        ArrayList<View> pages = new ArrayList<>();
        pages.add(userInfoPage);
        View checkInPage = inflater.inflate(R.layout.check_in_info_layout, null);
        controller.signText = (TextView) checkInPage.findViewById(R.id.user_info_checkin_info);
        controller.locationText = (TextView) checkInPage.findViewById(R.id.user_info_address);
        controller.ageText = (TextView) checkInPage.findViewById(R.id.user_info_age);
        pages.add(checkInPage);
        // The header pager holds the profile page and the check-in page, and the indicator follows
        // its position.
        UserInfoAdapter pagerAdapter = new UserInfoAdapter(0);
        pagerAdapter.pages = pages;
        pager.setAdapter(pagerAdapter);
        // Registered here and unregistered in releaseData.
        EventBus.getDefault().register(controller);
        indicator.setViewPager(pager);
        // Any cached info is bound at once so the header is filled before the refresh below
        // returns.
        UserInfo cachedInfo = UserInfoManager.getInstance().getUserInfo(uid);
        controller.userInfo = cachedInfo;
        if (cachedInfo != null) {
            controller.bindUserInfo(cachedInfo);
        }
        UserInfoManager userInfoManager = UserInfoManager.getInstance();
        controller.userInfoManager = userInfoManager;
        // The update handler is added before the refresh request, so an asynchronous reply can
        // reach the controller.
        userInfoManager.addListener(updateHandler);
        UserInfo info = userInfoManager.getUserInfoOrRefresh(uid, 300, false, true);
        if (info != null) {
            controller.userInfo = info;
            controller.bindUserInfo(info);
            ArrayList<GiftInfo> gifts = info.gifts;
            // The gift row is filled only when there is at least one gift; otherwise it keeps its
            // empty state.
            if (gifts != null && !gifts.isEmpty()) {
                giftLayout.setDataSource(false, info.gifts, giftCardCell);
            }
            List titles = info.userTitles;
            if (titles != null && titles.size() > 0) {
                controller.titleAdapter.setData(info.userTitles, true);
                controller.titleRecycler.setVisibility(View.VISIBLE);
            }
        }
        controller.songDataMgr = SongDataMgr.getInstance();
        // The filter limits which command replies reach the controller's data listener: blacklist
        // changes and checks, and friend remarks.
        DataFilter filter = new DataFilter();
        filter.addCmd("blacklist.putUserIn");
        filter.addCmd("blacklist.pushUserOut");
        filter.addCmd("blacklist.checkUser");
        filter.addCmd("friend.remarkFriend");
        // The listener is registered before the check request below is sent, so the reply can
        // reach it.
        controller.songDataMgr.registerListener(controller.dataListener = new DataResponseListener(controller), filter);
        SongDataMgr songDataMgr = controller.songDataMgr;
        // ask whether this user is in the blacklist
        songDataMgr.request(null, "blacklist.checkUser", "cmd", "blacklist.checkUser", "objUser", String.valueOf(uid));
        this.controller = controller;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Each tab takes a third of the screen; the underline is that wide with a quarter of it as
        // padding on each side. Example: at 1080 px the width is 360 and the padding 90.
        int margin = dm.widthPixels / 3;
        // Set only when still 0; onCheckedChanged uses this width to move the underline.
        if (Util.cachedScreenWidth == 0) {
            Util.cachedScreenWidth = dm.widthPixels;
        }
        ViewGroup.LayoutParams params = tabBorder.getLayoutParams();
        params.width = margin;
        tabBorder.setPadding(margin / 4, 0, margin / 4, 0);
        // Both underlines share one LayoutParams object, so they get the same width.
        tabBorder2.setLayoutParams(params);
        tabBorder2.setPadding(margin / 4, 0, margin / 4, 0);
        tabLayout2 = findViewById(R.id.tab_layout2);
        // When the inline tab bar scrolls under the title, the sticky copy is shown, and it is
        // hidden again when the inline bar comes back.
        scrollView.setEnterView(findViewById(R.id.tab_layout), titleLayout, new AlphaScrollView.OnEnterListener() {
            @Override
            public final void onEnter(boolean in) {
                tabLayout2.setVisibility(in ? View.VISIBLE : View.GONE);
            }
        });
        honorBox = findViewById(R.id.box_honor);

        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        TipContentView emptyView1 = (TipContentView) loadingLayout.getEmptyView().findViewById(R.id.tip_view);
        emptyView1.showMessage(getString(R.string.user_no_songs));
        TipContentView failedView1 = (TipContentView) loadingLayout.getFailureView().findViewById(R.id.tip_view);
        // Retry on the works failure view: without a network it only shows a toast; otherwise it
        // shows the loading view and reloads from page 0.
        failedView1.setOnTipViewHandler(new TipContentView.OnTipViewHandler() {
            @Override
            public final void onTipButtonClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(v.getContext())) {
                    TipHelper.showStringRes(R.string.net_error, Toast.LENGTH_SHORT);
                    return;
                }
                loadingLayout.showLoadingView();
                loadData(0);
            }
        });
        failedView1.showMessageWithClick(getString(R.string.loaded_failed_click_to_retry));

        loadingLayout2 = (LoadingLayout) findViewById(R.id.loading_layout2);
        // Reload requests from the family layout go to onReLoad.
        loadingLayout2.setOnReloadCallBack(this);

        if (AppUtils.enabled) {
            // Selects the second tab because the first one is hidden when this flag is on; this
            // runs onCheckedChanged.
            radioGroup1.check(radioGroup1.getChildAt(1).getId());
        }
    }

    @Override
    public final void releaseData() {
        super.releaseData();
        UserInfoController controller = this.controller;
        // The controller is null if setupListView did not finish; otherwise its manager and
        // listeners are all set.
        if (controller != null) {
            EventBus.getDefault().unregister(controller);
            controller.userInfoManager.removeListener(controller.userInfoUpdateListener);
            // Drops the controller's reference to this activity so later replies do not reach a
            // destroyed screen.
            controller.activity = null;
            SongDataMgr songDataMgr = controller.songDataMgr;
            if (songDataMgr != null) {
                songDataMgr.unregisterListener(controller.dataListener);
                // The callback is cleared and the listener dropped after unregistering, so a reply
                // still in flight finds no controller to call.
                controller.dataListener.callback = null;
                controller.dataListener = null;
                controller.songDataMgr = null;
            }
        }
    }

    @Override
    public final void loadData(int page) {
        // The first page shows the full loading view; later pages keep the current list on screen
        // while they load.
        if (page == 0) {
            loadingLayout.showLoadingView();
        } else {
            loadingLayout.showTargetView();
        }
        super.loadData(page);
    }

    @Override
    public final String getCacheSuffix() {
        return "UserInfoActivity";
    }

    @Override
    public final int getUid() {
        return uid;
    }

    @Override
    public final String getTitleText() {
        return userName;
    }

    @Override
    public final int getRequestType() {
        return 2;
    }

    @Override
    public final int getListType() {
        return 1;
    }

    @Override
    public final void onNoMoreData() {
        // Turns pull-to-load off once the base reports no more pages; refreshDisabled stops the
        // works tab from turning it back on.
        pullToRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshDisabled = true;
    }

    @Override
    public final void onDataLoaded(Object obj, String tag, int requestPage) {
        List list = (List) obj;
        // Uses the inherited page counter, not requestPage. An empty reply on the first page marks
        // the user as having no works, and the empty view is shown only while the works tab is
        // visible.
        if (list.size() == 0 && page <= 1) {
            controller.noProduction = true;
            if (currentTab == 0) {
                loadingLayout.showEmptyView();
            }
        } else {
            controller.noProduction = false;
            loadingLayout.showTargetView();
        }
    }

    @Override
    public final void onError(String tag, ResponseError error) {
        super.onError(tag, error);
        // The failure view replaces the list only for a failed first page; a failed later page
        // leaves the loaded items shown.
        if (page == 0) {
            loadingLayout.showFailureView();
        }
    }

    /**
     * Fades the title bar with the scroll and shows the title text only when alpha is above 158 of
     * the 0 to 255 drawable range.
     */
    public final AlphaScrollView.OnTitleAlphaListener titleAlphaListener = new AlphaScrollView.OnTitleAlphaListener() {

        @Override
        public final void onTitleAlpha(int alpha) {
            titleLayout.getBackground().setAlpha(alpha);
            if (alpha > 158) {
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }

    };

    @Override
    public final void saveState(Bundle outState) {
        // Written under the keys that initContent reads back.
        outState.putInt("uid", uid);
        outState.putString("name", userName);
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps either group's button id to a tab index; an unknown id falls back to the works tab.
        int currentIndex;
        if (checkedId == R.id.rb_production || checkedId == R.id.rb_production2) {
            currentIndex = 0;
        } else if (checkedId == R.id.rb_photo || checkedId == R.id.rb_photo2) {
            currentIndex = 1;
        } else if (checkedId == R.id.rb_honor || checkedId == R.id.rb_honor2) {
            currentIndex = 2;
        } else {
            currentIndex = 0;
        }
        // Mirrors the choice into the other group, which relies on both groups having their
        // buttons in index order. The other group's callback then runs the switch first; this call
        // then sees that currentTab already matches and returns early.
        if (group.getId() == R.id.rg1) {
            ((RadioButton) radioGroup2.getChildAt(currentIndex)).setChecked(true);
        } else {
            ((RadioButton) radioGroup1.getChildAt(currentIndex)).setChecked(true);
        }
        switch (currentIndex) {
            case 0:
                // Each case returns when its tab is already showing, so repeated and mirrored
                // callbacks do nothing.
                if (currentTab == 0) {
                    return;
                }
                currentTab = 0;
                loadingLayout.setVisibility(View.VISIBLE);
                loadingLayout2.setVisibility(View.GONE);
                honorBox.setVisibility(View.GONE);
                // Pull-to-load is turned on only for the works tab, and only until the base has
                // reported the last page.
                if (!refreshDisabled) {
                    pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
                if (controller != null && controller.noProduction) {
                    honorBox.setVisibility(View.GONE);
                } else {
                    honorBox.setVisibility(View.GONE);
                }
                break;
            case 1:
                if (currentTab == 1) {
                    return;
                }
                currentTab = 1;
                loadingLayout.setVisibility(View.GONE);
                loadingLayout2.setVisibility(View.VISIBLE);
                honorBox.setVisibility(View.GONE);
                // The mode is changed only when no refresh is running, so a load in progress is
                // not cut off.
                if (!pullToRefresh.isRefreshing()) {
                    pullToRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
                }
                honorBox.setVisibility(View.GONE);
                // Switching to this tab starts the family load, which onReLoad allows only while
                // it is still pending.
                onReLoad();
                break;
            case 2:
                if (currentTab == 2) {
                    return;
                }
                currentTab = 2;
                loadingLayout.setVisibility(View.GONE);
                loadingLayout2.setVisibility(View.GONE);
                honorBox.setVisibility(View.VISIBLE);
                if (!pullToRefresh.isRefreshing()) {
                    pullToRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
                }
                honorBox.setVisibility(View.VISIBLE);
                break;
        }
        if (AppUtils.enabled) {
            tabBorder.setVisibility(View.GONE);
            tabBorder2.setVisibility(View.GONE);
        } else {
            // Moves both underlines under the chosen tab. Example: at 1080 px, index 2 shifts them
            // by 360 * 2 = 720 px.
            ViewHelper.setTranslationX(tabBorder, (Util.cachedScreenWidth / 3) * currentIndex);
            ViewHelper.setTranslationX(tabBorder2, (Util.cachedScreenWidth / 3) * currentIndex);
        }
    }

    @Override
    public void onClick(View v) {

    }

    public void onEventMainThread(ClientEvent event) {
        // Handles only events of type 1073 whose song summary belongs to the signed-in user.
        if (event.type == 1073) {
            SongSummary summary = (SongSummary) event.data;
            if (summary != null && summary.userId == UserInfoManager.getInstance().myUid) {
                // Updates the shown item in place, then sets the three cache entries to empty
                // strings, replacing the cached list, tag and has-data values.
                adapter.updateTopTime(summary.songId, summary.topTime);
                DataCacheContact.saveString(this, dataCacheKey, "");
                DataCacheContact.saveString(this, tagCacheKey, "");
                DataCacheContact.saveString(this, haveDataCacheKey, "");
            }
        }
    }

    @Override
    public final void applyActionBarInsets() {
        View view = findViewById(R.id.user_info_layout);
        if (view != null) {
            // Window insets on the root layout are handled by an EmojiWindowInsetsListener.
            ViewCompat.setOnApplyWindowInsetsListener(view, new EmojiWindowInsetsListener(0, this));
        }
    }

    @Override
    public final void onReLoad() {
        UserInfoController controller = this.controller;
        // Starts the family load only while one is pending and none is running. The flags change
        // before the request, so a second call made during the load does nothing.
        if (controller != null && controller.familyJoinPending && !controller.familyLoading) {
            controller.familyLoading = true;
            controller.familyJoinPending = false;
            controller.loadingLayout.showLoadingView();
            controller.loadUserFamily();
        }
    }

    /**
     * Span sizes for the three-column works grid: an item with a non-zero type fills a whole row,
     * and any other item takes one cell.
     */
    public static final class WorkSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        public ArrayList<WorkInfo> workInfos;

        @Override
        public final int getSpanSize(int position) {
            // A missing or empty list, or a position past its end, falls back to one cell, so a
            // stale list cannot cause an index error.
            if (workInfos == null || workInfos.size() <= 0 || position >= workInfos.size()) {
                return 1;
            } else {
                WorkInfo workInfo = workInfos.get(position);
                if (workInfo == null || workInfo.type == 0) {
                    return 1;
                } else {
                    return 3;
                }
            }
        }
    }
}
