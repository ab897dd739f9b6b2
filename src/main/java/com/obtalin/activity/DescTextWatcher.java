/*
 * Keeps a description field's character counter current on two screens, and the type picks which
 * one. Type 0 asks EditSongInfoActivity to refresh its limit tips; any other value writes
 * "length/140" into ShareActivity's tip view. Only onTextChanged acts, and the remaining callbacks
 * are empty.
 */
package com.obtalin.activity;

import android.text.Editable;
import android.text.TextWatcher;

public final class DescTextWatcher implements TextWatcher {
    /**
     * 0 means the activity is an EditSongInfoActivity, and any other value means a ShareActivity;
     * the cast in onTextChanged depends on it.
     */
    public final int type;
    public final BaseActivity activity;

    public DescTextWatcher(BaseActivity activity, int i) {
        this.type = i;
        this.activity = activity;
    }

    private final void afterChange(Editable s) {
    }

    private final void afterChangeExtra(Editable s) {
    }

    private final void onChangeExtra(CharSequence s, int start, int before, int count) {
    }

    private final void beforeChangeExtra(CharSequence s, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable s) {
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // The activity passed at construction must match the type, or the cast throws
        // ClassCastException on the first keystroke.
        switch (type) {
            case 0: {
                EditSongInfoActivity editSongInfoActivity = (EditSongInfoActivity) activity;
                editSongInfoActivity.updateLimitTips();
                return;
            }
            default: {
                ShareActivity shareActivity = (ShareActivity) activity;
                // The count comes from descEdit, not from the callback's text; 12 characters
                // display as "12/140".
                shareActivity.limitTipsView.setText(String.format("%d/%d", Integer.valueOf(shareActivity.descEdit.getText().length()), Integer.valueOf(140)));
                return;
            }
        }
    }
}
