/*
 * Supplies the player's current play queue as one page. Only the first load, at offset 0, asks the
 * player connection for the queue. Any later offset gets an empty list, which ends paging.
 */
package com.obtalin.fragments;

import android.support.v4.media.MediaDescriptionCompat;

import app.alravex.dplayer.DPlayer;

import com.obtalin.model.datasource.AsyncConcatenableDataSource;
import com.obtalin.model.datasource.CancelAwareSender;

import java.util.ArrayList;

public final class PlayingSongDataSource extends AsyncConcatenableDataSource<MediaDescriptionCompat> {

	@Override
	public final void loadAsync(CancelAwareSender sender, int dataSourceOffset) {
		if (dataSourceOffset > 0) {
			// An empty result at a later offset tells the concatenating source that nothing
			// follows the first page.
			sender.sendData(new ArrayList<>());
		} else {
			final DPlayer player = DPlayer.getInstance();
			final DataSourceCallback dataSourceCallback = new DataSourceCallback(sender);
			// The queue is requested from index 0, and DataSourceCallback delivers the result to
			// the sender.
			player.connection.loadQueuePage(new ArrayList<>(), 0, dataSourceCallback);
		}
	}

	public PlayingSongDataSource(int pageSize) {
		super(pageSize);
	}
}
