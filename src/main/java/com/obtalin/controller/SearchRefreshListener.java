/*
 * Pulling up on the search list loads the next page for the text currently in the search field;
 * pulling down does nothing.
 */
package com.obtalin.controller;

import com.obtalin.component.pulltorefresh.PullToRefreshBase;

public final class SearchRefreshListener implements PullToRefreshBase.OnRefreshListener2 {

    public final BaseSearchController controller;

    public SearchRefreshListener(BaseSearchController controller) {
        this.controller = controller;
    }

    @Override
    public final void onPullDownToRefresh() {
    }

    @Override
    public final void onPullUpToRefresh() {
        // The field is read at pull time, so an edit since the last search changes the query.
        controller.loadMore(controller.searchEditText.getText().toString());
    }
}
