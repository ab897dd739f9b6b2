/*
 * Robolectric tests drive the app's screens end to end against one server object taken from
 * StandIn.server() for the whole class. They log in through the real login screen, then follow
 * each activity the app starts, and read or change the server's state by reflection on api:
 * collections such as praisesOf, collectsOf and focusOf, and maps such as users and works. That
 * state is shared by every test in the class, so tests that edit stored works or the photo wall
 * put the old values back in finally blocks. Before each test, @Before waits for the player
 * service to connect. The helpers lay lists out at fixed sizes so that their rows exist before
 * they are tapped.
 */
package com.obtalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.StandIn;
import com.obtalin.component.MaxLinearLayout;
import com.obtalin.controller.GiftGivingTest;
import com.obtalin.controller.WorkInfoController;
import com.obtalin.dialog.BottomOptionsDialog;
import com.obtalin.dialog.GiftGivingDialog;
import com.obtalin.dialog.MoreInfoDialog;
import com.obtalin.event.EventData;
import com.obtalin.fragments.ContentEditFragment;
import com.obtalin.fragments.DoubleSimpleDialogFragment;
import com.obtalin.im.fragments.AttenDialogFragment;
import com.obtalin.model.gson.GiftPeopleDataInfo;
import com.obtalin.fragments.FeedFragment;
import com.obtalin.fragments.HomeFragment;
import com.obtalin.fragments.SongShareDialogFragment;
import com.obtalin.model.FeedInfo;
import com.obtalin.model.MedalInfo;
import com.obtalin.model.UserInfo;
import com.obtalin.model.SongSummary;
import com.obtalin.songlyric.LyricOnelineView;
import com.obtalin.fragments.MyWorksFragment;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.im.ChatJobsTest;
import com.obtalin.util.IntentHelper;
import com.obtalin.videoclips.fragment.MyVideoClipsFragment;

import app.alravex.dplayer.DPlayer;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Works and people: my works and favourites, playing a work, comment, like, favourite, a share in the friends feed, a profile,
 * follow, profile edit (seeded: aria 5001 sings 5003/5005, bo 5002 sings 5004/5006; aria follows bo).
 */
@RunWith(RobolectricTestRunner.class)
public class WorkAndProfileTest {

    /**
     * Typed as Object because it is only ever reached through ReflectionHelpers. It is set once
     * and shared by all tests, so whatever one test stores there stays visible to the tests that
     * run after it.
     */
    private static Object api;

    @BeforeClass
    public static void server() throws Exception {
        // Runs once, before any @Before, so the same server instance answers every login, work and
        // profile request in this class.
        api = StandIn.server().api;
    }

    /** The app's player as its start makes it: bound to this test's app's service. */
    @Before
    public void player() {
        // Boolean.TRUE.equals turns a missing value into false instead of a NullPointerException.
        // The check therefore just stays false until the connection's connected value really holds
        // true.
        StandIn.await("the player service", () -> Boolean.TRUE.equals(DPlayer.getInstance().connection.connected.getValue()));
    }

    /** The phone is on Wi-Fi (the app plays works on Wi-Fi only by default). */
    public static void onWifi() {
        // Robolectric's shadow of the connectivity service decides what the app sees as the active
        // network, so the state must be set here, on the application's own service.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are the detailed state CONNECTED, type TYPE_WIFI, subtype 0, available
        // true and state CONNECTED, which is a fully connected Wi-Fi link.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Logs in on Wi-Fi and returns the main screen. */
    static Activity login(String name) {
        // Set before the login screen is built, so the app reads Wi-Fi from its first check
        // onwards.
        onWifi();
        // setup() takes the screen through create, start and resume, so its views exist. The
        // password is derived from the name: "aria" gives "aria-pass", the same credentials the
        // chat peers use in another test.
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText(name + "-pass");
        login.findViewById(R.id.login).performClick();
        // A one-element array, because the lambda below may only capture effectively final locals
        // yet still needs to hand back the activity it found.
        Activity[] main = new Activity[1];
        // Each check asks StandIn.follow for the activity started from the login screen and keeps
        // it. The condition is true only once that activity is a MainActivity, so an intermediate
        // screen is not taken as the result.
        StandIn.await("the main screen", () -> (main[0] = StandIn.follow(login)) instanceof MainActivity);
        return main[0];
    }

    /** Opens a work by id as a chat message or a notification does. */
    private static WorkActivity openWork(Activity from, long songId) {
        // No activity is passed to the call, so the started WorkActivity is picked up afterwards
        // through StandIn.follow(from).
        IntentHelper.startWorkActivity(0, "test", songId, 0);
        WorkActivity work = (WorkActivity) StandIn.follow(from);
        // Three outcomes end the wait: the info controller is set (the work loaded), the screen is
        // finishing, or the "no song" tip is visible. The last is the outcome that the unknown id
        // 999999 produces.
        StandIn.await("the work", () -> work.infoController != null || work.isFinishing()
                || work.findViewById(R.id.tips_no_song_layout).getVisibility() == View.VISIBLE);
        return work;
    }

    /** A collection the stand-in server keeps (e.g. "collectsOf", uid). */
    private static Collection<Object> server(String what, Object key) {
        // The boxed type of the key picks the overload. An Integer uid such as 5001 calls the int
        // version (collectsOf, focusOf, photosOf); anything else, such as the song id 5004L, calls
        // the long version. Passing 5004 without the L would therefore look for an int method.
        Class<?> type = key instanceof Integer ? int.class : long.class;
        // The generic return of callInstanceMethod is inferred as Collection<Object>, so callers
        // can use contains, add, isEmpty and size directly on the result.
        return ReflectionHelpers.callInstanceMethod(api, what, ReflectionHelpers.ClassParameter.from(type, key));
    }

    /**
     * Searches only the activity's top-level support fragments and wants the exact class, so a
     * subclass never matches. A fragment whose view is not yet created is skipped.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == type && f.getView() != null) return type.cast(f);
        }
        // null means "not there yet", and the await conditions that call this helper treat it as
        // false.
        return null;
    }

    /**
     * The RecyclerView creates row views only when measured and laid out, so it is given an exact
     * 1000 by 3000 box first.
     */
    private static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        // getChildAt counts visible children, so index i is adapter position i only while the list
        // is scrolled to its top. It returns null if fewer rows fit.
        return list.getChildAt(i);
    }

    /** Taps row i of a menu dialog's list, laid out on a phone screen. */
    static void tapRow(Fragment dialog, int i) {
        // The dialog's view must already exist, which is why callers first wait for fragment(...)
        // to return non-null.
        ListView list = dialog.getView().findViewById(R.id.list);
        // A ListView also builds its child views only during layout, so it gets a 1080 by 1920
        // phone-sized box.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // performItemClick is given the same view, position and adapter id that a real tap would
        // deliver to the list's item listener.
        list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
    }

    @Test
    public void myWorksListsTheUsersWorksAndARowPlaysWithItsLyricsAndTakesAComment() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a phone
        // aria, uid 5001, is seeded with the works 5003 and 5005.
        login("aria");
        MyWorksNewActivity mine = Robolectric.buildActivity(MyWorksNewActivity.class).setup().get();
        // fragment() is called twice because the first call may return null. The count of 2
        // matches aria's two seeded works.
        StandIn.await("my works", () -> fragment(mine, MyWorksFragment.class) != null
                && fragment(mine, MyWorksFragment.class).adapter.getItemCount() == 2);
        MyWorksFragment page = fragment(mine, MyWorksFragment.class);
        // The first row of aria's list is expected to be 5005, the other of her two works.
        assertEquals(5005, page.adapter.getItem(0).summary.songId);
        row(page.recyclerView, 0).performClick();
        WorkActivity work = (WorkActivity) StandIn.follow(mine);
        // The screen loading is not enough; the wait also requires the shared player to report
        // 5005 as its current song.
        StandIn.await("playing", () -> work.infoController != null && DPlayer.getInstance().isCurrentSong(5005));
        // The lyrics must be loaded before commenting, since the test name also asks that the row
        // plays with its lyrics.
        StandIn.await("the lyrics", () -> work.playController != null && work.playController.isLrcReady);
        WorkInfoController info = work.infoController;
        // Lets the initial comment load finish before any sends. The counts expected below start
        // from zero, so this work is meant to have no comments beforehand.
        StandIn.await("the comments", () -> info.noMoreComments);
        String[] texts = {"lovely take", "and again"};
        for (int i = 0; i < texts.length; i++) {
            Thread.sleep(60); // the app takes a send within 50 ms of the last for a double tap
            // Each round opens the comment input again and sends through the input controller's
            // own edit text and button.
            work.findViewById(R.id.work_play_comment).performClick();
            info.inputController.inputEditText.setText(texts[i]);
            info.inputController.sendButton.performClick();
            // The count string is built with i + 1: after the first send it reads as 1 comment,
            // after the second as 2.
            String count = work.getString(R.string.total_comments, i + 1);
            StandIn.await("the comment counted", () -> count.contentEquals(info.commentCountView.getText()));
        }
        StandIn.await("the stored comment", () -> {
            // The server keeps every comment in one map keyed by comment id, and each value holds
            // its fields by name.
            Map<Long, Map<String, Object>> all = ReflectionHelpers.callInstanceMethod(api, "comments");
            // The songId is compared with 5005L because Long.equals returns false for an Integer
            // 5005.
            return all.values().stream().anyMatch(c -> "lovely take".equals(c.get("content")) && c.get("songId").equals(5005L));
        });
    }

    @Test
    public void myWorksEntersManageModeAfterItsViewIsRebuilt() {
        login("aria");
        MyWorksNewActivity mine = Robolectric.buildActivity(MyWorksNewActivity.class).setup().get();
        StandIn.await("my works", () -> fragment(mine, MyWorksFragment.class) != null);
        MyWorksFragment page = fragment(mine, MyWorksFragment.class);
        // Detaching and re-attaching with commitNow destroys the fragment's view and builds it
        // again while the fragment instance stays the same.
        mine.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        mine.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        // The activity's right action must reach the same fragment instance after its view was
        // rebuilt, which the selectMode check below proves.
        mine.actionRightView.performClick();
        assertTrue(page.selectMode);
    }

    @Test
    public void aWorkIsLikedAndFavouritedAndListedInTheFavourites() throws Exception {
        // 5004 is one of bo's works, opened by aria.
        WorkActivity work = openWork(login("aria"), 5004);
        work.findViewById(R.id.work_play_praise).performClick();
        // praisesOf is keyed by the song id (a long) and holds the uids of the users who liked it,
        // here 5001.
        StandIn.await("the like", () -> server("praisesOf", 5004L).contains(5001));
        favourite(work);
        // The client flag comes first, then the server state is checked: collectsOf is keyed by
        // aria's uid and holds song ids as Long.
        StandIn.await("the favourite", () -> work.infoController.collected);
        assertTrue(server("collectsOf", 5001).contains(5004L));
        FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        // works stays null until the favourites load, so it is checked before the stream.
        StandIn.await("the favourites", () -> favourites.adapter.works != null
                && favourites.adapter.works.stream().anyMatch(w -> w.summary.songId == 5004));
    }

    @Test
    public void aLikerTakenFromTheFullAvatarRowLetsTheNextOneShow() {
        // A bare FragmentActivity only hosts the layout; no app screen is involved.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MaxLinearLayout avatars = new MaxLinearLayout(host); // as the work screen's row of likers
        // Each child is 100 wide, so an exact 300 width fits three of the four children added
        // below.
        avatars.setChildSize(100, 0);
        for (int i = 0; i < 4; i++) avatars.addView(new View(host), new LinearLayout.LayoutParams(100, 100));
        int spec = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        avatars.measure(spec, spec);
        // Removing the first child leaves three. The one that was fourth is now at index 2 and
        // must become visible on the next measure.
        avatars.removeViewAt(0);
        avatars.measure(spec, spec);
        assertEquals(View.VISIBLE, avatars.getChildAt(2).getVisibility());
    }

    /**
     * Opens the More menu and taps its favourite button. The two tests that call this then wait
     * for the controller's collected flag.
     */
    private static void favourite(WorkActivity work) {
        work.findViewById(R.id.work_play_more).performClick();
        StandIn.await("the more menu", () -> fragment(work, MoreInfoDialog.class) != null);
        fragment(work, MoreInfoDialog.class).getView().findViewById(R.id.btn_more_favorite).performClick();
    }

    @Test
    public void theSingersProfileOpensFromTheWorkAndIsFollowed() throws Exception {
        // Logged in as bo, uid 5002. In the seed, aria already follows bo.
        login("bo");
        // The "position" extra of 4 opens the main screen on the Me page whose counts are read
        // further down.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("position", 4)).setup();
        WorkActivity work = openWork(main.get(), 5003);
        // 5003 is aria's work, so its singer avatar leads to aria's profile.
        work.findViewById(R.id.player_avatarview).performClick();
        UserInfoActivity profile = (UserInfoActivity) StandIn.follow(work);
        // The profile counts as loaded only when the controller has its userInfo and the title
        // shows the name "Aria".
        StandIn.await("the profile", () -> profile.controller != null && profile.controller.userInfo != null
                && "Aria".contentEquals(((TextView) profile.findViewById(R.id.action_title)).getText()));
        profile.findViewById(R.id.btn_attention).performClick();
        // focusOf(5002) is the set of uids bo follows, so it now has to contain aria's 5001.
        StandIn.await("the follow", () -> server("focusOf", 5002).contains(5001));
        // Back on the Me page, its counts read the follow (aria follows bo from the seed).
        main.pause().resume();
        TextView following = main.get().findViewById(R.id.tv_focus_num);
        // Following 1 is bo's new follow of aria; Fans 1 is aria's seeded follow of bo.
        StandIn.await("the Me page's count", () -> "Following 1".contentEquals(following.getText()));
        assertEquals("Fans 1", ((TextView) main.get().findViewById(R.id.tv_fan_num)).getText().toString());
        FocusActivity focus = Robolectric.buildActivity(FocusActivity.class).setup().get();
        assertEquals("Following (1)", ((TextView) focus.findViewById(R.id.action_title)).getText().toString());
        // The title is checked at once, but the rows load later, hence the wait.
        StandIn.await("the follows", () -> focus.adapter.getItemCount() > 0);
        assertEquals(5001, focus.adapter.getItemAt(0).user.uid);
        // Her row's follow icon offers the chat and unfollow menu; its unfollow ends the follow.
        StandIn.row(focus.recyclerView, 0).findViewById(R.id.im_contact_item_attention).performClick();
        StandIn.await("the follow menu", () -> fragment(focus, AttenDialogFragment.class) != null);
        // Row 1 of the follow menu is the unfollow; the chat action is the other row.
        tapRow(fragment(focus, AttenDialogFragment.class), 1);
        // A fanType of 0 on the row is the client's view of the ended follow, and the server set
        // is checked next.
        StandIn.await("the unfollow", () -> focus.adapter.getItemAt(0).user.fanType == 0);
        assertFalse(server("focusOf", 5002).contains(5001));
    }

    @Test
    public void twoUsersWhoFollowEachOtherSeeTheFriendIconOnTheirFansLists() throws Exception {
        // The peers talk to the server directly with the seeded credentials, without going through
        // any screen.
        ChatJobsTest.Peer aria = new ChatJobsTest.Peer("aria", "aria-pass"), bo = new ChatJobsTest.Peer("bo", "bo-pass");
        // aria already follows bo from the seed, so bo's follow of aria is the one new link this
        // test makes.
        aria.call("cmd=user.addFocus&focusUid=" + bo.uid);
        bo.call("cmd=user.addFocus&focusUid=" + aria.uid);
        try {
            // For each of the two users, the fans list must hold exactly the other user, and that
            // row's icon must be the friend icon.
            for (String name : new String[]{"aria", "bo"}) {
                login(name);
                FansActivity fans = Robolectric.buildActivity(FansActivity.class).setup().get();
                StandIn.await("the fans", () -> fans.adapter.getItemCount() == 1);
                ImageView icon = StandIn.row(fans.recyclerView, 0).findViewById(R.id.im_contact_item_attention);
                // getCreatedFromResId reports which drawable resource the icon was inflated from,
                // so the check compares resource ids, not pixels.
                assertEquals(R.drawable.card_icon_friend, Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        } finally {
            // Only bo's follow is cancelled, which brings the follows back to the seeded state of
            // aria following bo.
            bo.call("cmd=user.cancelFocus&focusUid=" + aria.uid);
        }
    }

    @Test
    public void aShareFromTheWorkScreenIsListedInTheFollowersFeed() throws Exception {
        // bo shares aria's work 5003.
        WorkActivity work = openWork(login("bo"), 5003);
        work.findViewById(R.id.work_play_share_song).performClick();
        StandIn.await("the share menu", () -> fragment(work, SongShareDialogFragment.class) != null);
        // The sixth action: share to the friends feed.
        row(fragment(work, SongShareDialogFragment.class).getView().findViewById(R.id.share_action_list), 5).performClick();
        ShareActivity share = (ShareActivity) StandIn.follow(work);
        share.descEdit.setText("hear this");
        share.findViewById(R.id.action_right).performClick();
        // Finishing is the only sign waited for here; the server side is checked through aria's
        // feed instead.
        StandIn.await("the share", share::isFinishing);
        // aria follows bo: the home screen's feed tab lists bo's share of aria's work.
        MainActivity main = (MainActivity) login("aria");
        HomeFragment[] home = new HomeFragment[1];
        // The home page is found by its "tab0" tag. Its tabLayout is created with its view, so
        // both must be present.
        StandIn.await("the home tab", () -> (home[0] = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("tab0")) != null
                && home[0].tabLayout != null);
        // Tab 4 is the friends feed, and fragments[4] is the page that belongs to it.
        home[0].tabLayout.getTabAt(4).select();
        FeedFragment feed = (FeedFragment) home[0].fragments[4];
        StandIn.await("the feed", () -> feed.feedController != null && feed.feedController.adapter.feeds.size() == 1);
        FeedInfo shared = feed.feedController.adapter.feeds.get(0);
        assertEquals("Bo", shared.nickname);
        assertEquals("Aria", shared.songOwner.nickname);
        // The feed item's id is the shared song's id, 5003, not a separate share id.
        assertEquals(5003, shared.feedId);
        assertEquals("hear this", shared.comment);
    }

    @Test
    public void theProfileEditSavesTheSignatureAndANewPhoto() throws Exception {
        login("aria");
        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
        // The users map is keyed by int uid, and each value holds a user's stored fields by name.
        Map<Integer, Map<String, Object>> users = ReflectionHelpers.getField(api, "users");
        edit.findViewById(R.id.me_edit_avatar_layout).performClick();
        StandIn.await("the photo menu", () -> edit.getSupportFragmentManager().findFragmentByTag("AvatarOptionDialog") != null
                && ((BottomOptionsDialog) edit.getSupportFragmentManager().findFragmentByTag("AvatarOptionDialog")).optionsList != null);
        ((BottomOptionsDialog) edit.getSupportFragmentManager().findFragmentByTag("AvatarOptionDialog")).optionsList.performItemClick(null, 1, 1);
        StandIn.pickPicture(edit, true);
        // String.valueOf turns a missing head into "null", so the check is false until the upload
        // path is stored rather than failing.
        StandIn.await("the stored photo", () -> String.valueOf(users.get(5001).get("head")).contains("/files/up/"));
        edit.findViewById(R.id.me_edit_sign_layout).performClick();
        StandIn.await("the editor", () -> fragment(edit, ContentEditFragment.class) != null);
        fragment(edit, ContentEditFragment.class).inputEdit.setText("sings at dawn");
        // The editor's text is saved by the activity's action menu, not by the fragment.
        edit.findViewById(R.id.action_menu).performClick();
        StandIn.await("the stored signature", () -> "sings at dawn".equals(users.get(5001).get("sign")));
    }

    @Test
    public void anUnknownWorkShowsItIsGoneAndAnAlreadyFavouriteOneStaysFavourite() throws Exception {
        Activity main = login("aria");
        // 999999 is not a seeded work, so openWork returns once the no-song tip shows.
        WorkActivity gone = openWork(main, 999999);
        TextView tip = gone.findViewById(R.id.tips_no_song_layout).findViewById(R.id.tips_info_tv);
        assertEquals(gone.getString(R.string.song_is_deleted), tip.getText().toString());
        // The listener is registered before the work opens, so the state event cannot be sent
        // before anything listens for it.
        FavouriteState state = new FavouriteState();
        EventBus.getDefault().register(state);
        WorkActivity work = openWork(main, 5006);
        StandIn.await("the favourite state", () -> state.told);
        // Unregistered at once so the listener does not go on receiving events during later tests.
        EventBus.getDefault().unregister(state);
        // 5006 is bo's work and aria has not favourited it, so the screen starts with collected
        // false.
        assertFalse(work.infoController.collected);
        // The favourite is stored straight on the server, so the tap below acts on a work the
        // server already has as aria's favourite.
        server("collectsOf", 5001).add(5006L);
        favourite(work);
        StandIn.await("the favourite", () -> work.infoController.collected);
    }

    @Test
    public void aCommentedWorkShowsItsCommentsAsBarrageAndItsSingerLimitsWhoSeesIt() throws Exception {
        // bo comments on aria's work through a direct server call before aria opens it.
        new ChatJobsTest.Peer("bo", "bo-pass").call("cmd=comment.addComment&song=5003&comment=bravo");
        WorkActivity work = openWork(login("aria"), 5003);
        View screen = work.getWindow().getDecorView();
        // The whole window is laid out at phone size so that the barrage view has room to add its
        // flying comments.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        StandIn.await("the comment flying by", () -> work.barrageView.getChildCount() > 0);
        assertEquals("bravo", ((TextView) work.barrageView.getChildAt(0)).getText().toString());
        work.findViewById(R.id.more_action_iv).performClick();
        StandIn.await("the work menu", () -> fragment(work, AttenDialogFragment.class) != null);
        // Row 1 of the work menu opens the choice of who may see the work; aria may change it
        // because 5003 is hers.
        tapRow(fragment(work, AttenDialogFragment.class), 1);
        StandIn.await("who may see it", () -> fragment(work, DoubleSimpleDialogFragment.class) != null);
        ListView limits = fragment(work, DoubleSimpleDialogFragment.class).getView().findViewById(R.id.list);
        limits.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        limits.layout(0, 0, 1080, 1920);
        // Row 0's image being visible marks the current choice before a new one is picked.
        assertEquals(View.VISIBLE, limits.getChildAt(0).findViewById(R.id.image).getVisibility());
        limits.performItemClick(limits.getChildAt(1), 1, 1);
        Map<String, Object> song = ReflectionHelpers.callInstanceMethod(api, "work", ReflectionHelpers.ClassParameter.from(long.class, 5003L));
        // showType 2 is the stored value for the row 1 choice, showing the work to fewer people.
        StandIn.await("the work shown to fewer people", () -> Integer.valueOf(2).equals(song.get("showType")));
    }

    @Test
    public void aWorksRedPacketGivesTheListenerAShareOnce() throws Exception {
        // The red packet tag must be visible on 5004 as soon as the work opens.
        WorkActivity work = openWork(login("aria"), 5004);
        assertEquals(View.VISIBLE, work.findViewById(R.id.tv_red_wallet).getVisibility());
        Map<Integer, Map<String, Object>> users = ReflectionHelpers.getField(api, "users");
        // aria's balance is read before the packet is opened, so the gain can be checked as a
        // difference.
        int gold = (Integer) users.get(5001).get("bean");
        work.findViewById(R.id.work_play_more).performClick();
        StandIn.await("the more menu", () -> fragment(work, MoreInfoDialog.class) != null);
        fragment(work, MoreInfoDialog.class).getView().findViewById(R.id.btn_more_redpacket).performClick();
        // The success text is formatted with 10, the amount this packet is expected to give.
        String won = work.getString(R.string.get_red_wallet_success, 10);
        StandIn.await("the share", () -> won.contentEquals(work.infoController.redWalletView.textView.getText()));
        assertEquals(gold + 10, users.get(5001).get("bean"));
        // packetNum is the count the work holds after this open, as the client reads it.
        assertEquals(2, work.infoController.song.packetNum);
        Map<String, Object> packet = ReflectionHelpers.callInstanceMethod(api, "workPacket", ReflectionHelpers.ClassParameter.from(long.class, 5004L));
        // opened maps uid to amount, so exactly one entry, aria's 5001 with 10, shows she took one
        // share and only one.
        assertEquals(Map.of(5001, 10), packet.get("opened"));
    }

    @Test
    public void aGiftOnAWorkPutsItsGiverOnTheWorkScreenAndAtTheHeadOfTheGiversList() throws Exception {
        Activity main = login("aria");
        WorkActivity work = openWork(main, 5006);
        work.findViewById(R.id.work_play_send_gift).performClick();
        // The dialog is usable only once its adapter is built with the three gifts and the user's
        // beans have loaded above zero.
        StandIn.await("the gift list", () -> fragment(work, GiftGivingDialog.class) != null
                && fragment(work, GiftGivingDialog.class).presenter.adapter != null
                && fragment(work, GiftGivingDialog.class).presenter.adapter.getItemCount() == 3
                && fragment(work, GiftGivingDialog.class).presenter.beans > 0);
        GiftGivingDialog dialog = fragment(work, GiftGivingDialog.class);
        GiftGivingTest.pick(dialog, 0);
        dialog.sendView.performClick();
        // gainsOf(5006L) holds one map for each gift given on the work.
        List<Object> gains = ReflectionHelpers.callInstanceMethod(api, "gainsOf", ReflectionHelpers.ClassParameter.from(long.class, 5006L));
        StandIn.await("the gift at the server", () -> !gains.isEmpty());
        StandIn.await("the gift shown on the work", () -> work.giftAnimLayout != null && work.giftAnimLayout.getVisibility() == View.VISIBLE);
        // Six more givers of smaller gifts fill the strip, which then shows its arrow to the whole list.
        for (int i = 1; i < 7; i++) gains.add(Map.of("uid", 6000 + i, "name", "Fan " + i, "cost", i, "qty", 1));
        // The work is opened again so the screen fetches the givers with the six added.
        WorkActivity again = openWork(main, 5006);
        StandIn.await("the givers", () -> again.findViewById(R.id.tv_more_arrow).getVisibility() == View.VISIBLE);
        GiftPeopleDataInfo.GiftPeopleDataInfo_ givers = again.infoController.giftDataInfo.data;
        // aria's larger gift puts her first, ahead of the six cheaper givers.
        assertEquals("Aria", givers.list.get(0).name);
        assertEquals("Bo", givers.singer.name);
        again.findViewById(R.id.tv_more_arrow).performClick();
        GiftGivingListActivity list = (GiftGivingListActivity) StandIn.follow(again);
        // The head view of the givers list shows the top giver in its first content row.
        LinearLayout first = list.presenter.adapter.headView.findViewById(R.id.ll_content_1);
        assertEquals("Aria", ((TextView) first.getChildAt(0)).getText().toString());
        assertEquals(givers.song.name, list.songNameView.getText().toString());
    }

    @Test
    public void aVoteInTheRunningEventCountsForTheWork() throws Exception {
        Activity main = login("bo");
        WorkActivity work = openWork(main, 5003);
        // Issue 1 is the running event the seed puts 5003 in.
        StandIn.await("the event", () -> work.eventInfo.issue == 1);
        // bo starts with 3 votes.
        assertEquals(3, work.eventInfo.myVotes);
        work.findViewById(R.id.tv_vote).performClick();
        assertEquals(View.VISIBLE, work.findViewById(R.id.box_vote).getVisibility());
        work.findViewById(R.id.btn_vote).performClick();
        // The work is opened again so the score is read back from the server.
        WorkActivity again = openWork(main, 5003);
        StandIn.await("the counted vote", () -> again.eventInfo.score == 1);
        // One vote spent leaves 3 - 1 = 2.
        assertEquals(2, again.eventInfo.myVotes);
        assertEquals(1, again.eventInfo.rank);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPinnedWorkLeadsTheSingersListAndAnOnlyMeWorkIsHiddenFromOthers() throws Exception {
        // The stored work map is changed in place, and the finally block puts its fields back.
        Map<String, Object> stored = ((Map<Long, Map<String, Object>>) ReflectionHelpers.getField(api, "works")).get(5003L);
        try {
            stored.put("isShort", 1); // a part: the profile lists it under the short audios too
            Activity main = login("aria");
            WorkActivity work = openWork(main, 5003);
            work.findViewById(R.id.more_action_iv).performClick();
            StandIn.await("the work menu", () -> fragment(work, AttenDialogFragment.class) != null);
            // Row 2 of the work menu pins the work; the server then stores a top value above zero.
            tapRow(fragment(work, AttenDialogFragment.class), 2);
            // top is cast to Long, so it must always be stored as a Long, which is why the reset
            // writes 0L.
            StandIn.await("the pin", () -> (Long) stored.get("top") > 0);
            work.findViewById(R.id.more_action_iv).performClick();
            StandIn.await("the work menu", () -> fragment(work, AttenDialogFragment.class) != null);
            tapRow(fragment(work, AttenDialogFragment.class), 1);
            StandIn.await("the audience choice", () -> fragment(work, DoubleSimpleDialogFragment.class) != null);
            // Row 2 of the audience choice is only me, stored as showType 1.
            tapRow(fragment(work, DoubleSimpleDialogFragment.class), 2);
            StandIn.await("only me", () -> stored.get("showType").equals(1));
            MyWorksNewActivity mine = Robolectric.buildActivity(MyWorksNewActivity.class).setup().get();
            StandIn.await("my works", () -> fragment(mine, MyWorksFragment.class) != null
                    && fragment(mine, MyWorksFragment.class).adapter.getItemCount() == 2);
            // Once pinned, 5003 heads aria's own list even though it is now only-me.
            assertEquals(5003, fragment(mine, MyWorksFragment.class).adapter.getItem(0).summary.songId);

            Activity other = login("bo");
            IntentHelper.startUserInfoActivity(5001, "Aria");
            UserInfoActivity profile = (UserInfoActivity) StandIn.follow(other);
            // bo, as another user, sees only 5005, because the only-me work is hidden from him.
            StandIn.await("aria's public works only", () -> songs(profile).equals(List.of(5005L)));
        } finally {
            // The types match what the checks read: top as a Long, showType as an Integer compared
            // through equals.
            stored.put("top", 0L);
            stored.put("showType", 0);
            stored.put("isShort", 0);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aShortVideoIsListedInTheVideoClipsTab() throws Exception {
        Map<String, Object> stored = ((Map<Long, Map<String, Object>>) ReflectionHelpers.getField(api, "works")).get(5003L);
        try {
            stored.put("isShort", 1);
            // Both fields are needed together: isShort marks the work as short, and mode marks it
            // as video.
            stored.put("mode", "video");
            login("aria");
            MyWorksNewActivity mine = Robolectric.buildActivity(MyWorksNewActivity.class).setup().get();
            // Page 1 of the pager is the video clips tab.
            mine.viewPager.setCurrentItem(1);
            StandIn.await("the video clips", () -> fragment(mine, MyVideoClipsFragment.class) != null
                    && fragment(mine, MyVideoClipsFragment.class).adapter.getItemCount() == 1);
            assertEquals(5003, fragment(mine, MyVideoClipsFragment.class).adapter.getItem(0).summary.songId);
        } finally {
            stored.put("isShort", 0);
            stored.put("mode", "");
        }
    }

    @Test
    public void aPhotoPutOnTheWallIsDeletedFromIt() throws Exception {
        login("bo");
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        // Index 0 of the empty wall is the add tile.
        row(photos.gridView, 0).findViewById(R.id.icon_view).performClick(); // the add tile
        StandIn.pickPicture(photos, false);
        // Both the screen's list and the server's photosOf(5002) must hold the one photo.
        StandIn.await("the photo on the wall", () -> photos.adapter.dataList.size() == 1 && server("photosOf", 5002).size() == 1);
        // The right action switches the screen into the mode where a tile can be picked and
        // deleted.
        photos.actionRight.performClick();
        row(photos.gridView, 0).findViewById(R.id.icon_view).performClick();
        photos.deleteButton.performClick();
        StandIn.await("the photo deleted", () -> server("photosOf", 5002).isEmpty());
        assertTrue(photos.adapter.dataList.isEmpty());
    }

    @Test
    public void aPhotoBatchWhoseLastUploadFailsStillShowsTheOneThatWentUp() throws Exception {
        login("bo");
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        // Waits for the first load, so its result cannot replace the list this test builds up.
        StandIn.await("the wall", () -> !photos.initialLoad);
        Collection<Object> wall = server("photosOf", 5002);
        try {
            // Two pictures picked: the first went up (the server keeps it), the second failed.
            wall.add(Map.of("id", 9001L, "url", "up.png", "thumb", "up.png", "uid", 5002, "top", 0));
            // Two pending uploads, so the screen waits for both results before refreshing the
            // wall.
            photos.pendingUploads = 2;
            // Result 0 carries the uploaded name; result 1 carries the failed one, so the batch
            // ends with one failure.
            photos.uploadListener.onUploadResult(0, "up.png");
            photos.uploadListener.onUploadResult(1, "no picture");
            StandIn.await("the uploaded photo on the wall", 10, () -> photos.adapter.dataList.size() == 1);
        } finally {
            // The wall is emptied again so later tests find bo's wall empty.
            wall.clear();
        }
    }

    @Test
    public void aClosedGiftListNoLongerHearsTheUserInfos() {
        login("aria");
        ActivityController<GiftListActivity> gifts = Robolectric.buildActivity(GiftListActivity.class,
                new Intent().putExtra("user_id", 5002)).setup();
        // Going through pause, stop and destroy is what must remove the screen from the manager's
        // listeners.
        gifts.pause().stop().destroy();
        // The manager's listeners are checked directly for the destroyed activity.
        assertFalse(UserInfoManager.getInstance().listeners.contains(gifts.get()));
    }

    @Test
    public void aSongEditWhoseWaitWasCancelledStillTakesItsReply() {
        login("aria");
        // The song is built by hand and passed in the intent, so no load is needed.
        SongSummary song = new SongSummary();
        song.songId = 5005;
        song.desc = "old words";
        EditSongInfoActivity edit = Robolectric.buildActivity(EditSongInfoActivity.class, new Intent().putExtra("songInfo", song)).setup().get();
        edit.etDesc.setText("sung at dawn");
        edit.actionRight.performClick();
        // The wait is cancelled through its listener; the edit reply must still arrive and show
        // the success dialog.
        edit.loadingDialog.cancelListener.onClick(null); // the user cancels the wait
        StandIn.await("the edit's success", () -> edit.successDialog != null);
    }

    @Test
    public void thePlayingLyricLineAndItsHighlightStandOutFromWhatLiesBehindThem() throws Exception {
        // Lyrics need external storage to be mounted, as on a phone.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a phone
        WorkActivity work = openWork(login("aria"), 5005);
        LyricOnelineView line = work.findViewById(R.id.mLrcView);
        StandIn.await("a lyric line", () -> line.lyrics != null && line.currentIndex >= 0);
        View behind = line;
        while (!(behind.getBackground() instanceof ColorDrawable)) behind = (View) behind.getParent();
        int colour = ((ColorDrawable) behind.getBackground()).getColor();
        // ColorUtils.calculateContrast throws if the background is not opaque. Both the normal
        // text paint and the highlight paint must reach a ratio of at least 4.5.
        assertTrue(ColorUtils.calculateContrast(line.textPaint.getColor(), colour) >= 4.5);
        assertTrue(ColorUtils.calculateContrast(line.highlightPaint.getColor(), colour) >= 4.5);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aProfileOpenedAgainListsTheWorksAsTheyAreNow() throws Exception {
        // The same in-place change as in the pin test, undone in finally.
        Map<String, Object> stored = ((Map<Long, Map<String, Object>>) ReflectionHelpers.getField(api, "works")).get(5003L);
        try {
            Activity other = login("bo");
            IntentHelper.startUserInfoActivity(5001, "Aria");
            UserInfoActivity profile = (UserInfoActivity) StandIn.follow(other);
            // containsAll lets the first listing hold both of aria's works in any order.
            StandIn.await("aria's works", () -> songs(profile).containsAll(List.of(5003L, 5005L)));
            // She then makes one only-me; her profile, opened again, lists the other one only.
            stored.put("showType", 1);
            IntentHelper.startUserInfoActivity(5001, "Aria");
            // The second profile is followed from the first, so it is a new activity that fetches
            // the works anew.
            UserInfoActivity again = (UserInfoActivity) StandIn.follow(profile);
            StandIn.await("aria's public works only", () -> songs(again).equals(List.of(5005L)));
        } finally {
            stored.put("showType", 0);
        }
    }

    /** The works a profile lists, by id (its header row has none). */
    private static List<Long> songs(UserInfoActivity profile) {
        // Rows without a summary, such as the header, are filtered out. A null list counts as
        // empty, so equals(List.of(5005L)) stays false until the works load. Collecting into a
        // List makes equality depend on order and size.
        return profile.adapter.works == null ? List.of() : profile.adapter.works.stream().filter(w -> w.summary != null)
                .map(w -> w.summary.songId).collect(java.util.stream.Collectors.toList());
    }

    /** Hears the favourite state the work screen announces (event 2043). */
    public static class FavouriteState {
        /**
         * volatile, because the flag is written when EventBus delivers an event and read by the
         * await condition.
         */
        volatile boolean told;

        public void onEventMainThread(EventData event) {
            // The OR keeps the flag true once any 2043 event has arrived, so later events of other
            // types do not clear it.
            told |= event.type == 2043;
        }
    }

    @Test
    public void aUserPassedThroughAParcelKeepsHisMedals() {
        UserInfo user = new UserInfo();
        MedalInfo medal = new MedalInfo();
        medal.name = "Top singer";
        // The medal list is made mutable with an ArrayList.
        user.medals = new ArrayList<>(List.of(medal));
        Parcel parcel = Parcel.obtain();
        user.writeToParcel(parcel, 0);
        // Writing leaves the data position at the end, so it is rewound to 0 before CREATOR reads
        // the user back.
        parcel.setDataPosition(0);
        assertEquals("Top singer", UserInfo.CREATOR.createFromParcel(parcel).medals.get(0).name);
    }
}
