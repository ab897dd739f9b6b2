/*
 * Drives the home and sing screens under Robolectric against the server that StandIn.server()
 * starts once for the class, signing in as aria in every test. The helpers build on each other.
 * tab clicks a bottom tab and waits until its fragment is shown. sungList waits until the sing
 * tab's first list holds all eight songs. download presses a row's sing button and waits until the
 * song's files are stored and the downloader has dropped its task. The assertions rest on the
 * server's seeded ids, names, counts and chart orders, and the last test parses hand-built JSON
 * replies without any screen.
 */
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

/** Home banners, rank tiles and charts, the sing tab's lists, searching songs and downloading a song's files, as a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class SongJobsTest {

    /**
     * Runs once before any test, so every sign-in and list load below has a server to answer it.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /**
     * Each test signs in again through StandIn with aria's account and works on the main screen
     * that results.
     */
    private static MainActivity signIn() {
        return StandIn.signIn("aria", "aria-pass");
    }

    private static Fragment tab(MainActivity main, int index) {
        main.findViewById(MainActivity.TAB_IDS[index]).performClick();
        Fragment[] page = new Fragment[1];
        // The one-slot array lets the lambda store the fragment it found, because a lambda can
        // only capture effectively final locals. The tag is "tab" plus the index, so tab 2 is
        // looked up as "tab2". Also requiring isVisible keeps callers off a page that has been
        // added but not yet shown.
        StandIn.await("tab " + index, () -> (page[0] = main.getSupportFragmentManager().findFragmentByTag("tab" + index)) != null
                && page[0].isVisible());
        return page[0];
    }

    private static List<String> names(TabSongListAdapter adapter) {
        // Names are kept in adapter order, so the subList checks in the tests test ranking and not
        // just membership.
        List<String> names = new ArrayList<>();
        for (SongInfo s : adapter.songList) {
            names.add(s.name);
        }
        return names;
    }

    public static SongChooseListController sungList(Fragment page) {
        SongChooseListFragment list = (SongChooseListFragment) ((SongChooseFragment) page).fragments[0];
        // Waiting for the full count of 8, not just a non-empty list, avoids reading an adapter
        // that is only partly filled. The method is public so other test classes can reach the
        // same ready controller.
        StandIn.await("the daily songs", () -> list.controller != null && list.controller.adapter != null
                && list.controller.adapter.songList.size() == 8);
        return list.controller;
    }

    /** Presses the sing button of the song's row; returns the song once its files are downloaded and it is stored. */
    public static SongInfo download(SongChooseListController list, int id) {
        TabSongListAdapter adapter = list.adapter;
        int position = adapter.indexOfSong(id);
        SongInfo song = adapter.getSongInfoAt(position);
        // The row is created and bound by hand from the adapter rather than taken from the
        // RecyclerView, so its button exists even if the row is not laid out.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list.recyclerView, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        ((TabSongListAdapter.SongViewHolder) row).playButton.performClick();
        // Waiting also for the task under this id to be gone means the downloader has finished
        // with the song, not only that its files exist.
        StandIn.await("the download", () -> song.isDownloaded(true) && Downloader.getInstance().tasks.get(id) == null);
        return song;
    }

    /** The home screen: the server's banners and rank tiles, and each chart in its own order (seeded gifts, likes, listens, time). */
    @Test
    public void homeShowsBannersRankTilesAndEachChartInItsOwnOrder() {
        // Puts the network on Wi-Fi through WorkAndProfileTest before the main screen opens and
        // the home tab loads.
        WorkAndProfileTest.onWifi();
        HomeFragment home = (HomeFragment) tab(signIn(), 0);
        // Five tabs. The first four are the charts checked in the loop below.
        assertEquals(5, home.tabLayout.getTabCount());
        SongListFragment charm = (SongListFragment) home.fragments[0];
        StandIn.await("the charm chart", () -> charm.controller != null && charm.controller.adapter.dataList.size() == 4);
        // Row 1 is the second chart entry. It must open WorkActivity carrying that same entry's
        // SongSummary under "info", compared by songId.
        StandIn.row(charm.controller.recyclerView, 1).performClick();
        Activity work = StandIn.follow(home.requireActivity());
        assertTrue(String.valueOf(work), work instanceof WorkActivity);
        assertEquals(((SongSummary) charm.controller.adapter.dataList.get(1)).songId,
                ((SongSummary) work.getIntent().getParcelableExtra("info")).songId);
        // By gifts (5004), by likes (5003), by listens (5005), newest first (5006).
        long[][] orders = {{5004, 5006, 5005, 5003}, {5003, 5006, 5005, 5004}, {5005, 5006, 5003, 5004}, {5006, 5005, 5004, 5003}};
        for (int i = 0; i < orders.length; i++) {
            // Selecting tab i lets chart i load. chart is declared anew on each pass, so each wait
            // looks at its own fragment.
            home.tabLayout.getTabAt(i).select();
            SongListFragment chart = (SongListFragment) home.fragments[i];
            StandIn.await("chart " + i, () -> chart.controller != null && chart.controller.adapter.dataList.size() == 4);
            List<Long> ids = new ArrayList<>();
            for (Object w : chart.controller.adapter.dataList) {
                ids.add(((SongSummary) w).songId);
            }
            // List.of boxes each long to a Long, so equality with the collected ids compares
            // values element by element and in order.
            assertEquals("chart " + i, List.of(orders[i][0], orders[i][1], orders[i][2], orders[i][3]), ids);
        }
        // Banners and rank tiles are checked after the charts and awaited separately: two of each
        // must arrive.
        StandIn.await("the banners and rank tiles", () -> home.bannerController.bannerViewPager.getData().size() == 2
                && home.ranksAdapter.getItemCount() == 2);
    }

    @Test
    public void singTabListsTheSongsToPickAndItsRankHasNoSecondPage() {
        Fragment page = tab(signIn(), 2);
        SongChooseListController daily = sungList(page);
        // Recommended by the likes of their works (seeded: 2 for Morning Road's, 1 for Quiet Engine's).
        assertEquals(List.of("Morning Road", "Quiet Engine", "Blue Harbor"), names(daily.adapter).subList(0, 3));
        // The rank fragment is taken before its tab is selected, and the wait below covers its
        // load after the selection.
        SongChooseListFragment rank = (SongChooseListFragment) ((SongChooseFragment) page).fragments[1];
        ((SongChooseFragment) page).tabLayout.getTabAt(1).select();
        StandIn.await("the sing rank", () -> rank.controller != null && rank.controller.adapter != null
                && rank.controller.adapter.songList.size() == 8);
        // Ranked by sings (seeded 80, 70, ... 10 in id order).
        assertEquals(List.of("Morning Road", "Blue Harbor", "Paper Lanterns"), names(rank.controller.adapter).subList(0, 3));
        // 8 songs are fewer than a page of 20: the list asks for no more.
        assertFalse(rank.controller.mvcHelper.dataSource.hasMore());
    }

    @Test
    public void searchFindsTheSongsByNameOrArtist() {
        Fragment page = tab(signIn(), 2);
        page.getView().findViewById(R.id.btn_song_search).performClick();
        // StandIn.follow yields the activity that the search button started, which is cast to
        // SearchActivity.
        SearchActivity search = (SearchActivity) StandIn.follow(page.getActivity());
        assertNotNull(search);
        // The songs tab must have a controller before text is typed, so the results have a list to
        // land in.
        StandIn.await("the search screen", () -> search.searchFragment.tabFragments != null
                && ((SongChooseListFragment) search.searchFragment.tabFragments[0]).controller != null);
        search.searchFragment.searchInput.setText("sample choir");
        search.findViewById(R.id.btn_search).performClick();
        SongChooseListFragment songs = (SongChooseListFragment) search.searchFragment.tabFragments[0];
        // Exactly two songs must match "sample choir". containsAll leaves their order free.
        StandIn.await("the results", () -> songs.controller.adapter.songList.size() == 2);
        assertTrue(names(songs.controller.adapter).containsAll(List.of("Northern Steps", "Window Rain")));
    }

    @Test
    public void singButtonDownloadsAccompanimentLyricsAndPitchLine() {
        SongChooseListController daily = sungList(tab(signIn(), 2));
        TabSongListAdapter adapter = daily.adapter;
        // Binding song 101's row by hand exposes its size label, playTotal, before any download
        // has happened.
        int position = adapter.indexOfSong(101);
        RecyclerView.ViewHolder row = adapter.createViewHolder(daily.recyclerView, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        // The accompaniment's size in megabytes (a 14 s mono WAV).
        assertEquals("0.59M", ((TabSongListAdapter.SongViewHolder) row).playTotal.getText().toString());
        SongInfo song = download(daily, 101);
        // All three files (accompaniment, lyrics and pitch line) must be recorded by DownloadMgr
        // under their own URLs.
        for (String url : new String[]{song.music, song.lyric, song.mel}) {
            assertTrue(url, DownloadMgr.hasChosenMusic(url));
        }
        // The song must also report downloaded when asked with false, as well as with true, which
        // download already required.
        assertTrue(song.isDownloaded(false));
    }

    @Test
    public void melodyListsAreReadFromEveryShapeTheServerSends() throws Exception {
        // Only extractSongArray is used, on replies built in the test.
        SongInfoSource source = new SongInfoSource("melody._hot", false);
        String song = "[{\"id\":7}]";
        // The four accepted shapes are an array under data.list, under data.melodyList, as data
        // itself, or under a top-level melodyList. Each must yield the same first song, with id 7.
        for (String reply : new String[]{"{\"data\":{\"list\":" + song + "}}", "{\"data\":{\"melodyList\":" + song + "}}",
                "{\"data\":" + song + "}", "{\"melodyList\":" + song + "}"}) {
            assertEquals(reply, 7, source.extractSongArray(new JSONObject(reply)).getJSONObject(0).getInt("id"));
        }
        // A data object with no known key, or an array under an unrecognised top-level key such as
        // songList, gives null instead of an exception.
        assertNull(source.extractSongArray(new JSONObject("{\"data\":{}}")));
        assertNull(source.extractSongArray(new JSONObject("{\"songList\":" + song + "}")));
    }
}
