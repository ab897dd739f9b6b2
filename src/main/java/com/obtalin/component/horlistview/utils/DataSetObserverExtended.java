/*
 * Abstract DataSetObserver subtype that DataSetObservableExtended dispatches its notices to.
 */
package com.obtalin.component.horlistview.utils;

import android.database.DataSetObserver;

public abstract class DataSetObserverExtended extends DataSetObserver {
	
}
