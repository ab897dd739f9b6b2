package com.obtalin.activity;

import static com.obtalin.activity.SingJobsTest.chooseToSing;
import static com.obtalin.activity.SingJobsTest.localSongs;
import static com.obtalin.activity.SingJobsTest.save;
import static com.obtalin.activity.SingJobsTest.show;
import static com.obtalin.activity.SingJobsTest.signIn;
import static com.obtalin.activity.SingJobsTest.works;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.StandIn;
import com.obtalin.adapter.LocalSongAdapter;
import com.obtalin.adapter.ProductionAdapter;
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

import java.util.Comparator;
import java.util.Map;

/** Singing a part of song 101 (it ends by itself), saving it and publishing it to the server (a separate JVM: the app keeps its downloads in static state). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SingJobsTest.Speaker.class)
public class SingPublishTest {
    private final SingJobsTest phone = new SingJobsTest();

    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    @Before
    public void devices() {
        phone.devices();
    }

    @After
    public void unplug() {
        phone.unplug();
    }

    @Test
    public void singAPartOfTheSongThenPublishIt() throws Exception {
        MainActivity main = signIn();
        chooseToSing(main).getView().findViewById(R.id.mv_sing_frag_layout).performClick();
        Activity[] next = new Activity[1];
        StandIn.await("the part to sing", () -> (next[0] = StandIn.follow(main)) instanceof LyricCut2Activity);
        LyricCut2Activity cut = (LyricCut2Activity) next[0];
        cut.findViewById(R.id.start_record).performClick();
        StandIn.await("the sing screen", () -> (next[0] = StandIn.follow(cut)) instanceof SingSongActivity);
        SingSongActivity sing = (SingSongActivity) next[0];
        // The part ends by itself: the take goes to the edit screen.
        StandIn.await("the edit screen", () -> show(sing) && Shadows.shadowOf(sing).peekNextStartedActivity() != null);
        next[0] = StandIn.follow(sing);
        LocalSongNewActivity local = save((SongEditActivity) next[0]);
        LocalSongFragment[] list = new LocalSongFragment[1];
        StandIn.await("the listed take", () -> {
            for (Fragment f : local.getSupportFragmentManager().getFragments()) {
                if (f instanceof LocalSongFragment && ((LocalSongFragment) f).songAdapter != null
                        && ((LocalSongFragment) f).songAdapter.getItemCount() == 1) {
                    list[0] = (LocalSongFragment) f;
                }
            }
            return list[0] != null;
        });
        LocalSongAdapter adapter = list[0].songAdapter;
        RecyclerView.ViewHolder row = adapter.createViewHolder(list[0].recyclerView, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        ((LocalSongAdapter.ViewHolder) row).publishButton.performClick();
        SongCommitActivity commit = (SongCommitActivity) StandIn.follow(local);
        Map<Long, Map<String, Object>> works = works();
        int before = works.size();
        commit.findViewById(R.id.action_right).performClick();
        StandIn.await("the upload", () -> works.size() == before + 1);
        Map<String, Object> work = works.values().stream().max(Comparator.comparing(w -> (Long) w.get("id"))).get();
        assertEquals(101, work.get("melodyId"));
        assertEquals("Morning Road", work.get("name"));
        assertTrue("the recording is stored", !String.valueOf(work.get("mp3")).contains("original.wav"));
        StandIn.await("the take marked published", () -> localSongs().get(0).publishStatus == 1);
        long id = (Long) work.get("id");
        // My works (the me tab) lists it.
        main.findViewById(MainActivity.TAB_IDS[4]).performClick();
        StandIn.await("the me tab", () -> main.findViewById(R.id.person_works) != null);
        main.findViewById(R.id.person_works).performClick();
        MyWorksNewActivity mine = (MyWorksNewActivity) StandIn.follow(main);
        StandIn.await("my works listing the work", () -> mine.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof MyWorksFragment && ((MyWorksFragment) f).adapter.works != null
                        && ((MyWorksFragment) f).adapter.works.stream().anyMatch(w -> w.summary.songId == id)));
        // A part is a short work: the profile shows it under the short audios, and their screen lists it.
        IntentHelper.startUserInfoActivity(5001, "Aria");
        UserInfoActivity profile = (UserInfoActivity) StandIn.follow(mine);
        int[] header = new int[1];
        StandIn.await("the short audios on the profile", () -> {
            for (int i = 0; profile.adapter.works != null && i + 1 < profile.adapter.works.size(); i++) {
                if (profile.adapter.works.get(i).type == 1 && profile.adapter.works.get(i + 1).summary.songId == id) {
                    header[0] = i;
                    return true;
                }
            }
            return false;
        });
        RecyclerView.ViewHolder title = profile.adapter.createViewHolder(profile.recyclerView, profile.adapter.getItemViewType(header[0]));
        profile.adapter.bindViewHolder(title, header[0]);
        ((ProductionAdapter.TitleHolder) title).titleView.performClick();
        ShortAudioActivity shorts = (ShortAudioActivity) StandIn.follow(profile);
        StandIn.await("the short audios", () -> shorts.adapter != null && shorts.adapter.works.size() == 1
                && shorts.adapter.works.get(0).summary.songId == id);
    }
}
