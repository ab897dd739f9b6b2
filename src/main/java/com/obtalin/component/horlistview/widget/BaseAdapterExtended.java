/*
 * BaseAdapter that notifies its standard observers and then relays each change or invalidation
 * notice to its own observable. As a result, DataSetObserverExtended listeners registered there
 * receive the same notices.
 */
package com.obtalin.component.horlistview.widget;

import android.widget.BaseAdapter;

import com.obtalin.component.horlistview.utils.DataSetObservableExtended;

public abstract class BaseAdapterExtended extends BaseAdapter {

	public final DataSetObservableExtended observable = new DataSetObservableExtended();
	
	@Override
	public final void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		observable.dispatchChanged();
	}

	@Override
	public final void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
		observable.dispatchInvalidated();
	}
	
}
