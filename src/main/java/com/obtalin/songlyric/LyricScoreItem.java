/*
 * Collects per-word scores for one lyric line and reduces them to a single line score. addScore is
 * called for each scored WaveWord, and repeat scores for the same word are boosted by a streak
 * multiplier. calculateTotalScore then weights each stored score by (y − x) over duration and maps
 * the sum into bands through ScoreAndStrings.scaledScore. duration must be set before
 * calculateTotalScore runs.
 */
package com.obtalin.songlyric;

import com.obtalin.util.ScoreAndStrings;
import com.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;

public class LyricScoreItem {
    public final HashMap<WaveWord, Integer> wordScores;
    public int totalScore;
    public int duration;
    /**
     * Counts consecutive repeat scores and resets to 0 whenever a word is scored for the first
     * time.
     */
    public int streak;

    public LyricScoreItem() {
        super();
        this.wordScores = new HashMap();
    }

    /**
     * A repeat adds score × 1.2^streak to the stored value, capped at 100. For example, a stored
     * 40 with streak rising to 1 and a new score of 20 gives 40 + 24 = 64.
     */
    public final void addScore(WaveWord word, int score) {
        HashMap<WaveWord, Integer> scores = this.wordScores;
        Integer current = scores.get(word);
        if (current != null) {
            score = ((int) (Math.pow(1.2f, ++this.streak) * score + current.intValue()));
            if (score > 100) {
                score = 100;
            }

            scores.put(word, score);
        } else {
            this.streak = 0;
            scores.put(word, score);
        }
    }

    public final void calculateTotalScore() {
        HashMap<WaveWord, Integer> scores = this.wordScores;
        Iterator<WaveWord> iterator = scores.keySet().iterator();
        int size = scores.size();
        this.totalScore = 0;
        int count = 0;
        while (iterator.hasNext()) {
            WaveWord word = iterator.next();
            int score = scores.get(word).intValue();
            // Zero scores are left out of the sum and of count, but they still count toward size.
            if (score == 0) {
                continue;
            }

            this.totalScore += ((int) Math.ceil((((float) score)) * (((float) (word.y - word.x))) / ((float) this.duration)));
            ++count;
        }

        LogUtils.logPrint("LyricScoreItem", "totalScore: %d, count: %d, size: %d", Integer.valueOf(this.totalScore), Integer.valueOf(count), Integer.valueOf(size));
        // Sums above 70, from 51 to 70, from 31 to 50 and from 11 to 30 go to scaledScore with
        // count, size and different constants. Sums from 1 to 10 get 10 added, and sums of 0 or
        // less stay as they are.
        if (this.totalScore > 70) {
            this.totalScore = ScoreAndStrings.scaledScore(count, 10, size, 90);
            return;
        }

        if (this.totalScore > 50) {
            this.totalScore = ScoreAndStrings.scaledScore(count, 19, size, 80);
            return;
        }

        if (this.totalScore > 30) {
            this.totalScore = ScoreAndStrings.scaledScore(count, 39, size, 40);
            return;
        }

        if (this.totalScore <= 10) {
            if (this.totalScore <= 0) {
                return;
            }

            this.totalScore += 10;
            return;
        }

        this.totalScore = ScoreAndStrings.scaledScore(count, 30, size, 30);
    }
}
