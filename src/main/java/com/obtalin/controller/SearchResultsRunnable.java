/*
 * Runnable that gives a result list captured at construction to the search header's adapter when
 * run, so the update can be posted to run later.
 */
package com.obtalin.controller;

import java.util.ArrayList;

public final class SearchResultsRunnable implements Runnable {

    public final SearchHeaderController header;
    public final ArrayList results;

    public SearchResultsRunnable(SearchHeaderController header, ArrayList results) {
        this.header = header;
        this.results = results;
    }

    @Override
    public final void run() {
        header.adapter.setData(results);
    }
}
