/*
 * Drives two singing flows end to end on Robolectric against a server set up once for the class.
 * In the first, a cut part of a song is sung until it stops, saved and published for the singer
 * only, then found on my works, in the profile's short-audio section and on the short-audio
 * screen. In the second, a whole song is recorded as a chorus with marked lines and published,
 * then a second user opens it, joins it and publishes the join. Helpers from SingJobsTest,
 * SingRulesTest and WorkAndProfileTest handle sign-in, the microphone, tapping and saving. The
 * local helpers chain onto them: singToTheEnd hands the edit screen to save, save returns the
 * local songs screen, and publish returns the newest work the server holds. Every test runs
 * between devices and unplug on one shared SingJobsTest instance.
 */
package com.obtalin.activity;

import static com.obtalin.activity.SingJobsTest.chooseToSing;
import static com.obtalin.activity.SingJobsTest.feedMicrophone;
import static com.obtalin.activity.SingJobsTest.pressSing;
import static com.obtalin.activity.SingJobsTest.voice;
import static com.obtalin.activity.SingJobsTest.localSongs;
import static com.obtalin.activity.SingJobsTest.save;
import static com.obtalin.activity.SingJobsTest.show;
import static com.obtalin.activity.SingJobsTest.sing;
import static com.obtalin.activity.SingJobsTest.signIn;
import static com.obtalin.activity.SingJobsTest.works;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.StandIn;
import com.obtalin.adapter.LocalSongAdapter;
import com.obtalin.adapter.ProductionAdapter;
import com.obtalin.dialog.MoreInfoDialog;
import com.obtalin.fragments.ChorusDialogFragment;
import com.obtalin.model.SongInfo;
import com.obtalin.songlyric.LyricSentence;
import com.obtalin.fragments.MyWorksFragment;
import com.obtalin.util.IntentHelper;
import com.obtalin.fragments.LocalSongFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Singing a part of song 101 (it ends by itself), saving and publishing it (my works and the short audios list it); a whole
 * chorus of song 108 published and joined by another user (a separate JVM: the app keeps its downloads in static state).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SingJobsTest.Speaker.class)
public class SingPublishTest {
    /**
     * One SingJobsTest instance supplies the per-test device setup and teardown; its static
     * helpers are imported above.
     */
    private final SingJobsTest phone = new SingJobsTest();

    /**
     * Runs once before any test of the class, so both tests share the same server and its stored
     * works.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /**
     * Paired with unplug below through the same phone instance, so each test starts and ends with
     * the same device state.
     */
    @Before
    public void devices() {
        phone.devices();
    }

    @After
    public void unplug() {
        phone.unplug();
    }

    /** Sings until the part ends by itself, and saves the take: the local songs screen lists it. */
    private static LocalSongNewActivity singToTheEnd(SingSongActivity sing) {
        // A one-slot array lets the lambda, which may capture only effectively final locals, hand
        // back the activity it found.
        Activity[] next = new Activity[1];
        // Both parts are re-checked on each poll; because of &&, follow is called only once
        // show(sing) returns true, and the wait ends only when the started activity is the edit
        // screen.
        StandIn.await("the edit screen", () -> show(sing) && (next[0] = StandIn.follow(sing)) instanceof SongEditActivity);
        // The cast holds because the wait above ends only when next[0] is a SongEditActivity.
        return save((SongEditActivity) next[0]);
    }

    /** Publishes the newest take on the local songs screen, for everyone or for the singer only; returns the work the server then holds. */
    private static Map<String, Object> publish(LocalSongNewActivity local, boolean onlyMe) throws Exception {
        LocalSongFragment[] list = new LocalSongFragment[1];
        // Waits for a LocalSongFragment whose adapter exists and has at least one row; fragments
        // without a filled list are skipped, and if several qualify, the last one in the manager's
        // list is kept.
        StandIn.await("the listed take", () -> {
            for (Fragment f : local.getSupportFragmentManager().getFragments()) {
                if (f instanceof LocalSongFragment && ((LocalSongFragment) f).songAdapter != null
                        && ((LocalSongFragment) f).songAdapter.getItemCount() > 0) {
                    list[0] = (LocalSongFragment) f;
                }
            }
            return list[0] != null;
        });
        LocalSongAdapter adapter = list[0].songAdapter;
        // The row at position 0 is created and bound by hand instead of being taken from the
        // laid-out RecyclerView, so its publish button exists whatever is on screen.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list[0].recyclerView, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        ((LocalSongAdapter.ViewHolder) row).publishButton.performClick();
        // The publish button must start SongCommitActivity from the local songs screen; any other
        // activity makes this cast throw and fails the test.
        SongCommitActivity commit = (SongCommitActivity) StandIn.follow(local);
        if (onlyMe) {
            commit.findViewById(R.id.ll_setting_listen_limit).performClick();
            Fragment[] who = new Fragment[1];
            // The dialog found by the AuthorityDialog tag is used only once its view exists,
            // because tapRow works on that view.
            StandIn.await("who may hear it", () -> (who[0] = commit.getSupportFragmentManager().findFragmentByTag("AuthorityDialog")) != null
                    && who[0].getView() != null);
            // Row 2 of the dialog is the choice the singer-only test takes; that test then expects
            // showType 1 on the uploaded work.
            WorkAndProfileTest.tapRow(who[0], 2);
        }
        // The size is taken before the commit tap; the wait below ends only when this same map
        // object reports one more entry.
        Map<Long, Map<String, Object>> works = works();
        int before = works.size();
        commit.findViewById(R.id.action_right).performClick();
        StandIn.await("the upload", () -> works.size() == before + 1);
        // The newest work is taken as the one with the largest id; get() cannot fail here, because
        // the map has just grown by one.
        return works.values().stream().max(Comparator.comparing(w -> (Long) w.get("id"))).get();
    }

    /** A finger on the middle of the view moves up or down by dy pixels in 10 px steps; the screen lays out between them. */
    private static void drag(LyricCut2Activity screen, View view, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // x is 10 px inside the view's left edge and y its vertical middle, both in window
        // coordinates, because the events go to the decor view.
        float x = at[0] + 10;
        float y = at[1] + view.getHeight() / 2f;
        View window = screen.getWindow().getDecorView();
        // All events share this down time, so they form one gesture.
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves are about 10 px apart: dy = -240 gives 24 moves, while a |dy| under 5 px rounds to
        // 0 moves, leaving only down and up.
        int steps = Math.round(Math.abs(dy) / 10);
        for (int i = 1; i <= steps; i++) {
            // Advancing the main looper 20 ms before each move lets layout and posted work run, as
            // between real frames.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Event times advance 50 ms per move; the i-th move sits at y + dy*i/steps, so the
            // last one lands exactly on y + dy.
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + 50L * i, MotionEvent.ACTION_MOVE, x, y + dy * i / steps, 0));
        }
        // The finger lifts 50 ms after the last move at the final position; the idle that follows
        // runs whatever the release posted.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 50L * steps + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void singAPartOfTheSongThenPublishIt() throws Exception {
        MainActivity main = signIn();
        chooseToSing(main).getView().findViewById(R.id.mv_sing_frag_layout).performClick();
        Activity[] next = new Activity[1];
        // Tapping the layout inside the chooser should open LyricCut2Activity; the wait keeps
        // reading follow(main) until it does.
        StandIn.await("the part to sing", () -> (next[0] = StandIn.follow(main)) instanceof LyricCut2Activity);
        LyricCut2Activity cut = (LyricCut2Activity) next[0];
        // The part is 3 lines (8 s); its right handle dragged up as far as it goes leaves 1 line (2 s), which is refused.
        StandIn.await("the handles", () -> cut.selectedSeconds == 8);
        // Minus four item heights is more than the part can shrink, so the handle stops at its
        // limit.
        drag(cut, cut.rightHandle, -4 * cut.itemHeight);
        cut.findViewById(R.id.start_record).performClick();
        // The expected toast text is built from the same string resource with the argument "5", so
        // the check does not depend on the wording.
        StandIn.await("the refusal", () -> cut.getString(R.string.over_fragment_limit_min, "5").equals(ShadowToast.getTextOfLatestToast()));
        // Dragged down a line, it takes the second line in again (5 s).
        drag(cut, cut.rightHandle, cut.itemHeight);
        // Compared right after drag's final idle, with no wait, so the label must be updated while
        // the release is handled.
        assertEquals(cut.getString(R.string.lyric_cut_choice, "60", "5"), cut.contentView.getText().toString());
        cut.findViewById(R.id.start_record).performClick();
        StandIn.await("the sing screen", () -> (next[0] = StandIn.follow(cut)) instanceof SingSongActivity);
        // The part ends by itself; she publishes it for herself only.
        Map<String, Object> work = publish(singToTheEnd((SingSongActivity) next[0]), true);
        assertEquals(1, work.get("showType"));
        assertEquals(101, work.get("melodyId"));
        assertEquals("Morning Road", work.get("name"));
        // The stored mp3 path must not name original.wav, so the upload sent the recording and not
        // another file.
        assertTrue("the recording is stored", !String.valueOf(work.get("mp3")).contains("original.wav"));
        // The first local song is taken to be the take just published; publishStatus 1 marks it as
        // published.
        StandIn.await("the take marked published", () -> localSongs().get(0).publishStatus == 1);
        long id = (Long) work.get("id");
        // My works (the me tab) lists it.
        main.findViewById(MainActivity.TAB_IDS[4]).performClick();
        StandIn.await("the me tab", () -> main.findViewById(R.id.person_works) != null);
        main.findViewById(R.id.person_works).performClick();
        MyWorksNewActivity mine = (MyWorksNewActivity) StandIn.follow(main);
        // The work is matched by summary.songId against the id the server gave the upload.
        StandIn.await("my works listing the work", () -> mine.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof MyWorksFragment && ((MyWorksFragment) f).adapter.works != null
                        && ((MyWorksFragment) f).adapter.works.stream().anyMatch(w -> w.summary.songId == id)));
        // A part is a short work: the profile shows it under the short audios, and their screen lists it.
        IntentHelper.startUserInfoActivity(5001, "Aria");
        UserInfoActivity profile = (UserInfoActivity) StandIn.follow(mine);
        int[] header = new int[1];
        // Looks for a title row (type 1) directly followed by the new work and keeps the title's
        // position; i + 1 < size keeps the look-ahead inside the list.
        StandIn.await("the short audios on the profile", () -> {
            for (int i = 0; profile.adapter.works != null && i + 1 < profile.adapter.works.size(); i++) {
                if (profile.adapter.works.get(i).type == 1 && profile.adapter.works.get(i + 1).summary.songId == id) {
                    header[0] = i;
                    return true;
                }
            }
            return false;
        });
        // The title row is built and bound by hand, as in publish, so its view can be clicked
        // without scrolling.
        RecyclerView.ViewHolder title = profile.adapter.createViewHolder(profile.recyclerView,
                profile.adapter.getItemViewType(header[0]));
        profile.adapter.bindViewHolder(title, header[0]);
        ((ProductionAdapter.TitleHolder) title).titleView.performClick();
        ShortAudioActivity shorts = (ShortAudioActivity) StandIn.follow(profile);
        // The short-audio screen must list exactly one work, and that work is the new one.
        StandIn.await("the short audios", () -> shorts.adapter != null && shorts.adapter.works.size() == 1
                && shorts.adapter.works.get(0).summary.songId == id);
    }

    /** aria sings the whole 32 s song as a chorus with her part marked; bo opens it, sees her parts, sings and publishes the join. */
    @Test
    public void aWholeChorusIsPublishedAndAnotherUserJoinsIt() throws Exception {
        MainActivity main = signIn();
        ChorusDialogFragment ways = chooseToSing(main, 108);
        // The song is read from the chooser's arguments so that the second user's microphone can
        // later be fed its voice.
        SongInfo song = ways.getArguments().getParcelable("info");
        ways.getView().findViewById(R.id.chorus_sing_layout).performClick();
        Activity[] next = new Activity[1];
        StandIn.await("the lyric market", () -> (next[0] = StandIn.follow(main)) instanceof LyricMarketActivity);
        LyricMarketActivity market = (LyricMarketActivity) next[0];
        // Her line: the first (left strip); the joiner's: the last (right strip); both sing the others.
        SingRulesTest.tap(market, R.id.left_flow_view, 0);
        SingRulesTest.tap(market, R.id.right_flow_view, 9);
        market.findViewById(R.id.start_record).performClick();
        StandIn.await("the sing screen", () -> (next[0] = StandIn.follow(market)) instanceof SingSongActivity);
        // She sings the whole song (32 s) and ends the take at its end.
        Map<String, Object> chorus = publish(save(sing((SingSongActivity) next[0], "00:32")), false);
        assertEquals(List.of(108, 1, 5001), List.of(chorus.get("melodyId"), chorus.get("isChorus"), chorus.get("uid")));
        // As the upload says: the take's length, and no cut (end 0) for a whole song.
        assertTrue("length " + chorus.get("length"), (Integer) chorus.get("length") >= 30);
        assertEquals(0, chorus.get("endTime"));

        MainActivity bo = StandIn.signIn("bo", "bo-pass");
        // Opens the chorus by the id the server gave it; follow(bo) is read because the second
        // user's main screen is the current one.
        IntentHelper.startWorkActivity(0, "test", (Long) chorus.get("id"), 0);
        WorkActivity work = (WorkActivity) StandIn.follow(bo);
        StandIn.await("the chorus", () -> work.infoController != null && work.currentSong != null);
        work.findViewById(R.id.work_play_more).performClick();
        View[] want = new View[1];
        // Keeps polling until the more dialog has a view holding the i-want-to-sing button, then
        // keeps that button.
        StandIn.await("the more menu", () -> work.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof MoreInfoDialog && f.getView() != null
                        && (want[0] = f.getView().findViewById(R.id.btn_more_i_want_to_sing)) != null));
        want[0].performClick();
        SongInfoActivity info = (SongInfoActivity) StandIn.follow(work);
        // One adapter item, the chorus to join, must be listed before pressSing targets position
        // 0.
        StandIn.await("the chorus to join", () -> info.adapter != null && info.adapter.getItemCount() == 1);
        // The microphone is fed before pressing sing, so the recording that starts has input.
        feedMicrophone(voice(song));
        pressSing(info.adapter, info.recyclerView, 0);
        StandIn.await("the joiner's lyric market", () -> (next[0] = StandIn.follow(info)) instanceof LyricMarketActivity);
        LyricMarketActivity join = (LyricMarketActivity) next[0];
        // aria's marks: her line (1), both (0), the joiner's (2).
        List<LyricSentence> lines = join.lyricSentences;
        // Each type is looked up through row, so placeholder entries in lyricSentences do not
        // shift the line numbers.
        assertEquals("1 0 2", lines.get(SingRulesTest.row(join, 0)).type + " " + lines.get(SingRulesTest.row(join, 1)).type
                + " " + lines.get(SingRulesTest.row(join, 9)).type);
        join.findViewById(R.id.start_record).performClick();
        StandIn.await("the joiner's sing screen", () -> (next[0] = StandIn.follow(join)) instanceof SingSongActivity);
        Map<String, Object> joined = publish(save(sing((SingSongActivity) next[0], "00:32")), false);
        // The join must carry the first work's id as chorusSourceId and the starter's uid as
        // partner.
        assertEquals(List.of(108, 1, 5002, chorus.get("id"), 5001), List.of(joined.get("melodyId"), joined.get("isChorus"),
                joined.get("uid"), joined.get("chorusSourceId"), joined.get("partner")));
    }
}
