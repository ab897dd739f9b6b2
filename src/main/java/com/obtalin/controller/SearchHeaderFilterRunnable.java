/*
 * Filters the search header's list in two phases. On the calling thread it resets the adapter
 * either to the full list or to an empty loading state. For non-empty text, a worker thread then
 * keeps each FriendInfo whose search returns a position and posts the matches to the controller's
 * handler as a SearchResultsRunnable. The input field, adapter and handler are all reached through
 * the shared SearchHeaderController.
 */
package com.obtalin.controller;

import android.widget.EditText;

import com.obtalin.model.FriendInfo;

import java.util.ArrayList;

/**
 * Filters the adapter's items by the search text; an empty input restores the full list.
 */
public final class SearchHeaderFilterRunnable implements Runnable {
    public final SearchHeaderController controller;

    public SearchHeaderFilterRunnable(SearchHeaderController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void run() {
        SearchHeaderController controller = this.controller;
        EditText input = controller.searchInput;
        SearchHeaderController.AdapterWithSearchHeader headerAdapter = controller.adapter;
        if (controller.refreshCallback != null) {
            input.getText().toString();
        }

        // Empty input clears the keyword and shows every item without a background pass.
        if (input.length() == 0) {
            // Loading is switched off first, so a filter still running from an earlier keystroke
            // has its loading state cleared at once.
            headerAdapter.setLoading(false);
            headerAdapter.setKeyword("");
            headerAdapter.setData(headerAdapter.getItems());
        } else {
            // Clears the shown data and shows loading while the background filter runs.
            headerAdapter.setData(null);
            headerAdapter.setLoading(true);
            headerAdapter.setKeyword(input.getText().toString());
            // filter the items off the main thread and post the matches back
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SearchHeaderController controller = SearchHeaderFilterRunnable.this.controller;
                    // The unfiltered list comes from getItems, which is the same list the
                    // empty-input branch passes back to setData.
                    ArrayList dataList = controller.adapter.getItems();
                    // With no items the thread returns without posting, so loading state is left
                    // as set above.
                    if(dataList.size() == 0) {
                        return;
                    }
                    // The size is read once, so the loop assumes the list does not change size
                    // while it runs.
                    int count = dataList.size();
                    ArrayList newList = new ArrayList();
                    // The search text is read again on the worker thread, so it may differ from
                    // the keyword set above.
                    String cond = controller.searchInput.getText().toString();

                    for(int i = 0; i < count; ++i) {
                        // Every item is cast to FriendInfo, so the adapter may hold nothing else
                        // or the worker throws ClassCastException.
                        FriendInfo friedInfo = (FriendInfo) dataList.get(i);
                        // search returns the match position, or null for no match; the position is
                        // stored on the item.
                        friedInfo.position = friedInfo.search(cond);
                        if(friedInfo.position != null) {
                            newList.add(friedInfo);
                        }
                    }

                    // Results are posted even when nothing matched, so a search with no hits ends
                    // the loading state with an empty list.
                    if(controller.adapter != null) {
                        // Earlier worker threads are never cancelled, so overlapping searches each
                        // post their own results, in whatever order they finish.
                        controller.handler.post(new SearchResultsRunnable(controller, newList));
                    }

                }
            }).start();

        }
    }
}
