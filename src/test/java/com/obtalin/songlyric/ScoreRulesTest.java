/*
 * Checks how LyricPitchView2 reads a pitch file into WaveWord entries, and how LyricScoreItem
 * builds per-word scores and a line total.
 */
package com.obtalin.songlyric;

import static org.junit.Assert.assertEquals;

import com.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/** The pitch line file and the score a sung line gets from its words. */
@RunWith(RobolectricTestRunner.class)
public class ScoreRulesTest {

    @Test
    public void aPitchLineIsReadWithItsLowestNoteAsTheFirstRowAndBadLinesSkipped() throws Exception {
        File f = File.createTempFile("pitch", ".txt");
        // Only the lines with three numbers are kept: 1000 500 50 and 1500 400 55. The blank line,
        // the text line and the line holding x are skipped.
        FileUtils.writeString(f, "1000 500 50\n\nbad line\n1500 400 55\n2000 x 60\n");
        LyricPitchView2 view = new LyricPitchView2(RuntimeEnvironment.getApplication(), null);
        view.loadLyric(f.getPath(), new ArrayList<LyricSentence>(), true);
        // One entry comes ahead of the two parsed lines. For 1500 400 55, y is 1500 + 400 = 1900
        // and width is 55 % 12 = 7. Height is 1 for note 50, the lowest, and 6 for 55.
        assertEquals(3, view.wordList.size());
        WaveWord second = (WaveWord) view.wordList.get(2);
        assertEquals(1500, second.x);
        assertEquals(1900, second.y);
        assertEquals(55 % 12, second.width);
        assertEquals(1, ((WaveWord) view.wordList.get(1)).height);
        assertEquals(6, second.height);
    }

    @Test
    public void repeatedHitsBuildAStreakAndTheLineScoreFallsInItsBand() {
        WaveWord a = new WaveWord(0, 500, 0, 1);
        WaveWord b = new WaveWord(500, 1000, 0, 1);
        LyricScoreItem item = new LyricScoreItem();
        item.duration = 1000;
        item.addScore(a, 40);
        item.addScore(a, 40);
        assertEquals(88, (int) item.wordScores.get(a));
        item.addScore(a, 40);
        assertEquals(100, (int) item.wordScores.get(a));
        item.addScore(b, 100);
        item.calculateTotalScore();
        assertEquals(2 * 10 / 2 + 90, item.totalScore);

        // With b at 0 only one word scores, so the total falls to 59, in the lower band.
        item.wordScores.put(b, 0);
        item.calculateTotalScore();
        assertEquals(1 * 39 / 2 + 40, item.totalScore);
    }
}
