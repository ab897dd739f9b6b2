/*
 * Checks lyric parsing and chorus-part marking on LyricMarketActivity. lyricFile writes a fixed
 * four-line lyric to the path DownloadMgr resolves for the song's lyric URL, so LyricReader and
 * the screen can read it. One test parses that file. One test marks parts on a cut song, checks
 * the intent sent to SingSongActivity, and checks that LyricUtils.loadLyricCut restores the marks.
 * One test opens a chorus with chorusInfo set and checks the marks shown to the joiner. row and
 * tap are shared with SingPublishTest.
 */
package com.obtalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.obtalin.R;
import com.obtalin.manager.DownloadMgr;
import com.obtalin.model.SingRecordData;
import com.obtalin.model.SongInfo;
import com.obtalin.songlyric.LyricReader;
import com.obtalin.songlyric.LyricSentence;
import com.obtalin.util.LyricUtils;
import com.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Marking the chorus parts of a song's lyrics, and the lyric file and part file rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SingRulesTest {
    /** Four lines of four timed words, as the server's lyric files are written. */
    private static final String LYRIC = "[2000,2000]<0,500,0>sun <500,500,0>rain <1000,500,0>sky <1500,500,0>sea\n"
            + "[5000,2000]<0,500,0>road <500,500,0>home <1000,500,0>light <1500,500,0>song\n"
            + "[8000,2000]<0,500,0>wind <500,500,0>star <1000,500,0>moon <1500,500,0>day\n"
            + "[11000,2000]<0,500,0>night <500,500,0>heart <1000,500,0>blue <1500,500,0>gold\n";

    private static File lyricFile(SongInfo song) {
        // The file sits at the path resolveStoragePath gives for the song's lyric URL under
        // obtalin/.music/chosen; mkdirs runs before writing, and its result is ignored when the
        // folders already exist.
        File f = new File(DownloadMgr.resolveStoragePath(song.lyric, "obtalin/.music/chosen", false));
        f.getParentFile().mkdirs();
        FileUtils.writeString(f, LYRIC);
        return f;
    }

    /**
     * Song 101 matches the id passed to loadLyricCut below.
     */
    private static SongInfo song() {
        SongInfo song = new SongInfo();
        song.id = 101;
        song.name = "Morning Road";
        song.music = "http://127.0.0.1:1/files/m/101/music.wav";
        song.lyric = "http://127.0.0.1:1/files/m/101/lyric.lrc";
        return song;
    }

    @SuppressWarnings("unchecked")
    private static List<LyricSentence> sentences(LyricReader reader) {
        // The reader's sentences field is cast to a typed list; the suppression covers only this
        // cast.
        return (List<LyricSentence>) reader.sentences;
    }

    @Test
    public void lyricLinesAreReadWithTheirTimesAndWords() {
        LyricReader reader = new LyricReader();
        assertTrue(reader.parseFile(lyricFile(song()), false));
        List<LyricSentence> lines = sentences(reader);
        List<String> real = new ArrayList<>();
        for (LyricSentence s : lines) {
            // Keeps only lines with text, a positive length and a start at or after 2000 ms (the
            // first timed line in LYRIC), so any placeholder or empty entries are dropped;
            // [2000,2000] yields 2000-4000.
            if (s.text != null && !s.text.trim().isEmpty() && s.endTime > s.startTime && s.startTime >= 2000) {
                real.add(s.startTime + "-" + s.endTime + " " + s.text.trim());
            }
        }
        assertEquals(List.of("2000-4000 sun rain sky sea", "5000-7000 road home light song",
                "8000-10000 wind star moon day", "11000-13000 night heart blue gold"), real);
    }

    @Test
    public void thePartsMarkedOnTheLyricMarketGoToTheChorusSingScreen() {
        // The recording permission is granted before the screen is built.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SongInfo song = song();
        lyricFile(song);
        // isCut true opens the screen for marking a new chorus rather than joining one.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), LyricMarketActivity.class)
                .putExtra("info", song).putExtra("isCut", true).putExtra("isMv", false);
        LyricMarketActivity market = Robolectric.buildActivity(LyricMarketActivity.class, open).setup().visible().get();
        // The singer taps the second line on the left strip (their part) and the third on the right strip.
        tap(market, R.id.left_flow_view, 1);
        tap(market, R.id.right_flow_view, 2);
        market.findViewById(R.id.start_record).performClick();
        // The started intent is read without launching SingSongActivity.
        Intent sing = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SingSongActivity.class.getName(), sing.getComponent().getClassName());
        SingRecordData record = sing.getParcelableExtra("SingRecordData");
        // The same recordModel value, 2, is asserted in both chorus tests.
        assertEquals(2, record.recordModel);
        assertTrue(record.isCreateChorus);
        // The saved part file gives the same marks back when the chorus is sung.
        List<LyricSentence> lines = new ArrayList<>(market.lyricSentences);
        int[] marked = types(lines);
        for (LyricSentence s : lines) {
            // Every type other than 3 is set back to 0, so the comparison passes only if
            // loadLyricCut restores the 1 and 2 marks from the saved part file.
            s.type = 3 == s.type ? 3 : 0;
        }
        LyricUtils.loadLyricCut(101, lines);
        assertEquals(java.util.Arrays.toString(marked), java.util.Arrays.toString(types(lines)));
        assertEquals(1, lines.get(row(market, 1)).type);
        assertEquals(2, lines.get(row(market, 2)).type);
        // The part file path handed to the sing screen must exist on disk.
        assertTrue(new File(record.lyricCutPath).exists());
    }

    @Test
    public void joiningAChorusShowsTheStartersPartsAndSingsTheRest() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SongInfo chorus = song();
        chorus.chorus = true;
        // The two ranges equal the times of the first and fourth lines of LYRIC, so each marks
        // exactly one line.
        chorus.chorusInfo = "{\"creator\":[\"{2000,4000}\"],\"chorus\":[\"{11000,13000}\"]}";
        lyricFile(chorus);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), LyricMarketActivity.class)
                .putExtra("info", chorus).putExtra("isCut", false).putExtra("isMv", false);
        LyricMarketActivity market = Robolectric.buildActivity(LyricMarketActivity.class, open).setup().visible().get();
        List<LyricSentence> lines = market.lyricSentences;
        // The starter sang line 1 (1), both sing line 4 (0), the joiner sings the rest (2).
        assertEquals("1 2 2 0", lines.get(row(market, 0)).type + " " + lines.get(row(market, 1)).type + " "
                + lines.get(row(market, 2)).type + " " + lines.get(row(market, 3)).type);
        // The joiner gets no left strip, since the starter's part is already fixed.
        assertEquals(View.GONE, market.findViewById(R.id.left_flow_view).getVisibility());
        market.findViewById(R.id.start_record).performClick();
        SingRecordData record = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getParcelableExtra("SingRecordData");
        assertEquals(2, record.recordModel);
        assertEquals(false, record.isCreateChorus);
        // The starter's chorusInfo reaches the sing screen unchanged as lyricCutInfo.
        assertEquals(chorus.chorusInfo, record.lyricCutInfo);
    }

    private static int[] types(List<LyricSentence> lines) {
        int[] t = new int[lines.size()];
        for (int i = 0; i < t.length; i++) {
            t[i] = lines.get(i).type;
        }
        return t;
    }

    /** The adapter position of the n-th lyric line (the list may start with a placeholder). */
    static int row(LyricMarketActivity market, int n) {
        int real = -1;
        for (int i = 0; i < market.lyricSentences.size(); i++) {
            LyricSentence s = market.lyricSentences.get(i);
            // real counts only lines that start at 2000 ms or later and have a positive length;
            // the pre-increment makes the first such line n = 0, so with a placeholder at index 0,
            // row(market, 0) returns 1.
            if (s.startTime >= 2000 && s.endTime > s.startTime && ++real == n) {
                return i;
            }
        }
        // Asking for a line past the last real one fails the test here.
        throw new AssertionError("no line " + n);
    }

    static void tap(LyricMarketActivity market, int strip, int line) {
        // Scrolling and then idling lays the row out; findViewByPosition returns only views that
        // are laid out.
        market.recyclerView.scrollToPosition(row(market, line));
        ShadowLooper.idleMainLooper();
        View item = market.recyclerView.getLayoutManager().findViewByPosition(row(market, line));
        // The item's top is taken relative to the RecyclerView and used as the y on the strip, so
        // the strip and the list are expected to share a vertical origin.
        float y = item.getTop() + item.getHeight() / 2f;
        View v = market.findViewById(strip);
        // A down at x = 1 and an up 10 ms later at the same point form a tap on the strip.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, y, 0));
    }
}
