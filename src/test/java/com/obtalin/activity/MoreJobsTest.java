package com.obtalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.StandIn;
import com.obtalin.dialog.ShopProductInputDialog;
import com.obtalin.fragments.AccessoryListFragment;
import com.obtalin.fragments.FindFragment;
import com.obtalin.fragments.HappyRecommendUsersFragment;
import com.obtalin.fragments.RewardTaskListFragment;
import com.obtalin.fragments.ShopProductListFragment;
import com.obtalin.fragments.SimpleCmdListFragment;
import com.obtalin.fragments.SimpleListFragment;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.Accessory;
import com.obtalin.model.FindInfo;
import com.obtalin.model.HappyUser;
import com.obtalin.model.ShopProduct;
import com.obtalin.musicbox.MusicBox;
import com.obtalin.musicbox.MusicBoxActivity;
import com.obtalin.musicbox.MusicBoxFragment;
import com.obtalin.videoclips.activity.VideoClipsListActivity;
import com.obtalin.videoclips.fragment.ShortVideoListFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.alravex.admob.beans.ActionInfo;

/** Discover, web pages and app links, shop and accessories, reward tasks, music box, rating songs, short videos, the agent market. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    private static MainActivity signIn(String account) {
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.account)).setText(account);
        ((TextView) login.findViewById(R.id.password)).setText(account + "-pass");
        login.findViewById(R.id.login).performClick();
        Activity[] next = new Activity[1];
        StandIn.await("the main screen", () -> (next[0] = StandIn.follow(login)) instanceof MainActivity);
        StandIn.await("my info", () -> UserInfoManager.getInstance().getMyInfo() != null);
        return (MainActivity) next[0];
    }

    /** Opens a list fragment the way the app does (RcFragmentActivity) and waits for count rows. */
    private static SimpleListFragment<?> list(BaseActivity from, Class<?> type, Bundle args, int count) {
        RcFragmentActivity.startFragmentActivity(from, "", null, type, args);
        SimpleListFragment<?> f = (SimpleListFragment<?>) ((RcFragmentActivity) StandIn.follow(from)).currentFragment;
        StandIn.await(type.getSimpleName() + " rows", () -> f.dataAdapter != null && f.dataAdapter.getDataCount() == count);
        return f;
    }

    private static void views(View v, int id, List<View> into) {
        if (v.getId() == id) into.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), id, into);
        }
    }

    /** A part of the stand-in server's state, to check what a job stored. */
    @SuppressWarnings("unchecked")
    private static <T> T state(String name) {
        try {
            java.lang.reflect.Field f = stubs.server.Api.class.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(StandIn.server().api);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int gold(int uid) {
        return (Integer) MoreJobsTest.<Map<Integer, Map<String, Object>>>state("users").get(uid).get("bean");
    }

    @Test
    public void aNoticeSwitchIsKeptByTheServer() {
        signIn("aria");
        int uid = Configure.getInstance().getLastUid();
        boolean before = Configure.getInstance().isFansRemind();
        MessageSetting settings = Robolectric.buildActivity(MessageSetting.class).setup().get();
        settings.findViewById(R.id.setting_fans_setting).performClick();
        StandIn.await("the switch", () -> Configure.getInstance().isFansRemind() != before);
        assertEquals(Map.of(1, before ? 0 : 1), MoreJobsTest.<Map<Integer, Map<String, Object>>>state("users").get(uid).get("noticeSwitch"));
    }

    @Test
    public void discoverRecommendsPeopleToFollowAndListsWhatToFind() {
        MainActivity main = signIn("bo");
        int bo = Configure.getInstance().getLastUid();
        RecomFocusActivity recom = Robolectric.buildActivity(RecomFocusActivity.class).setup().get();
        StandIn.await("recommendations", () -> !recom.recomAdapter.friendList.isEmpty());
        int aria = recom.recomAdapter.friendList.get(0).uid;
        recom.findViewById(R.id.btn_focus_all).performClick();
        Map<Integer, Set<Integer>> focus = state("focus");
        StandIn.await("the follow", () -> focus.get(bo).contains(aria));
        FindFragment find = (FindFragment) list(main, FindFragment.class, SimpleListFragment.createArguments(true, false, false, ""), 4);
        assertEquals("Popular singers", ((FindInfo) find.dataAdapter.getItem(0)).title);
        assertEquals(1, ((FindInfo) find.dataAdapter.getItem(2)).type);
    }

    @Test
    public void findRowsOpenServerPagesAndDeepLinks() throws Exception {
        MainActivity main = signIn("aria");
        FindFragment find = (FindFragment) list(main, FindFragment.class, SimpleListFragment.createArguments(true, false, false, ""), 4);
        find.dataAdapter.itemClickListener.onItemClick(null, 0);
        WebViewActivity web = (WebViewActivity) StandIn.follow(find.getActivity());
        String loaded = Shadows.shadowOf(web.webView).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(StandIn.server().baseUrl() + "/app/popular/index.html?") && loaded.contains("token="));
        HttpURLConnection page = (HttpURLConnection) new URL(loaded).openConnection();
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>popular</h1>"));
        }
        FindInfo star = (FindInfo) find.dataAdapter.getItem(1);
        find.dataAdapter.itemClickListener.onItemClick(null, 1);
        Intent profile = Shadows.shadowOf(find.getActivity().getApplication()).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(Integer.parseInt(Uri.parse(star.imageUrl).getQueryParameter("uid")), profile.getIntExtra("uid", 0));
        Intent recharge = new Intent(main, WebViewActivity.class).putExtra("ACTION_WEBVIEW_URL", "alravex://alravex.app/purchase");
        WebViewActivity link = Robolectric.buildActivity(WebViewActivity.class, recharge).setup().get();
        assertTrue(link.isFinishing());
        assertEquals(RechargeActivity.class.getName(), Shadows.shadowOf(link).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shopSellsAFrameThatTheAccessoryListThenShows() {
        signIn("aria");
        int uid = Configure.getInstance().getLastUid();
        int gold = gold(uid);
        ShopProductListActivity shop = Robolectric.buildActivity(ShopProductListActivity.class).setup().get();
        StandIn.await("the shop tabs", () -> shop.fragments != null);
        ShopProductListFragment frames = (ShopProductListFragment) shop.fragments[0];
        StandIn.await("the frames", () -> frames.dataAdapter != null && frames.dataAdapter.getDataCount() == 1);
        frames.dataAdapter.itemClickListener.onItemClick(null, 0);
        ShopProductActivity product = (ShopProductActivity) StandIn.follow(shop);
        assertEquals("Golden Frame", ((TextView) product.findViewById(R.id.productTitle)).getText().toString());
        product.findViewById(R.id.btn_buy).performClick();
        StandIn.await("the buy dialog", () -> product.getSupportFragmentManager().findFragmentByTag("ShopProductBuyInput") != null);
        ShopProductInputDialog dialog = (ShopProductInputDialog) product.getSupportFragmentManager().findFragmentByTag("ShopProductBuyInput");
        dialog.amountEdit.setText("1");
        dialog.getView().findViewById(R.id.btn_confirm).performClick();
        int price = ((ShopProduct) frames.dataAdapter.getItem(0)).configs.get(0).price;
        StandIn.await("the new balance", () -> product.goldView.getText().toString().equals(String.valueOf(gold - price)));
        assertEquals(gold - price, gold(uid));
        AccessoryListActivity mine = Robolectric.buildActivity(AccessoryListActivity.class).setup().get();
        StandIn.await("the accessory tabs", () -> mine.fragments != null);
        AccessoryListFragment owned = (AccessoryListFragment) mine.fragments[0];
        StandIn.await("the frame owned", () -> owned.dataAdapter != null && owned.dataAdapter.getDataCount() == 1);
        assertEquals("Golden Frame", ((Accessory) owned.dataAdapter.getItem(0)).name);
    }

    @Test
    public void rewardTasksOpenTheirLinkAndLetTheVideoTaskRun() throws Exception {
        MainActivity main = signIn("aria");
        RewardTaskListFragment tasks = (RewardTaskListFragment) list(main, RewardTaskListFragment.class,
                SimpleCmdListFragment.newArguments("admob.getActionList", true, true, true, ""), 3);
        List<View> buttons = new ArrayList<>();
        RecyclerView list = tasks.controller.recyclerView;
        for (int position = 1; position < 3; position++) {
            RecyclerView.ViewHolder row = tasks.dataAdapter.createViewHolder(list,
                    tasks.dataAdapter.getItemViewType(position));
            tasks.dataAdapter.bindViewHolder(row, position);
            buttons.add(row.itemView.findViewById(R.id.btn_action_run));
        }
        for (View b : buttons) {
            if (((ActionInfo) b.getTag()).type == 1) {
                b.performClick();
                WebViewActivity web = (WebViewActivity) StandIn.follow(ActivityManager.getInstance().getTopActivity());
                assertNotNull(web);
                assertTrue(Shadows.shadowOf(web.webView).getLastLoadedUrl().startsWith(StandIn.server().baseUrl() + "/app/help/"));
            } else {
                b.performClick();
                // The ad service stands in without ads to show: the task says it is still buffering one.
                StandIn.await("the video task's answer", () -> main.getString(R.string.tip_admob_buffer_empty)
                        .equals(ShadowToast.getTextOfLatestToast()));
            }
        }
    }

    @Test
    public void musicBoxLoadsThePickedPlaylist() {
        signIn("aria");
        MusicBoxActivity box = Robolectric.buildActivity(MusicBoxActivity.class).setup().get();
        MusicBoxFragment root = (MusicBoxFragment) box.getSupportFragmentManager().findFragmentByTag("MusicBoxActivity");
        StandIn.await("the playlists", () -> root.dataAdapter != null && root.dataAdapter.getDataCount() == 2);
        root.dataAdapter.itemClickListener.onItemClick(null, 0);
        StandIn.await("the songs", box::isFinishing);
        List<String> names = new ArrayList<>();
        MusicBox.getInstance().songs.forEach(s -> names.add(s.songName));
        assertTrue(names.toString(), names.contains("Morning Road") && names.contains("Quiet Engine"));
    }

    @Test
    public void ratingASongStoresTheStarsAndShowsTheAverage() {
        signIn("aria");
        EvaluateSongActivity rate = Robolectric.buildActivity(EvaluateSongActivity.class).setup().get();
        StandIn.await("songs to rate", () -> rate.evaluateList != null && !rate.evaluateList.isEmpty());
        long song = rate.getCurrentEvaluateInfo().songSummary.songId;
        // What the listening timer does after 10 s of the song.
        rate.ratingBar.setClickable(true);
        rate.ratingBar.getChildAt(3).performClick();
        StandIn.await("the rating", () -> rate.evaluateDesc.getText().toString().equals(rate.getString(R.string.many_people_evaluate, 4)));
        Map<Long, Map<Integer, Integer>> judges = state("judges");
        assertEquals(Integer.valueOf(4), judges.get(song).get(Configure.getInstance().getLastUid()));
    }

    @Test
    public void shortVideosListThePublishedClips() {
        signIn("aria");
        SongDataMgr.getInstance().sendRequest(null, "song.uploadMv", "cmd", "song.uploadMv", "melodyId", "103", "isShort", "1",
                "title", "Short clip");
        VideoClipsListActivity clips = Robolectric.buildActivity(VideoClipsListActivity.class).setup().get();
        ShortVideoListFragment list = (ShortVideoListFragment) clips.getSupportFragmentManager().getFragments().get(0);
        list.refreshLayout.autoRefresh(true);
        StandIn.await("the clips", () -> list.adapter != null && list.adapter.videoList != null && list.adapter.videoList.size() == 2);
        assertEquals("Short clip", list.adapter.videoList.get(1).summary.songName);
    }

    @Test
    public void anAgentSignsASingerFromTheMarket() {
        signIn("aria");
        int uid = Configure.getInstance().getLastUid();
        int gold = gold(uid);
        HappyMarketActivity market = Robolectric.buildActivity(HappyMarketActivity.class).setup().get();
        HappyRecommendUsersFragment recommended = (HappyRecommendUsersFragment) market.fragments[0];
        List<View> buttons = new ArrayList<>();
        StandIn.await("the singers", () -> {
            buttons.clear();
            if (recommended.getView() != null) views(recommended.getView(), R.id.btn_contract, buttons);
            return !buttons.isEmpty();
        });
        HappyUser singer = (HappyUser) buttons.get(0).getTag();
        buttons.get(0).performClick();
        String tag = market.getString(R.string.title_tip);
        StandIn.await("the price", () -> market.getSupportFragmentManager().findFragmentByTag(tag) != null);
        ((DialogFragment) market.getSupportFragmentManager().findFragmentByTag(tag)).getView().findViewById(R.id.btn_confirm).performClick();
        StandIn.await("the contract", () -> gold(uid) == gold - singer.price);
        HappyAgentActivity agent = Robolectric.buildActivity(HappyAgentActivity.class).setup().get();
        StandIn.await("the agent's info", () -> agent.happyUser != null);
        assertEquals(1, agent.happyUser.singersCount);
    }

}
