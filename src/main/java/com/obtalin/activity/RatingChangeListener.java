/*
 * Sends the user's rating for the song currently being evaluated and locks the rating bar.
 */
package com.obtalin.activity;

import com.obtalin.component.RatingBar;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.EvaluateInfo;

public final class RatingChangeListener implements RatingBar.OnRatingChangeListener {
    public final EvaluateSongActivity activity;

    public RatingChangeListener(EvaluateSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRatingChange(int rating) {
        // The bar stops taking clicks and the screen is marked as evaluating even when no
        // evaluation info is present and nothing is sent.
        activity.ratingBar.setClickable(false);
        EvaluateInfo info = activity.getCurrentEvaluateInfo();
        activity.isEvaluating = true;
        if (info != null) {
            // The screen's type, the chosen rating and the song's id are passed on together.
            SongDataMgr.getInstance().judgeSongEvent(activity.type, rating, info.songSummary.songId);
        }
    }
}
