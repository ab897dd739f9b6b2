/*
 * Robolectric tests that drive further screens against the server StandIn returns and check both
 * the views and what the server stored. Most tests log in through AccountLoginActivity with
 * signIn, or through WorkAndProfileTest.login when the music player is needed, then build screens
 * with Robolectric and poll with StandIn.await until a reply shows. Helpers open list fragments as
 * the app does, walk view trees for views of one id, lay out a RecyclerView so its rows exist, and
 * read private fields of the server's Api by reflection. Accounts "aria" and "bo" are used
 * throughout, each with the password made of its name plus "-pass", and some tests call into
 * KtvLiveJobsTest and ChatJobsTest.
 */
package com.obtalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.MediaDescriptionCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.StandIn;
import com.obtalin.dialog.BottomOptionsDialog;
import com.obtalin.dialog.InputDialog;
import com.obtalin.dialog.ShopProductInputDialog;
import com.obtalin.im.ChatJobsTest;
import com.obtalin.ktv.KtvDataManager;
import com.obtalin.ktv.KtvLiveActivity;
import com.obtalin.ktv.KtvLiveJobsTest;
import com.obtalin.ktv.dialog.UserInfoCardDialog;
import com.obtalin.ktv.fragments.KtvLiveFragment;
import com.obtalin.fragments.AccessoryListFragment;
import com.obtalin.fragments.FindFragment;
import com.obtalin.fragments.HappyAgentFragment;
import com.obtalin.fragments.HappyMySingersFragment;
import com.obtalin.fragments.HappyRecommendUsersFragment;
import com.obtalin.fragments.HappySingerFragment;
import com.obtalin.fragments.PlayingSongListFragment;
import com.obtalin.fragments.RewardTaskListFragment;
import com.obtalin.fragments.ShopProductListFragment;
import com.obtalin.fragments.SimpleCmdListFragment;
import com.obtalin.fragments.SimpleListFragment;
import com.obtalin.fragments.SingerListFragment;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.Accessory;
import com.obtalin.model.FindInfo;
import com.obtalin.model.HappyUser;
import com.obtalin.model.ShopProduct;
import com.obtalin.musicbox.MusicBox;
import com.obtalin.musicbox.MusicBoxActivity;
import com.obtalin.musicbox.MusicBoxCatalogFragment;
import com.obtalin.musicbox.MusicBoxFragment;
import com.obtalin.util.IntentHelper;
import com.obtalin.videoclips.activity.VideoClipsListActivity;
import com.obtalin.videoclips.fragment.ShortVideoListFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.alravex.admob.beans.ActionInfo;
import app.alravex.dplayer.DPlayer;

/** Discover, web pages and app links, shop and accessories, reward tasks, music box, rating songs, short videos, the agent market. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

    /**
     * Fetches the shared server before any test runs; the result is not kept, because state() asks
     * StandIn for it again.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /**
     * Logs in through the account screen with the account's name plus "-pass", then waits for both
     * the main screen and the user's own info, so a test starts with that info loaded.
     */
    private static MainActivity signIn(String account) {
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.account)).setText(account);
        ((TextView) login.findViewById(R.id.password)).setText(account + "-pass");
        login.findViewById(R.id.login).performClick();
        // The one-element array lets the polling lambda keep the last activity followed, since a
        // lambda cannot assign a local variable.
        Activity[] next = new Activity[1];
        StandIn.await("the main screen", () -> (next[0] = StandIn.follow(login)) instanceof MainActivity);
        StandIn.await("my info", () -> UserInfoManager.getInstance().getMyInfo() != null);
        return (MainActivity) next[0];
    }

    /** Logs in on Wi-Fi with a player bound to this test's app. */
    private static MainActivity signInToPlay(String account) {
        // Waits until the player's connection reports connected; Boolean.TRUE.equals makes a null
        // value count as not connected.
        MainActivity main = (MainActivity) WorkAndProfileTest.login(account);
        StandIn.await("the player service", () -> Boolean.TRUE.equals(DPlayer.getInstance().connection.connected.getValue()));
        return main;
    }

    /** Opens a list fragment the way the app does (RcFragmentActivity) and waits for count rows. */
    private static SimpleListFragment<?> list(BaseActivity from, Class<?> type, Bundle args, int count) {
        // The fragment is hosted by RcFragmentActivity, so following the started activity gives
        // its currentFragment.
        RcFragmentActivity.startFragmentActivity(from, "", null, type, args);
        SimpleListFragment<?> f = (SimpleListFragment<?>) ((RcFragmentActivity) StandIn.follow(from)).currentFragment;
        // dataAdapter is null until the fragment makes it, so it is checked before the rows are
        // counted; the wait ends only at exactly count rows.
        StandIn.await(type.getSimpleName() + " rows", () -> f.dataAdapter != null && f.dataAdapter.getDataCount() == count);
        return f;
    }

    /**
     * Depth-first walk that adds every view whose id matches, the root included, in tree order.
     */
    private static void views(View v, int id, List<View> into) {
        if (v.getId() == id) into.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), id, into);
        }
    }

    /** The texts of the views with this id in the list's rows, laid out on a 1080x1920 screen. */
    private static List<String> texts(RecyclerView list, int id) {
        // Exact 1080x1920 measure specs make the RecyclerView create and bind the rows that fit
        // that height, so their views can be searched; rows below it are not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<View> found = new ArrayList<>();
        views(list, id, found);
        List<String> out = new ArrayList<>();
        // Each match is cast to TextView, so the id must name text views.
        for (View v : found) out.add(((TextView) v).getText().toString());
        return out;
    }

    /** A part of the stand-in server's state, to check what a job stored. */
    @SuppressWarnings("unchecked")
    private static <T> T state(String name) {
        // Reads a private field of the server's Api by name via reflection; the object returned is
        // the one the server holds, so a later wait on it sees changes the server makes to it. Any
        // failure, such as an unknown field name, becomes an AssertionError.
        try {
            java.lang.reflect.Field f = stubs.server.Api.class.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(StandIn.server().api);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int gold(int uid) {
        // A user's gold is the "bean" entry of their record in the server's users map, keyed by
        // uid.
        return (Integer) MoreJobsTest.<Map<Integer, Map<String, Object>>>state("users").get(uid).get("bean");
    }

    @Test
    public void aNoticeSwitchIsKeptByTheServer() {
        // The server stores notice switches as a map from switch number to 0 or 1; the fans switch
        // is number 1, so flipping it from on must store 0 and from off must store 1.
        signIn("aria");
        int uid = Configure.getInstance().getLastUid();
        boolean before = Configure.getInstance().isFansRemind();
        MessageSetting settings = Robolectric.buildActivity(MessageSetting.class).setup().get();
        settings.findViewById(R.id.setting_fans_setting).performClick();
        StandIn.await("the switch", () -> Configure.getInstance().isFansRemind() != before);
        // The wait first requires the local setting to flip, which marks the server's answer as
        // handled.
        assertEquals(Map.of(1, before ? 0 : 1), MoreJobsTest.<Map<Integer, Map<String, Object>>>state("users").get(uid).get("noticeSwitch"));
    }

    @Test
    public void discoverRecommendsPeopleToFollowAndListsWhatToFind() {
        // bo's recommendations list aria first, and "follow all" must add her to bo's set in the
        // server's focus map.
        MainActivity main = signIn("bo");
        int bo = Configure.getInstance().getLastUid();
        RecomFocusActivity recom = Robolectric.buildActivity(RecomFocusActivity.class).setup().get();
        StandIn.await("recommendations", () -> !recom.recomAdapter.friendList.isEmpty());
        int aria = recom.recomAdapter.friendList.get(0).uid;
        recom.findViewById(R.id.btn_focus_all).performClick();
        Map<Integer, Set<Integer>> focus = state("focus");
        StandIn.await("the follow", () -> focus.get(bo).contains(aria));
        // Discover then lists 4 rows; the first is titled "Popular singers" and the third has type
        // 1.
        FindFragment find = (FindFragment) list(main, FindFragment.class, SimpleListFragment.createArguments(true, false, false, ""), 4);
        assertEquals("Popular singers", ((FindInfo) find.dataAdapter.getItem(0)).title);
        assertEquals(1, ((FindInfo) find.dataAdapter.getItem(2)).type);
    }

    @Test
    public void findRowsOpenServerPagesAndDeepLinks() throws Exception {
        MainActivity main = signIn("aria");
        FindFragment find = (FindFragment) list(main, FindFragment.class, SimpleListFragment.createArguments(true, false, false, ""), 4);
        // Row 0 opens WebViewActivity on the server's popular page with a token query added; the
        // URL is also fetched over HTTP to show it serves the page.
        find.dataAdapter.itemClickListener.onItemClick(null, 0);
        WebViewActivity web = (WebViewActivity) StandIn.follow(find.getActivity());
        String loaded = Shadows.shadowOf(web.webView).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(StandIn.server().baseUrl() + "/app/popular/index.html?") && loaded.contains("token="));
        HttpURLConnection page = (HttpURLConnection) new URL(loaded).openConnection();
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>popular</h1>"));
        }
        // Row 1 carries an app link in its imageUrl; its uid query must reach UserInfoActivity as
        // the "uid" extra, and that start is looked for on the application's shadow.
        FindInfo star = (FindInfo) find.dataAdapter.getItem(1);
        find.dataAdapter.itemClickListener.onItemClick(null, 1);
        Intent profile = Shadows.shadowOf(find.getActivity().getApplication()).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(Integer.parseInt(Uri.parse(star.imageUrl).getQueryParameter("uid")), profile.getIntExtra("uid", 0));
        // An app link given as the page URL is handled without loading anything: the web screen
        // finishes at once and starts RechargeActivity, as the /purchase link does.
        Intent recharge = new Intent(main, WebViewActivity.class).putExtra("ACTION_WEBVIEW_URL", "alravex://alravex.app/purchase");
        WebViewActivity link = Robolectric.buildActivity(WebViewActivity.class, recharge).setup().get();
        assertTrue(link.isFinishing());
        assertEquals(RechargeActivity.class.getName(), Shadows.shadowOf(link).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theWebViewsBridgeServesTheAppsOwnPageButNotAnotherSiteFollowedInIt() throws Exception {
        String own = StandIn.server().baseUrl() + "/app/help/";
        // The bridge's close must act only while the web view shows one of the app's own pages; it
        // runs from the main looper, so the looper is idled before each check. After a foreign URL
        // is followed close leaves the screen open, and after the app's own URL it finishes it.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("ACTION_WEBVIEW_URL", own)).setup().get();
        WebViewActivity.WebInvoke bridge = new WebViewActivity.WebInvoke(web);
        web.webViewClient.shouldOverrideUrlLoading(web.webView, "https://elsewhere.example/page");
        bridge.close();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(web.isFinishing());
        web.webViewClient.shouldOverrideUrlLoading(web.webView, own);
        bridge.close();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.isFinishing());
    }

    @Test
    public void shopSellsAFrameThatTheAccessoryListThenShows() throws Exception {
        signIn("aria");
        int uid = Configure.getInstance().getLastUid();
        // The balance before buying, from the server, to check it drops by exactly one unit's
        // price.
        int gold = gold(uid);
        ShopProductListActivity shop = Robolectric.buildActivity(ShopProductListActivity.class).setup().get();
        StandIn.await("the shop tabs", () -> shop.fragments != null);
        ShopProductListFragment frames = (ShopProductListFragment) shop.fragments[0];
        // The frames tab holds a single product; clicking it opens its product screen.
        StandIn.await("the frames", () -> frames.dataAdapter != null && frames.dataAdapter.getDataCount() == 1);
        frames.dataAdapter.itemClickListener.onItemClick(null, 0);
        ShopProductActivity product = (ShopProductActivity) StandIn.follow(shop);
        assertEquals("Golden Frame", ((TextView) product.findViewById(R.id.productTitle)).getText().toString());
        product.findViewById(R.id.btn_buy).performClick();
        // The buy dialog is a fragment tagged ShopProductBuyInput; its amount is set to 1 before
        // confirming.
        StandIn.await("the buy dialog", () -> product.getSupportFragmentManager().findFragmentByTag("ShopProductBuyInput") != null);
        ShopProductInputDialog dialog = (ShopProductInputDialog) product.getSupportFragmentManager().findFragmentByTag("ShopProductBuyInput");
        dialog.amountEdit.setText("1");
        dialog.getView().findViewById(R.id.btn_confirm).performClick();
        // The cost of one unit is the price of the product's first config, for example a balance
        // of 500 and a price of 120 must leave 380 both on screen and on the server.
        int price = ((ShopProduct) frames.dataAdapter.getItem(0)).configs.get(0).price;
        StandIn.await("the new balance", () -> product.goldView.getText().toString().equals(String.valueOf(gold - price)));
        assertEquals(gold - price, gold(uid));
        // The controller is kept so the list can be taken through pause, stop and destroy after
        // going back.
        ActivityController<AccessoryListActivity> list = Robolectric.buildActivity(AccessoryListActivity.class).setup();
        AccessoryListActivity mine = list.get();
        StandIn.await("the accessory tabs", () -> mine.fragments != null);
        AccessoryListFragment owned = (AccessoryListFragment) mine.fragments[0];
        // The accessory list's first tab must then hold exactly the bought frame.
        StandIn.await("the frame owned", () -> owned.dataAdapter != null && owned.dataAdapter.getDataCount() == 1);
        assertEquals(List.of("Golden Frame"), texts(owned.controller.recyclerView, R.id.title));
        // Worn, it frames the user's avatar on the profile once she leaves the list (which then refreshes her info).
        owned.controller.recyclerView.getChildAt(0).findViewById(R.id.btn_status).performClick();
        // The server's accessory records for this uid: wearing the frame turns the first record's
        // "show" from 0 to another value.
        List<Map<String, Object>> worn = MoreJobsTest.<Map<Integer, List<Map<String, Object>>>>state("accessories").get(uid);
        StandIn.await("the frame worn", () -> !worn.get(0).get("show").equals(0));
        mine.getOnBackPressedDispatcher().onBackPressed();
        // Taking the controller through pause, stop and destroy completes the leave that back
        // started.
        list.pause().stop().destroy();
        IntentHelper.startUserInfoActivity(uid, "Aria");
        UserInfoActivity profile = (UserInfoActivity) StandIn.follow(product);
        // The profile's avatar name must equal the url of the accessory now worn.
        String frame = ((Accessory) owned.dataAdapter.getItem(0)).url;
        StandIn.await("the framed avatar", () -> profile.controller != null && profile.controller.userInfo != null
                && frame.equals(profile.controller.userInfo.getAvatarName()));
        // Her card in a KTV room, opened from her avatar among the online users, shows it too.
        KtvLiveActivity ktv = KtvLiveJobsTest.open(profile, KtvLiveJobsTest.roomId());
        // KtvLiveJobsTest opens the room from the profile; her row among the online users sits at
        // her index in singerUids.
        KtvLiveFragment live = ktv.fragment;
        StandIn.await("her among the online users", () -> live.joinedRoom && KtvDataManager.instance.singerUids.contains(uid));
        StandIn.row(live.onlineRecyclerView, KtvDataManager.instance.singerUids.indexOf(uid)).findViewById(R.id.avatar).performClick();
        UserInfoCardDialog[] card = new UserInfoCardDialog[1];
        // The card is a child fragment of the live fragment; the wait needs the second child of
        // its avatar view to have a drawable.
        StandIn.await("the framed card", () -> (card[0] = (UserInfoCardDialog) live.getChildFragmentManager().findFragmentByTag("UserInfoCardDialog"))
                != null && card[0].avatarView != null && ((ImageView) card[0].avatarView.getChildAt(1)).getDrawable() != null);
        // The avatar view must be laid out and square.
        assertTrue(card[0].avatarView.getHeight() > 0);
        assertEquals(card[0].avatarView.getWidth(), card[0].avatarView.getHeight());
        // Leaving the room ends the test without keeping the KTV session open.
        KtvLiveJobsTest.leave(ktv);
    }

    @Test
    public void rewardTasksOpenTheirLinkAndLetTheVideoTaskRun() throws Exception {
        MainActivity main = signIn("aria");
        // The reward list from admob.getActionList has 3 rows; rows 1 and 2 hold the task buttons.
        RewardTaskListFragment tasks = (RewardTaskListFragment) list(main, RewardTaskListFragment.class,
                SimpleCmdListFragment.newArguments("admob.getActionList", true, true, true, ""), 3);
        List<View> buttons = new ArrayList<>();
        RecyclerView list = tasks.controller.recyclerView;
        for (int position = 1; position < 3; position++) {
            // The rows are created and bound by hand rather than through layout, so each button
            // exists and carries its ActionInfo as tag.
            RecyclerView.ViewHolder row = tasks.dataAdapter.createViewHolder(list,
                    tasks.dataAdapter.getItemViewType(position));
            tasks.dataAdapter.bindViewHolder(row, position);
            buttons.add(row.itemView.findViewById(R.id.btn_action_run));
        }
        for (View b : buttons) {
            // A type 1 task opens its link in WebViewActivity on the server's help page; any other
            // type runs the video task.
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
    public void musicBoxPlaysThePickedPlaylistAndListsWhatPlays() {
        // The adapter counts 2 playlists while three texts show: the "my collection" entry sits in
        // a header above them.
        signInToPlay("aria");
        SongRecommendActivity now = Robolectric.buildActivity(SongRecommendActivity.class).setup().get();
        now.findViewById(R.id.action_right).performClick();
        MusicBoxActivity box = (MusicBoxActivity) StandIn.follow(now);
        MusicBoxFragment lists = (MusicBoxFragment) box.getSupportFragmentManager().findFragmentByTag("MusicBoxActivity");
        StandIn.await("the playlists", () -> lists.dataAdapter != null && lists.dataAdapter.getDataCount() == 2);
        assertEquals(List.of(box.getString(R.string.music_box_my_collection), box.getString(R.string.good_voice),
                box.getString(R.string.music_box_random_listen)), texts(lists.controller.recyclerView, R.id.text));
        List<View> rows = new ArrayList<>();
        views(lists.controller.recyclerView, R.id.text, rows);
        // Row index 1 is the first playlist after the header; picking it closes the box.
        rows.get(1).performClick();
        StandIn.await("the songs", box::isFinishing);
        // Here a song plays out in a moment, and a clip without sound stops the player: the screen shows the song that plays.
        StandIn.await("the playing song", () -> now.presenter.getCurrentSong() != null
                && now.songName.getText().toString().equals(now.presenter.getCurrentSong().songName));
        // Tapping the cover is followed by a wait for the song's length in the time view.
        now.findViewById(R.id.song_cover_iv).performClick();
        TextView duration = now.findViewById(R.id.time);
        StandIn.await("the song's length", () -> duration.getText().length() > 0);
        // The queue opens in a dialog tagged PlayingSongListDialog; the list is the dialog's first
        // child fragment, and it must hold every song in MusicBox.
        now.findViewById(R.id.img_list).performClick();
        StandIn.await("the playing list", () -> now.getSupportFragmentManager().findFragmentByTag("PlayingSongListDialog") != null);
        PlayingSongListFragment playing = (PlayingSongListFragment) ((DialogFragment) now.getSupportFragmentManager()
                .findFragmentByTag("PlayingSongListDialog")).getChildFragmentManager().getFragments().get(0);
        StandIn.await("the queue", () -> playing.dataAdapter != null && playing.dataAdapter.getDataCount() == MusicBox.getInstance().songs.size());
        // It opens at the song then playing, which here may already have given way to one scrolled out of sight.
        assertTrue(playing.dataAdapter.dataList.stream().anyMatch(item -> now.songName.getText().toString()
                .equals(String.valueOf(((MediaDescriptionCompat) item).getTitle()))));
    }

    @Test
    public void thePlayingListOpenedWhileThePlayerReconnectsFailsAndLoadsOnRetry() {
        signInToPlay("aria");
        SongRecommendActivity now = Robolectric.buildActivity(SongRecommendActivity.class).setup().get();
        now.findViewById(R.id.img_list).performClick();
        // Pending transactions are run so the dialog and its list exist before the connection
        // drops.
        now.getSupportFragmentManager().executePendingTransactions();
        // The player's service goes away as the list opens, before it asks for the queue.
        DPlayer.getInstance().connection.connectionCallback.onConnectionSuspended();
        // Losing the connection before the queue is asked for must make the list show a single
        // load_failed tip with a retry button.
        PlayingSongListFragment playing = (PlayingSongListFragment) ((DialogFragment) now.getSupportFragmentManager()
                .findFragmentByTag("PlayingSongListDialog")).getChildFragmentManager().getFragments().get(0);
        StandIn.await("the failed load", () -> {
            List<View> tip = new ArrayList<>();
            views(playing.getView(), R.id.textView1, tip);
            return tip.size() == 1 && now.getString(R.string.load_failed).equals(((TextView) tip.get(0)).getText().toString());
        });
        List<View> retry = new ArrayList<>();
        views(playing.getView(), R.id.button1, retry);
        // Retry is tapped only after the player has reconnected; the queue then loads with every
        // song in MusicBox and the retry button goes out of view.
        StandIn.await("the player service", () -> Boolean.TRUE.equals(DPlayer.getInstance().connection.connected.getValue()));
        retry.get(0).performClick();
        StandIn.await("the queue", () -> playing.dataAdapter != null && playing.dataAdapter.getDataCount() == MusicBox.getInstance().songs.size()
                && !retry.get(0).isShown());
    }

    @Test
    public void feedbackAnsweredWithinTheWaitDialogsDelayLeavesNoWaitDialog() throws Exception {
        signIn("aria");
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        feedback.feedbackEdit.setText("the echo is too loud");
        // After the commit, the main looper is idled every 20 ms, for at most 60 s of real time,
        // until sendTask is cleared.
        feedback.commitButton.performClick();
        // The app's clock stands still until the reply is handled: it comes before the dialog's 100 ms.
        for (long end = System.currentTimeMillis() + 60_000; feedback.sendTask != null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // The answered feedback closes the screen; advancing the looper 200 ms, past the wait
        // dialog's 100 ms delay, must leave no loading dialog.
        assertTrue(feedback.isFinishing());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(feedback.loadingDialog);
    }

    @Test
    public void ratingASongStoresTheStarsAndShowsTheAverage() {
        signInToPlay("aria");
        EvaluateSongActivity rate = Robolectric.buildActivity(EvaluateSongActivity.class).setup().get();
        // The first song to rate is taken from the list the screen loads.
        StandIn.await("songs to rate", () -> rate.evaluateList != null && !rate.evaluateList.isEmpty());
        long song = rate.getCurrentEvaluateInfo().songSummary.songId;
        StandIn.await("the rating unlocked after 10 s of the song", rate.ratingBar::isClickable);
        // Child 3 of the rating bar is the fourth star, so the rating is 4, and the description
        // shows many_people_evaluate filled with 4.
        rate.ratingBar.getChildAt(3).performClick();
        StandIn.await("the rating", () -> rate.evaluateDesc.getText().toString().equals(rate.getString(R.string.many_people_evaluate, 4)));
        // The server's judges map holds song id, then uid, then stars; the user's entry for this
        // song must be 4.
        Map<Long, Map<Integer, Integer>> judges = state("judges");
        assertEquals(Integer.valueOf(4), judges.get(song).get(Configure.getInstance().getLastUid()));
    }

    @Test
    public void shortVideosListThePublishedClips() {
        signIn("aria");
        // Publishes a short clip straight through SongDataMgr, with the request's fields given as
        // name and value pairs.
        SongDataMgr.getInstance().sendRequest(null, "song.uploadMv", "cmd", "song.uploadMv", "melodyId", "103", "isShort", "1",
                "title", "Short clip");
        VideoClipsListActivity clips = Robolectric.buildActivity(VideoClipsListActivity.class).setup().get();
        ShortVideoListFragment list = (ShortVideoListFragment) clips.getSupportFragmentManager().getFragments().get(0);
        // A forced refresh loads the list; it must hold 2 clips, the second being the new one
        // marked as video.
        list.refreshLayout.autoRefresh(true);
        StandIn.await("the clips", () -> list.adapter != null && list.adapter.videoList != null && list.adapter.videoList.size() == 2);
        assertEquals("Short clip", list.adapter.videoList.get(1).summary.songName);
        assertTrue(list.adapter.videoList.get(1).summary.isVideo);
    }

    @Test
    public void anAgentSignsASingerFromTheMarket() {
        signIn("aria");
        int uid = Configure.getInstance().getLastUid();
        // The balance before signing, from the server, to check it drops by the singer's price.
        int gold = gold(uid);
        HappyMarketActivity market = Robolectric.buildActivity(HappyMarketActivity.class).setup().get();
        HappyRecommendUsersFragment recommended = (HappyRecommendUsersFragment) market.fragments[0];
        List<View> buttons = new ArrayList<>();
        StandIn.await("the singers", () -> {
            buttons.clear();
            if (recommended.getView() != null) views(recommended.getView(), R.id.btn_contract, buttons);
            return !buttons.isEmpty();
        });
        // Each contract button carries its HappyUser as tag, which gives the singer's price and
        // nickname.
        HappyUser singer = (HappyUser) buttons.get(0).getTag();
        buttons.get(0).performClick();
        // The price is confirmed in a dialog tagged with the tip title; the server balance must
        // then be exactly the old gold minus singer.price.
        String tag = market.getString(R.string.title_tip);
        StandIn.await("the price", () -> market.getSupportFragmentManager().findFragmentByTag(tag) != null);
        ((DialogFragment) market.getSupportFragmentManager().findFragmentByTag(tag)).getView().findViewById(R.id.btn_confirm).performClick();
        StandIn.await("the contract", () -> gold(uid) == gold - singer.price);
        HappyAgentActivity agent = Robolectric.buildActivity(HappyAgentActivity.class).setup().get();
        StandIn.await("the agent's info", () -> agent.happyUser != null);
        // After one contract, the agent's info counts one singer.
        assertEquals(1, agent.happyUser.singersCount);
        HappyAgentFragment records = (HappyAgentFragment) agent.fragments[0];
        // aria's records also hold a contract that another test of this class made with her as the singer
        StandIn.await("the contract's record", () -> records.dataAdapter != null && records.dataAdapter.getDataCount() > 0
                && texts(records.controller.recyclerView, R.id.nick).contains(singer.nickname));
    }

    @Test
    public void theMarketsSearchFindsASingerByNick() {
        signIn("aria");
        HappyMarketActivity market = Robolectric.buildActivity(HappyMarketActivity.class).setup().get();
        // A search for "bo" must find exactly one singer, shown as "Bo".
        market.findViewById(R.id.btn_search).performClick();
        HappySearchActivity search = (HappySearchActivity) StandIn.follow(market);
        ((TextView) search.findViewById(R.id.input)).setText("bo");
        search.findViewById(R.id.btn_search).performClick();
        StandIn.await("Bo among the singers found", () -> search.searchFragment.dataAdapter != null
                && texts(search.searchFragment.controller.recyclerView, R.id.nick).equals(List.of("Bo")));
    }

    @Test
    public void singersListTheHotArtistsAndTheSearchedOnes() {
        MainActivity main = signIn("aria");
        // The sing tab is the main screen's third tab, whose fragment is tagged "tab2"; its view
        // must exist before its buttons are used.
        main.findViewById(MainActivity.TAB_IDS[2]).performClick();
        Fragment[] page = new Fragment[1];
        StandIn.await("the sing tab", () -> (page[0] = main.getSupportFragmentManager().findFragmentByTag("tab2")) != null
                && page[0].getView() != null);
        page[0].getView().findViewById(R.id.btn_songs_singer).performClick();
        HotSingerActivity hot = (HotSingerActivity) StandIn.follow(main);
        // The hot singers' first tab holds one singer; the third tab, opened by its tab view,
        // holds two bands.
        SingerListFragment singers = (SingerListFragment) hot.fragments[0];
        StandIn.await("the male singers", () -> singers.dataAdapter != null && singers.dataAdapter.getDataCount() == 1);
        assertEquals("Stand-in Duo", texts(singers.controller.recyclerView, R.id.text).get(0));
        hot.tabLayout.getTabAt(2).view.performClick();
        SingerListFragment bands = (SingerListFragment) hot.fragments[2];
        StandIn.await("the bands", () -> bands.dataAdapter != null && bands.dataAdapter.getDataCount() == 2);
        assertTrue(texts(bands.controller.recyclerView, R.id.text).containsAll(List.of("Local Band", "Test Trio")));
        page[0].getView().findViewById(R.id.btn_song_search).performClick();
        SearchActivity search = (SearchActivity) StandIn.follow(main);
        StandIn.await("the search tabs", () -> search.searchFragment.tabFragments != null);
        // The search's second tab lists singers; "choir" must find exactly one.
        search.searchFragment.tabLayout.getTabAt(1).select();
        search.searchFragment.searchInput.setText("choir");
        search.findViewById(R.id.btn_search).performClick();
        SingerListFragment found = (SingerListFragment) search.searchFragment.tabFragments[1];
        StandIn.await("the found singer", () -> found.dataAdapter != null && found.dataAdapter.getDataCount() == 1);
        assertEquals("Sample Choir", texts(found.controller.recyclerView, R.id.text).get(0));
    }

    @Test
    public void theAgentsPagesListTheSingerItSigned() throws Exception {
        // Accounts are driven through ChatJobsTest.Peer calls without a screen: bo makes a
        // contract with aria as the singer before bo logs in.
        ChatJobsTest.Peer aria = new ChatJobsTest.Peer("aria", "aria-pass");
        new ChatJobsTest.Peer("bo", "bo-pass").call("cmd=happyagent.makeContract&singer=" + aria.uid);
        signIn("bo");
        HappyAgentActivity agent = Robolectric.buildActivity(HappyAgentActivity.class).setup().get();
        StandIn.await("the agent's page", () -> agent.fragments != null && agent.fragments[0].getView() != null);
        // The "my singers" page replaces the content with a HappyMySingersFragment, which must
        // list one signed singer.
        agent.fragments[0].getView().findViewById(R.id.ll_btn_my_singers).performClick();
        HappyMySingersFragment[] singers = new HappyMySingersFragment[1];
        StandIn.await("the signed singer", () -> (singers[0] = (HappyMySingersFragment) agent.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)) != null && singers[0].dataAdapter != null && singers[0].dataAdapter.getDataCount() == 1);
        // The row is created and bound by hand, so its nick and delete button can be read without
        // layout; the delete button must be visible.
        RecyclerView.ViewHolder row = singers[0].dataAdapter.createViewHolder(singers[0].controller.recyclerView,
                singers[0].dataAdapter.getItemViewType(0));
        singers[0].dataAdapter.bindViewHolder(row, 0);
        assertEquals(aria.nick, ((TextView) row.itemView.findViewById(R.id.nick)).getText().toString());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.btn_del_contract).getVisibility());
    }

    @Test
    public void twoSingersAgentPagesShowTheirOwnPriceRanks() throws Exception {
        ChatJobsTest.Peer aria = new ChatJobsTest.Peer("aria", "aria-pass"), bo = new ChatJobsTest.Peer("bo", "bo-pass");
        // aria follows bo and bo stops following aria before aria logs in.
        aria.call("cmd=user.addFocus&focusUid=" + bo.uid);
        bo.call("cmd=user.cancelFocus&focusUid=" + aria.uid);
        signIn("aria");
        // Each pair is a singer's uid and the rank their page must show: bo 1, aria 2. The page
        // opens on tab 1, the singer fragment, for that uid.
        for (int[] singer : new int[][]{{bo.uid, 1}, {aria.uid, 2}}) {
            HappyAgentActivity page = Robolectric.buildActivity(HappyAgentActivity.class,
                    new Intent().putExtra("USER_ID", singer[0]).putExtra("TAB_POSITION", 1)).setup().get();
            StandIn.await("the singer's page", () -> page.fragments != null && ((HappySingerFragment) page.fragments[1]).mPriceRankText != null);
            assertEquals(page.getString(R.string.hagent_my_price_rank, String.valueOf(singer[1])),
                    ((HappySingerFragment) page.fragments[1]).mPriceRankText.getText().toString());
        }
    }

    @Test
    public void aProductsPicturesSwipeToTheLastOne() {
        signIn("aria");
        ShopProductListActivity shop = Robolectric.buildActivity(ShopProductListActivity.class).setup().get();
        StandIn.await("the shop tabs", () -> shop.fragments != null);
        ShopProductListFragment frames = (ShopProductListFragment) shop.fragments[0];
        StandIn.await("the frames", () -> frames.dataAdapter != null && frames.dataAdapter.getDataCount() == 1);
        // The product from the frames tab is reused with its first picture added three more times,
        // giving four.
        ShopProduct frame = (ShopProduct) frames.dataAdapter.getItem(0);
        // Four pictures: swiping to the last drops the first pages from the pager.
        for (int i = 0; i < 3; i++) frame.pictures.add(frame.pictures.get(0));
        ShopProductActivity product = Robolectric.buildActivity(ShopProductActivity.class,
                new Intent(shop, ShopProductActivity.class).putExtra("SHOP_PRODUCT", frame)).setup().get();
        // Moving to pages 1, 2 and 3 without smooth scrolling must leave the indexer showing
        // "4/4".
        for (int i = 1; i < 4; i++) product.picturesPager.setCurrentItem(i, false);
        StandIn.await("the last picture", () -> product.indexerView.getText().toString().equals("4/4"));
    }

    @Test
    public void aNewPlaylistShowsInMyMusicBoxCollection() {
        signIn("aria");
        MusicBoxActivity box = Robolectric.buildActivity(MusicBoxActivity.class).setup().get();
        MusicBoxFragment root = (MusicBoxFragment) box.getSupportFragmentManager().findFragmentByTag("MusicBoxActivity");
        // The collection entry is the adapter's header; tapping its text opens the
        // MusicBoxCatalogFragment for the user's own playlists.
        StandIn.await("the collection entry", () -> root.dataAdapter != null && root.dataAdapter.headerView != null);
        root.dataAdapter.headerView.findViewById(R.id.text).performClick();
        MusicBoxCatalogFragment[] mine = new MusicBoxCatalogFragment[1];
        StandIn.await("my collection", () -> (mine[0] = (MusicBoxCatalogFragment) box.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MusicBoxCatalogFragment).findFirst().orElse(null)) != null && mine[0].dataAdapter != null);
        box.findViewById(R.id.action_right).performClick();
        // The first bottom option starts a new playlist, asking for its name in an InputDialog
        // tagged new_catalog_dialog.
        StandIn.await("the options", () -> mine[0].getChildFragmentManager().findFragmentByTag("BottomOptionsDialog_CatalogAction") != null);
        ((BottomOptionsDialog) mine[0].getChildFragmentManager().findFragmentByTag("BottomOptionsDialog_CatalogAction")).optionsList.performItemClick(null, 0, 0);
        StandIn.await("the name dialog", () -> mine[0].getChildFragmentManager().findFragmentByTag("new_catalog_dialog") != null);
        InputDialog name = (InputDialog) mine[0].getChildFragmentManager().findFragmentByTag("new_catalog_dialog");
        name.inputView.setText("Drive");
        name.getView().findViewById(R.id.btn_confirm).performClick();
        // Confirming "Drive" must make the collection hold one playlist, whose bound row shows
        // that name.
        StandIn.await("the new playlist", () -> mine[0].dataAdapter.getDataCount() == 1);
        RecyclerView.ViewHolder row = mine[0].dataAdapter.createViewHolder(mine[0].controller.recyclerView, mine[0].dataAdapter.getItemViewType(0));
        mine[0].dataAdapter.bindViewHolder(row, 0);
        assertEquals("Drive", ((TextView) row.itemView.findViewById(R.id.name)).getText().toString());
    }

}
