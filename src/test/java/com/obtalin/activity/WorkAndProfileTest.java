package com.obtalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.StandIn;
import com.obtalin.controller.WorkInfoController;
import com.obtalin.dialog.MoreInfoDialog;
import com.obtalin.event.EventData;
import com.obtalin.fragments.ContentEditFragment;
import com.obtalin.fragments.MyWorksFragment;
import com.obtalin.util.IntentHelper;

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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;
import java.util.Map;

/** Works and people: my works and favourites, playing a work, comment, like, favourite, a profile, follow, profile edit (seeded: aria 5001 sings 5003/5005, bo 5002 sings 5004/5006). */
@RunWith(RobolectricTestRunner.class)
public class WorkAndProfileTest {

    private static Object api;

    @BeforeClass
    public static void server() throws Exception {
        api = StandIn.server().api;
    }

    /** The app's player as its start makes it: bound to this test's app's service. */
    @Before
    public void player() {
        StandIn.await("the player service", () -> Boolean.TRUE.equals(DPlayer.getInstance().connection.connected.getValue()));
    }

    /** Logs in on Wi-Fi (the app plays works on Wi-Fi only by default) and returns the main screen. */
    private static Activity login(String name) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText(name + "-pass");
        login.findViewById(R.id.login).performClick();
        Activity[] main = new Activity[1];
        StandIn.await("the main screen", () -> (main[0] = StandIn.follow(login)) instanceof MainActivity);
        return main[0];
    }

    /** Opens a work by id as a chat message or a notification does. */
    private static WorkActivity openWork(Activity from, long songId) {
        IntentHelper.startWorkActivity(0, "test", songId, 0);
        WorkActivity work = (WorkActivity) StandIn.follow(from);
        StandIn.await("the work", () -> work.infoController != null || work.isFinishing()
                || work.findViewById(R.id.tips_no_song_layout).getVisibility() == View.VISIBLE);
        return work;
    }

    /** A collection the stand-in server keeps (e.g. "collectsOf", uid). */
    private static Collection<Object> server(String what, Object key) {
        Class<?> type = key instanceof Integer ? int.class : long.class;
        return ReflectionHelpers.callInstanceMethod(api, what, ReflectionHelpers.ClassParameter.from(type, key));
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == type && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    private static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list.getChildAt(i);
    }

    @Test
    public void myWorksListsTheUsersWorksAndARowPlaysAndTakesAComment() throws Exception {
        login("aria");
        MyWorksNewActivity mine = Robolectric.buildActivity(MyWorksNewActivity.class).setup().get();
        StandIn.await("my works", () -> fragment(mine, MyWorksFragment.class) != null
                && fragment(mine, MyWorksFragment.class).adapter.getItemCount() == 2);
        MyWorksFragment page = fragment(mine, MyWorksFragment.class);
        assertEquals(5005, page.adapter.getItem(0).summary.songId);
        row(page.recyclerView, 0).performClick();
        WorkActivity work = (WorkActivity) StandIn.follow(mine);
        StandIn.await("playing", () -> work.infoController != null && DPlayer.getInstance().isCurrentSong(5005));
        WorkInfoController info = work.infoController;
        work.findViewById(R.id.work_play_comment).performClick();
        info.inputController.inputEditText.setText("lovely take");
        info.inputController.sendButton.performClick();
        StandIn.await("the stored comment", () -> {
            Map<Long, Map<String, Object>> all = ReflectionHelpers.callInstanceMethod(api, "comments");
            return all.values().stream().anyMatch(c -> "lovely take".equals(c.get("content")) && c.get("songId").equals(5005L));
        });
    }

    @Test
    public void aWorkIsLikedAndFavouritedAndListedInTheFavourites() throws Exception {
        WorkActivity work = openWork(login("aria"), 5004);
        work.findViewById(R.id.work_play_praise).performClick();
        StandIn.await("the like", () -> server("praisesOf", 5004L).contains(5001));
        favourite(work);
        StandIn.await("the favourite", () -> work.infoController.collected);
        assertTrue(server("collectsOf", 5001).contains(5004L));
        FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        StandIn.await("the favourites", () -> favourites.adapter.works != null
                && favourites.adapter.works.stream().anyMatch(w -> w.summary.songId == 5004));
    }

    private static void favourite(WorkActivity work) {
        work.findViewById(R.id.work_play_more).performClick();
        StandIn.await("the more menu", () -> fragment(work, MoreInfoDialog.class) != null);
        fragment(work, MoreInfoDialog.class).getView().findViewById(R.id.btn_more_favorite).performClick();
    }

    @Test
    public void theSingersProfileOpensFromTheWorkAndIsFollowed() throws Exception {
        WorkActivity work = openWork(login("bo"), 5003);
        work.findViewById(R.id.player_avatarview).performClick();
        UserInfoActivity profile = (UserInfoActivity) StandIn.follow(work);
        StandIn.await("the profile", () -> profile.controller != null && profile.controller.userInfo != null
                && "Aria".contentEquals(((TextView) profile.findViewById(R.id.action_title)).getText()));
        profile.findViewById(R.id.btn_attention).performClick();
        StandIn.await("the follow", () -> server("focusOf", 5002).contains(5001));
        FocusActivity focus = Robolectric.buildActivity(FocusActivity.class).setup().get();
        StandIn.await("the follows", () -> focus.adapter.getItemCount() > 0);
        assertEquals(5001, focus.adapter.getItemAt(0).user.uid);
    }

    @Test
    public void theProfileEditSavesTheSignature() throws Exception {
        login("aria");
        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
        edit.findViewById(R.id.me_edit_sign_layout).performClick();
        StandIn.await("the editor", () -> fragment(edit, ContentEditFragment.class) != null);
        fragment(edit, ContentEditFragment.class).inputEdit.setText("sings at dawn");
        edit.findViewById(R.id.action_menu).performClick();
        StandIn.await("the stored signature", () -> {
            Map<Integer, Map<String, Object>> users = ReflectionHelpers.getField(api, "users");
            return "sings at dawn".equals(users.get(5001).get("sign"));
        });
    }

    @Test
    public void anUnknownWorkShowsItIsGoneAndAnAlreadyFavouriteOneStaysFavourite() throws Exception {
        Activity main = login("aria");
        WorkActivity gone = openWork(main, 999999);
        TextView tip = gone.findViewById(R.id.tips_no_song_layout).findViewById(R.id.tips_info_tv);
        assertEquals(gone.getString(R.string.song_is_deleted), tip.getText().toString());
        FavouriteState state = new FavouriteState();
        EventBus.getDefault().register(state);
        WorkActivity work = openWork(main, 5006);
        StandIn.await("the favourite state", () -> state.told);
        EventBus.getDefault().unregister(state);
        assertFalse(work.infoController.collected);
        server("collectsOf", 5001).add(5006L);
        favourite(work);
        StandIn.await("the favourite", () -> work.infoController.collected);
    }

    /** Hears the favourite state the work screen announces (event 2043). */
    public static class FavouriteState {
        volatile boolean told;

        public void onEventMainThread(EventData event) {
            told |= event.type == 2043;
        }
    }
}
