/*
 * Collects queue pages into items across repeated requests. Each page is appended. A page of 30 or
 * more items requests pageIndex + 1 through the connection, and a shorter page ends the chain by
 * giving the whole list to listener. Example: pages of 30, 30 and 7 yield 67 items after three
 * requests; exactly 60 items take a third, empty page.
 */
package com.taldalio.dplayer;

import com.obtalin.fragments.DataSourceCallback;

import java.util.ArrayList;
import java.util.List;

public final class MediaPageCallback implements DMusicServiceConnection.Callback {


    public final ArrayList items;
    public final int pageIndex;
    public final DataSourceCallback listener;
    public final DMusicServiceConnection connection;

    public MediaPageCallback(DMusicServiceConnection connection,
                             ArrayList items,
                             int pageIndex,
                             DataSourceCallback listener) {
        this.connection = connection;
        this.items = items;
        this.pageIndex = pageIndex;
        this.listener = listener;
    }

    @Override
    public void onResult(Object result) {
        final List mediaItems = (List) result;

        items.addAll(mediaItems);
        if (mediaItems.size() >= 30) {
            // loading next page
            connection.loadQueuePage(items, pageIndex + 1, listener);
        } else {
            // reach the end, data loaded
            listener.onResult(items);
        }

    }
}
