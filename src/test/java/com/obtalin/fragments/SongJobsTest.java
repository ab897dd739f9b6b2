package com.obtalin.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.StandIn;
import com.obtalin.activity.MainActivity;
import com.obtalin.activity.SearchActivity;
import com.obtalin.activity.WorkAndProfileTest;
import com.obtalin.activity.WorkActivity;
import com.obtalin.adapter.TabSongListAdapter;
import com.obtalin.controller.SongChooseListController;
import com.obtalin.manager.DownloadMgr;
import com.obtalin.manager.Downloader;
import com.obtalin.model.SongInfo;
import com.obtalin.model.SongSummary;
import com.obtalin.model.datasource.SongInfoSource;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Home charts, picking a song on the sing tab, searching songs and downloading a song's files, as a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class SongJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    private static MainActivity signIn() {
        return StandIn.signIn("aria", "aria-pass");
    }

    private static Fragment tab(MainActivity main, int index) {
        main.findViewById(MainActivity.TAB_IDS[index]).performClick();
        Fragment[] page = new Fragment[1];
        StandIn.await("tab " + index, () -> (page[0] = main.getSupportFragmentManager().findFragmentByTag("tab" + index)) != null
                && page[0].isVisible());
        return page[0];
    }

    private static List<String> names(TabSongListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (SongInfo s : adapter.songList) {
            names.add(s.name);
        }
        return names;
    }

    public static SongChooseListController sungList(Fragment page) {
        SongChooseListFragment list = (SongChooseListFragment) ((SongChooseFragment) page).fragments[0];
        StandIn.await("the daily songs", () -> list.controller != null && list.controller.adapter != null
                && list.controller.adapter.songList.size() == 8);
        return list.controller;
    }

    /** Presses the sing button of the song's row; returns the song once its files are downloaded and it is stored. */
    public static SongInfo download(SongChooseListController list, int id) {
        TabSongListAdapter adapter = list.adapter;
        int position = adapter.indexOfSong(id);
        SongInfo song = adapter.getSongInfoAt(position);
        RecyclerView.ViewHolder row = adapter.createViewHolder(list.recyclerView, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        ((TabSongListAdapter.SongViewHolder) row).playButton.performClick();
        StandIn.await("the download", () -> song.isDownloaded(true) && Downloader.getInstance().tasks.get(id) == null);
        return song;
    }

    /** The row at position, once the list is laid out on a phone's screen. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void homeChartsShowTheWorksOfTheServer() {
        WorkAndProfileTest.onWifi();
        HomeFragment home = (HomeFragment) tab(signIn(), 0);
        SongListFragment charm = (SongListFragment) home.fragments[0];
        StandIn.await("the charm chart", () -> charm.controller != null && charm.controller.adapter.dataList.size() == 4);
        List<String> names = new ArrayList<>();
        for (Object w : charm.controller.adapter.dataList) {
            names.add(((SongSummary) w).songName);
        }
        assertTrue(names.toString(), names.contains("Morning Road") && names.contains("Quiet Engine"));
        assertEquals(5, home.tabLayout.getTabCount());
        row(charm.controller.recyclerView, 1).performClick();
        Activity work = StandIn.follow(home.requireActivity());
        assertTrue(String.valueOf(work), work instanceof WorkActivity);
        assertEquals(((SongSummary) charm.controller.adapter.dataList.get(1)).songId,
                ((SongSummary) work.getIntent().getParcelableExtra("info")).songId);
    }

    @Test
    public void singTabListsTheSongsToPickAndItsRankHasNoSecondPage() {
        Fragment page = tab(signIn(), 2);
        SongChooseListController daily = sungList(page);
        assertEquals("Morning Road", daily.adapter.songList.get(0).name);
        SongChooseListFragment rank = (SongChooseListFragment) ((SongChooseFragment) page).fragments[1];
        ((SongChooseFragment) page).tabLayout.getTabAt(1).select();
        StandIn.await("the sing rank", () -> rank.controller != null && rank.controller.adapter != null
                && rank.controller.adapter.songList.size() == 8);
        // 8 songs are fewer than a page of 20: the list asks for no more.
        assertFalse(rank.controller.mvcHelper.dataSource.hasMore());
    }

    @Test
    public void searchFindsTheSongsByNameOrArtist() {
        Fragment page = tab(signIn(), 2);
        page.getView().findViewById(R.id.btn_song_search).performClick();
        SearchActivity search = (SearchActivity) StandIn.follow(page.getActivity());
        assertNotNull(search);
        StandIn.await("the search screen", () -> search.searchFragment.tabFragments != null
                && ((SongChooseListFragment) search.searchFragment.tabFragments[0]).controller != null);
        search.searchFragment.searchInput.setText("sample choir");
        search.findViewById(R.id.btn_search).performClick();
        SongChooseListFragment songs = (SongChooseListFragment) search.searchFragment.tabFragments[0];
        StandIn.await("the results", () -> songs.controller.adapter.songList.size() == 2);
        assertTrue(names(songs.controller.adapter).containsAll(List.of("Northern Steps", "Window Rain")));
    }

    @Test
    public void singButtonDownloadsAccompanimentLyricsAndPitchLine() {
        SongInfo song = download(sungList(tab(signIn(), 2)), 101);
        for (String url : new String[]{song.music, song.lyric, song.mel}) {
            assertTrue(url, DownloadMgr.hasChosenMusic(url));
        }
        assertTrue(song.isDownloaded(false));
    }

    @Test
    public void melodyListsAreReadFromEveryShapeTheServerSends() throws Exception {
        SongInfoSource source = new SongInfoSource("melody._hot", false);
        String song = "[{\"id\":7}]";
        for (String reply : new String[]{"{\"data\":{\"list\":" + song + "}}", "{\"data\":{\"melodyList\":" + song + "}}",
                "{\"data\":" + song + "}", "{\"melodyList\":" + song + "}"}) {
            assertEquals(reply, 7, source.extractSongArray(new JSONObject(reply)).getJSONObject(0).getInt("id"));
        }
        assertNull(source.extractSongArray(new JSONObject("{\"data\":{}}")));
        assertNull(source.extractSongArray(new JSONObject("{\"songList\":" + song + "}")));
    }
}
