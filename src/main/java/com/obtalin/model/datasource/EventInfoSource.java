/*
 * Song source built from a URL and a cacheable flag, adding nothing further.
 */
package com.obtalin.model.datasource;

public class EventInfoSource extends SongInfoSource {
	public EventInfoSource(String url, boolean cacheable) {
		super(url, cacheable);
	}
}
