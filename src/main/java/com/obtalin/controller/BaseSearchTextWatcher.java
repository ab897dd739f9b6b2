/*
 * Keeps a search controller's clear button in step with its text field: the button shows while
 * there is text, and emptying the field hides it and clears the search results.
 */
package com.obtalin.controller;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

public final class BaseSearchTextWatcher implements TextWatcher {

    public final BaseSearchController controller;

    public BaseSearchTextWatcher(BaseSearchController controller) {
        this.controller = controller;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Null text is handled the same way as empty text.
        if (s != null && s.length() != 0) {
            controller.deleteAllView.setVisibility(View.VISIBLE);
        } else {
            controller.deleteAllView.setVisibility(View.GONE);
            controller.clearSearchResult();
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
