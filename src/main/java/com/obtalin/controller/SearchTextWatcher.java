package com.obtalin.controller;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.obtalin.im.fragments.IMFriendsFragment;

/**
 * Shared TextWatcher whose mode picks the target's type: mode 0 forwards each text change to a
 * MelodySearchController, and any other mode treats the target as an IMFriendsFragment and toggles
 * its search tip and clear-all views after each edit. The four private helpers and
 * beforeTextChanged do nothing.
 */
public final class SearchTextWatcher implements TextWatcher {

    public final int mode;

    /**
     * Its runtime type must match mode, because both callbacks cast it unchecked; a mismatch
     * throws ClassCastException.
     */
    public final Object target;

    public SearchTextWatcher(Object target, int mode) {

        this.mode = mode;
        this.target = target;
    }

    private void handleAfterText(Editable editable) {
    }

    private void handleBeforeText(CharSequence s, int start, int count, int after) {}

    private void handleTextChanged(CharSequence s, int start, int before, int count) {}

    private void handleTextChangedAlt(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {

        switch (mode) {
        case 0:
        {
            break;
        }
        default:
        {
            IMFriendsFragment imFriendsFragment = (IMFriendsFragment) target;
            // Non-empty text hides the tip and shows the clear-all view; each visibility is set
            // only when it differs from the target state.
            if (s.toString().length() > 0) {
                if (imFriendsFragment.searchTipView.getVisibility() == View.VISIBLE) {
                    imFriendsFragment.searchTipView.setVisibility(View.GONE);
                }
                if (imFriendsFragment.deleteAllView.getVisibility() != View.VISIBLE) {
                    imFriendsFragment.deleteAllView.setVisibility(View.VISIBLE);
                }
            } else {
                // Empty text resets the friends filter with an empty query, shows the tip again
                // and hides clear-all.
                IMFriendsFragment.filter(imFriendsFragment, "");
                if (imFriendsFragment.searchTipView.getVisibility() != View.VISIBLE) {
                    imFriendsFragment.searchTipView.setVisibility(View.VISIBLE);
                }
                if (imFriendsFragment.deleteAllView.getVisibility() == View.VISIBLE) {
                    imFriendsFragment.deleteAllView.setVisibility(View.GONE);
                }
            }
            break;
        }
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        int i = mode;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Mode 0 reacts on every change here rather than after the edit; other modes ignore this
        // callback.
        switch (mode) {
        case 0:
        {
            MelodySearchController melodySearchController = (MelodySearchController) target;
            melodySearchController.onSearchTextChanged(s, false);
            break;
        }
        }

    }
}
