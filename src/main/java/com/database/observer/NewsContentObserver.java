/*
 * Turns every content-change notification into the string event "NEWS_CHANGE_NOTIFY" posted on the
 * default EventBus.
 */
package com.database.observer;

import android.database.ContentObserver;

import de.greenrobot.event.EventBus;

public class NewsContentObserver extends ContentObserver {
	protected NewsContentObserver() {
		super(null);
	}

	@Override
	public final void onChange(boolean selfChange) {
		super.onChange(selfChange);
		EventBus.getDefault().post("NEWS_CHANGE_NOTIFY");
	}
}
