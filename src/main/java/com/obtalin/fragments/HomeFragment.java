/*
 * Home screen fragment that builds a banner pager, a three-column rank-tab grid, a five-page tab
 * pager (four song lists and a feed) and pull-to-refresh. initLazyView first fills the banner and
 * rank tabs from the string cache, keyed per user for banners, then asks for fresh data.
 * Command-string replies come through SongDataMgr's filtered listener into onSuccess, while the
 * banner task with id 4063 reports to onDataLoaded. Both paths write results back to the cache.
 * The resumed, atTop and destroyed flags are shared between these callbacks and the lifecycle
 * hooks. initLazyView relies on rootView from onCreateView, and onLazyViewDestroyed undoes its
 * registrations.
 */
package com.obtalin.fragments;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.http.Response;
import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.obtalin.AppApplication;
import com.obtalin.R;
import com.obtalin.activity.TabPageTitleAdapter;
import com.obtalin.adapter.RanksAdapter;
import com.obtalin.adapter.RankItemClickListener;
import com.obtalin.component.ultraptr.PtrClassicFrameLayout;
import com.obtalin.component.ultraptr.PtrFrameLayout;
import com.obtalin.component.ultraptr.PtrHandler;
import com.obtalin.controller.BannerController;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.event.ClientEvent;
import com.obtalin.event.EventData;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.BannerInfo;
import com.obtalin.model.RankTab;
import com.obtalin.model.SongListType;
import com.obtalin.model.UserInfo;
import com.obtalin.url.URLParam;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.IRefreshable;
import com.obtalin.util.IntentHelper;
import com.obtalin.util.OnDataCallBack;
import com.obtalin.util.StrCacheManager;
import com.obtalin.util.UiUtils;
import com.obtalin.util.ViewUtil;
import com.task.HttpJsonTask;
import com.task.TaskManager;
import com.utils.LogUtils;
import com.zhpan.bannerview.BannerViewPager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.obtalin.listeners.DismissAndMarkUserListener;
import com.obtalin.listeners.HomeImageLoadListener;
import com.obtalin.listeners.HomeTabListener;
import com.obtalin.listeners.LogoutClickListener;
import com.obtalin.listeners.UrlIntentClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends BaseLazyFragment implements SongDataMgr.OnLoadDataListener, View.OnClickListener, OnDataCallBack, AppBarLayout.OnOffsetChangedListener {
    public BannerController bannerController;
    public RanksAdapter ranksAdapter;
    public SongDataMgr songDataMgr;
    /**
     * Set by onLazyResume and cleared by onLazyPause; onSuccess shows account-status dialogs only
     * while it is true.
     */
    public boolean resumed;
    /**
     * Written by onOffsetChanged and returned by refreshHandler.checkCanDoRefresh, so a pull can
     * start a refresh only while the app bar is fully expanded.
     */
    public boolean atTop;

    public ImageButton playButton;
    /**
     * Indices match tab positions, because tabLayout is set up from the ViewPager built on this
     * array; refreshHandler looks up the selected tab's page here.
     */
    public BaseFragment[] fragments;
    public TabLayout tabLayout;
    public ImageView floatIcon;
    /**
     * Kept so teardown can unregister this exact wrapper from songDataMgr and clear its callback.
     */
    public DataResponseListener responseListener;

    public View rootView;

    public PtrClassicFrameLayout refreshLayout;

    /**
     * Set during teardown so that a banner result arriving late does not touch the stopped pager.
     */
    public boolean destroyed;
    /**
     * Filled in the same order as fragments and with the same length.
     */
    public String[] tabTitles;

    @Override
    public final void onFailure(String cmd, ResponseError error, HashMap result) {
        if (TextUtils.isEmpty(cmd)) {
            return;
        }
    }

    @Override
    public final void onSuccess(String cmd, Object data, HashMap result) {
        if (TextUtils.isEmpty(cmd)) {
            return;
        }
        LogUtils.logPrint(TAG, " Cmd : " + cmd);
        JSONObject json;
        if (cmd.equals("user.checkUserStatus")) {
            Response response = Response.of(data);
            if (!response.isSuccess()) {
                return;
            }
            UserInfo user = null;
            JSONObject dataJson = response.getData();
            // The -1 defaults make a missing field fail the greater-than-zero checks below, so
            // nothing is updated.
            int uid = dataJson.optInt("uid", -1);
            int status = dataJson.optInt("status", -1);// 1 正常  2 警告 3 封号
            user = UserInfoManager.getInstance().getMyInfo();
            // The reply is applied only when it describes the logged-in user; a reply for another
            // uid, or no cached user, is ignored.
            if (uid > 0 && status > 0 && user != null && user.uid == uid) { // 更新 status
                user.ticketCount = status;
                // Dialogs appear only when this fragment is resumed and its activity is on top, so
                // a hidden home screen stays silent.
                if (resumed && getActivity() == ActivityManager.getInstance().getTopActivity()) {
                    if (status == 2) {
                        final AlertDialog dialog = AlertDialog.newInstance(getString(R.string.warning),
                                getString(R.string.report_hint), getString(R.string.ok), getString(R.string.cancel), true);
                        dialog.setCancelable(false);
                        dialog.setConfirmListener(new DismissAndMarkUserListener(dialog, user));
                        dialog.show(getChildFragmentManager(), null);
                    } else if (status == 3 && getChildFragmentManager().findFragmentByTag("disabled_user_status") == null) {
                        final AlertDialog dialog = AlertDialog.newInstance(getString(R.string.warning),
                                getString(R.string.server_error_205048), getString(R.string.logout), getString(R.string.cancel), true);
                        dialog.setCancelable(false);
                        dialog.setConfirmListener(new LogoutClickListener(this, dialog));
                        getChildFragmentManager().beginTransaction()
                                .add(dialog, "disabled_user_status").commitAllowingStateLoss();
                    }
                }
            }
        } else if (cmd.equals("activity._homeFloatIcon")) {
            Response response = Response.of(data);
            if (!response.isSuccess()) {
                return;
            }
            json = response.getData();
            if (json == null) {
                return;
            }
            String title = json.optString("title");
            final String imgUrl = json.optString("img");
            final String toUrl = json.optString("url");

            // Both the image and the target URL are required before the icon is shown; an empty
            // title is accepted.
            if (TextUtils.isEmpty(imgUrl) || TextUtils.isEmpty(toUrl)) {
                return;
            }

            // The image goes into floatIcon, and HomeImageLoadListener receives the load outcome;
            // the click target opens toUrl with the title.
            Glide.with(this).load(imgUrl).listener(new HomeImageLoadListener(this)).into(floatIcon);
            floatIcon.setOnClickListener(new UrlIntentClickListener(title, toUrl));
        } else if (cmd.equals("activity.getRankTabs")) {
            Response response = Response.of(data);
            if (!response.isSuccess())
                return;

            JSONArray temp = response.getArray("data");
            if (temp == null)
                return;

            ArrayList<RankTab> tabs = RankTab.parseList(temp);
            // Only a non-empty list replaces the adapter data and the cache, so an empty reply
            // keeps the tabs already shown, including ones loaded from the cache.
            if (tabs.size() > 0) {
                ranksAdapter.replaceData(tabs);
                ranksAdapter.notifyDataSetChanged();

                // The raw JSON array text is stored, the same form that initLazyView parses back
                // with RankTab.parseList.
                StrCacheManager.getInstance(AppApplication.getAvalibleContext()).putString(RANK_TABS_KEY, temp.toString());
            }
        }

    }

    private static final String RANK_TABS_KEY = "HOME_RANK_TABS_CACHE";

    /**
     * The current uid is appended to this prefix, so each user has a separate banner cache.
     */
    private static final String BANNER_DATA_KEY_PREFIX = "HOME_BANNER_CACHE_";

    private final static String TAG = "HomeFragment";

    @Override
    public final void onError(String cmd) {
    }

    @Override
    public final void onDataLoaded(int cmd, List data) {
        if (destroyed)
            return;

        switch (cmd) {
            case 4063:
                if (data != null && data.size() > 0) {
                    BannerViewPager<BannerInfo> bannerPager = bannerController.bannerViewPager;
                    LogUtils.logPrint("BannerController", " setData: list=" + data.size());
                    // Looping is stopped before the data is swapped.
                    bannerPager.stopLoop();
                    bannerPager.refreshData(data);
                    if (!data.isEmpty()) {
                        // Each BannerInfo is turned back into JSON so that initLazyView can
                        // rebuild the list with the BannerInfo JSON constructor.
                        JSONArray json = new JSONArray();
                        try {
                            BannerInfo bannerInfo;
                            for (Object item : data) {
                                bannerInfo = (BannerInfo) item;
                                json.put(bannerInfo.toJson());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        StrCacheManager.getInstance(AppApplication.getAvalibleContext()).putString(BANNER_DATA_KEY_PREFIX + UserInfoManager.getInstance().myUid, json.toString());
                    }
                }
                break;
        }
    }

    @Override
    public final void onLazyViewDestroyed() {
        // Teardown mirrors initLazyView: event bus, banner pager, the 4063 listener and the
        // SongDataMgr listener are all released here.
        EventBus.getDefault().unregister(this);
        // Set before the pager is stopped, so a banner callback arriving after this point returns
        // at once.
        destroyed = true;
        bannerController.bannerViewPager.stopLoop();
        SongDataMgr.getInstance().removeListener(4063);
        if (this.songDataMgr != null) {
            this.songDataMgr.unregisterListener(this.responseListener);
            // The wrapper was built with this fragment as its callback; clearing the field drops
            // that reference along with the registration.
            this.responseListener.callback = null;

            this.songDataMgr = null;
            this.responseListener = null;
        }
    }

    @Override
    public final void onLazyPause() {
        resumed = false;
        // The banner loop follows lazy visibility and runs only while resumed is true.
        bannerController.bannerViewPager.stopLoop();
    }

    @Override
    public final void onLazyResume() {
        resumed = true;
        bannerController.bannerViewPager.startLoop();
    }

    @Override
    public final void initLazyView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        StrCacheManager cacheManager = StrCacheManager.getInstance(AppApplication.getAvalibleContext());
        ArrayList<BannerInfo> bannerInfos = null;
        // Cached banners for the current uid let the pager show content before the network reply
        // arrives.
        String cacheData = cacheManager.getString(BANNER_DATA_KEY_PREFIX + UserInfoManager.getInstance().myUid);
        if (!TextUtils.isEmpty(cacheData)) {
            try {
                JSONArray array = new JSONArray(cacheData);
                bannerInfos = new ArrayList<>();
                BannerInfo bannerInfo;
                JSONObject jsonObject;
                for (int i = 0, size = array.length(); i < size; ++i) {
                    jsonObject = array.optJSONObject(i);
                    bannerInfo = null;
                    // One malformed entry is skipped, and the rest of the list is kept.
                    try {
                        bannerInfo = new BannerInfo(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (bannerInfo != null) {
                        bannerInfos.add(bannerInfo);
                    }
                }
            } catch (Exception ignore) {
                // Unparseable cache text discards the whole cached list, and the code below
                // substitutes an empty list, so BannerController always gets a non-null list.
                bannerInfos = null;
            }
        }
        if (bannerInfos == null) {
            bannerInfos = new ArrayList<>();
        }

        View bannerParent = rootView.findViewById(R.id.home_header_view);
        bannerController = new BannerController((BannerViewPager) bannerParent.findViewById(R.id.home_banner), Glide.with(this), bannerInfos);

        ranksAdapter = new RanksAdapter(this);
        ranksAdapter.itemClickListener = new RankItemClickListener(ranksAdapter);

        // 本地缓存 rank tabs
        String temp = cacheManager.getString(RANK_TABS_KEY);
        // Cached tabs are shown first and replaced when activity.getRankTabs succeeds; a parse
        // failure leaves the adapter with whatever data it had.
        if (!TextUtils.isEmpty(temp)) {
            try {
                JSONArray array = new JSONArray(temp);
                ArrayList<RankTab> tabs = RankTab.parseList(array);
                ranksAdapter.replaceData(tabs);
            } catch (Exception e) {
            }
        }

        RecyclerView rankRecyclerView = (RecyclerView) bannerParent.findViewById(R.id.rank_list);
        rankRecyclerView.setLayoutManager(new GridLayoutManager(rankRecyclerView.getContext(), 3));
        rankRecyclerView.setAdapter(ranksAdapter);

        playButton = (ImageButton) rootView.findViewById(R.id.music_playing);
        // Long press pauses playback, and a plain click (set further down) opens WorkActivity.
        playButton.setOnLongClickListener(new PausePlaybackLongClickListener());
        floatIcon = (ImageView) findViewOrNull(R.id.iv_activity_float);

        bindClickById(R.id.gif_ibtn_rank, this);
        bindClickById(R.id.tv_search, this);

        // Registration lets the onEventMainThread methods receive bus events; onLazyViewDestroyed
        // unregisters.
        EventBus.getDefault().register(this);
        rootView.findViewById(R.id.music_playing).setOnClickListener(new OpenWorkActivityClickListener());

        songDataMgr = SongDataMgr.getInstance();
        DataFilter df = new DataFilter();
        df.add("user.checkUserStatus");
        df.add("activity._homeFloatIcon");
        df.add("activity.getRankTabs");
        // The listener is registered before the two requests below, so their replies reach
        // onSuccess.
        songDataMgr.registerListener(responseListener = new DataResponseListener(this), df);

        songDataMgr.request(null, "activity._homeFloatIcon", "cmd", "activity._homeFloatIcon");
        songDataMgr.request(null, "activity.getRankTabs", "cmd", "activity.getRankTabs");

        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);

        // Pages 0 to 3 are song lists built from their list-type commands, and page 4 is the feed,
        // which alone receives arguments.
        fragments = new BaseFragment[5];
        fragments[0] = SongListFragment.newInstance(SongListType.CHARM.getCmd());
        fragments[1] = SongListFragment.newInstance(SongListType.GOOD_VOICE.getCmd());
        fragments[2] = SongListFragment.newInstance(SongListType.RECOMMEND.getCmd());
        fragments[3] = SongListFragment.newInstance(SongListType.NEWEST.getCmd());

        fragments[4] = new FeedFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("PULL_TO_REFRESH", false);
        bundle.putBoolean("LAZY", true);
        bundle.putBoolean("SHOW_FILTER", true);
        fragments[4].setArguments(bundle);
        tabTitles = new String[fragments.length];
        tabTitles[0] = getString(SongListType.CHARM.getTitle());
        tabTitles[1] = getString(SongListType.GOOD_VOICE.getTitle());
        tabTitles[2] = getString(SongListType.RECOMMEND.getTitle());
        tabTitles[3] = getString(SongListType.NEWEST.getTitle());
        tabTitles[4] = getString(R.string.friends_feed);

        TabPageTitleAdapter adapter = new TabPageTitleAdapter(this, getChildFragmentManager(), fragments, 1);
        viewPager.setAdapter(adapter);
        // A limit equal to the page count keeps all five pages alive once created, so switching
        // tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(fragments.length);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new HomeTabListener(this));

        AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);
        // The offset callback drives atTop, which gates pull-to-refresh.
        appBarLayout.addOnOffsetChangedListener(this);

        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.home_pull_refresh_view);
        // Horizontal swipes between pager tabs do not start a pull gesture.
        refreshLayout.disableWhenHorizontalMove = true;
        ViewUtil.setupHeader(refreshLayout);

        SongDataMgr dataMgr = SongDataMgr.getInstance();
        // The listener for id 4063 is added before the task is queued, and the task reports to
        // dataMgr, which passes results for that id to onDataLoaded.
        dataMgr.addListener(this, 4063);
        URLParam param = new URLParam("activity._getActivityBanner");
        String httpUrl = param.buildEncodedQuery(true);
        HttpJsonTask httpTask = new HttpJsonTask(4063, httpUrl);
        httpTask.setListener(dataMgr);
        TaskManager.getInstance().addTask(httpTask);
    }

    /**
     * Refresh is allowed only while atTop is true. The refresh itself goes to whichever page is
     * selected: for example, with tab 4 selected, FeedFragment is refreshed if it implements
     * IRefreshable, and otherwise nothing happens.
     */
    public final PtrHandler refreshHandler = new PtrHandler() {
        @Override
        public final boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return atTop;
        }

        @Override
        public final void onRefreshBegin(PtrFrameLayout frame) {
            int index = tabLayout.getSelectedTabPosition();
            BaseFragment fragment = fragments[index];
            if (fragment != null && fragment instanceof IRefreshable) {
                ((IRefreshable) fragment).refresh();
            }
        }
    };

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gif_ibtn_rank) {
            IntentHelper.openWebView(getString(R.string.gift_rank_list), "https://rank-site.example/app/rank/index.html");
        } else if (id == R.id.tv_search) {
            IntentHelper.startSearchActivity(0);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set here, because initLazyView looks up its views through it.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        View actionBar = rootView.findViewById(R.id.action_bar);
        actionBar.setOnClickListener(this);

        UiUtils.applyInsetPaddingMode(actionBar);
        return rootView;
    }

    public void onEventMainThread(ClientEvent event) {
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        atTop = (verticalOffset) == 0;
    }

    public void onEventMainThread(EventData event) {
        // Type 2033 puts the animated drawable on the play button and starts it; type 2034 cancels
        // any view animation and restores the static icon.
        switch (event.type) {
            case 2033:
                AnimationDrawable playingDrawable = (AnimationDrawable) getActivity().getResources().getDrawable(R.drawable.music_playing_anim);
                playButton.setImageDrawable(playingDrawable);
                playingDrawable.start();
                break;
            case 2034:
                Animation anim = playButton.getAnimation();
                if (anim != null) {
                    anim.cancel();
                }
                playButton.setImageResource(R.drawable.cm2_top_icn_playing);
                break;
            case 2036:
                HomeFragment.this.getClass().getSimpleName().equals(event.data);
                break;
            default:
                break;
        }
    }

}
