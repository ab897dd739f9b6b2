/*
 * Updates the song-commit screen's description counter as "length/500" on every text change.
 */
package com.obtalin.activity;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Locale;

public final class SongCommitTextWatcher implements TextWatcher {
    public final SongCommitActivity activity;

    public SongCommitTextWatcher(SongCommitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // The length is read from descEdit and formatted with the default locale; 37 characters
        // display as "37/500".
        this.activity.limitTipsView.setText(String.format(Locale.getDefault(), "%d/%d", this.activity.descEdit.getText().length(), 500));
    }
}
