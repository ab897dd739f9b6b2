/*
 * Toggles a lyric sentence's type between 0 and either 1 or 2, depending on where the row was
 * touched, then refreshes the adapter so every row redraws.
 */
package com.obtalin.adapter;

import android.view.View;

import com.obtalin.songlyric.LyricSentence;

public final class LyricSentenceClickListener implements View.OnClickListener {
    public final SimpleTextViewAdapter adapter;
    public final LyricSentence sentence;

    public LyricSentenceClickListener(SimpleTextViewAdapter adapter, LyricSentence sentence) {
        this.adapter = adapter;
        this.sentence = sentence;
    }

    @Override
    public void onClick(View v) {
        // The tag is the raw X coordinate that ViewHolderTouchListener stores on ACTION_DOWN;
        // without a Float tag the click is ignored.
        Object xObj = v.getTag();
        if (!(xObj instanceof Float)) {
            return;
        }

        float x = ((Float) xObj).floatValue();
        SimpleTextViewAdapter adapter = this.adapter;
        // A screen X is compared directly with the text size: with textSize 40, a tap at x 30 sets
        // type 1, a repeat sets 0, and a tap at x 100 sets 2.
        float textSize = adapter.textSize;
        LyricSentence sentence = this.sentence;

        // Touch position decides which type is toggled; a second tap resets it to 0
        if (x <= textSize) {
            if (sentence.type != 1) {
                sentence.type = 1;
            } else {
                sentence.type = 0;
            }
        } else {
            if (sentence.type != 2) {
                sentence.type = 2;
            } else {
                sentence.type = 0;
            }
        }
        adapter.notifyDataSetChanged();
    }
}
