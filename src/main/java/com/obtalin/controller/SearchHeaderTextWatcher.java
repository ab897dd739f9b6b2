/*
 * Reacts to each edit of the search header's field. If the adapter has items, it reschedules the
 * header's filter task to run 800 ms later. It also swaps the visibility of a hint view and the
 * clear button depending on whether the field is empty.
 */
package com.obtalin.controller;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

public final class SearchHeaderTextWatcher implements TextWatcher {

    public final SearchHeaderController header;
    public final View emptyHint;

    public SearchHeaderTextWatcher(SearchHeaderController header, View emptyHint) {
        this.header = header;
        this.emptyHint = emptyHint;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        SearchHeaderFilterRunnable filterTask = header.filterTask;
        Handler handler = header.handler;
        View empty = header.clearButton;
        if (header.adapter.getItems().size() > 0) {
            // Removing the pending task first debounces typing, so a burst of edits runs the
            // filter once, 800 ms after the last edit; with an empty adapter nothing is scheduled.
            handler.removeCallbacks(filterTask);
            handler.postDelayed(filterTask, 800L);
        }

        if (s.length() > 0) {
            // Visibility is set only when it differs from the wanted state, on both branches.
            if (emptyHint.getVisibility() == View.VISIBLE) {
                emptyHint.setVisibility(View.GONE);
            }

            if (empty.getVisibility() != View.VISIBLE) {
                empty.setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyHint.getVisibility() != View.VISIBLE) {
                emptyHint.setVisibility(View.VISIBLE);
            }

            if (empty.getVisibility() == View.VISIBLE) {
                empty.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
