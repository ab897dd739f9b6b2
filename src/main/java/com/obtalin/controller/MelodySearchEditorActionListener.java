/*
 * Passes the text field's contents to MelodySearchController.startSearch, but only for the IME
 * search action.
 */
package com.obtalin.controller;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Starts a melody search when the keyboard's search action is pressed.
 */
public final class MelodySearchEditorActionListener implements TextView.OnEditorActionListener {
    public final MelodySearchController searchController;

    public MelodySearchEditorActionListener(MelodySearchController searchController) {
        this.searchController = searchController;
    }

    @Override 
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The field's CharSequence is handed over as it is, with no trimming or String
            // conversion.
            this.searchController.startSearch(v.getText());
            // Returning true consumes the action; other actions return false and keep default
            // handling.
            return true;
        }
        return false;
    }
}
