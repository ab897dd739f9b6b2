/*
 * Observable of DataSetObserverExtended that calls each registered observer's onChanged or
 * onInvalidated in registration order. It holds the observer list's lock during dispatch, so
 * registering or unregistering waits until the dispatch finishes.
 */
package com.obtalin.component.horlistview.utils;

import android.database.Observable;

import java.util.ArrayList;

public class DataSetObservableExtended extends Observable<DataSetObserverExtended> {

	public final void dispatchChanged() {
		synchronized (mObservers) {
			final ArrayList<DataSetObserverExtended> observers = mObservers;
			final int size = observers.size();
			for (int i = 0; i < size; i++) {
				observers.get(i).onChanged();
			}
		}
	}

	public final void dispatchInvalidated() {
		synchronized (mObservers) {
			final ArrayList<DataSetObserverExtended> observers = mObservers;
			final int size = observers.size();
			for (int i = 0; i < size; i++) {
				observers.get(i).onInvalidated();
			}
		}
	}
}
