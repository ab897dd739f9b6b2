/*
 * Runs the controller's search when the keyboard's search action is pressed and returns true to
 * mark the action handled; any other action returns false so default handling goes on.
 */
package com.obtalin.controller;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {

    public final BaseSearchController controller;

    public SearchEditorActionListener(BaseSearchController controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            controller.doSearch();
            return true;
        }

        return false;
    }
}
