/*
 * Empties the search header's input field on click, without changing results or hint views
 * directly.
 */
package com.obtalin.controller;

import android.view.View;

public final class SearchClearClickListener implements View.OnClickListener {

    public final SearchHeaderController header;

    public SearchClearClickListener(SearchHeaderController header) {
        this.header = header;
    }

    @Override
    public final void onClick(View v) {
        header.searchInput.setText("");
    }
}
