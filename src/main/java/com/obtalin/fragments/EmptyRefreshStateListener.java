/*
 * Provides a do-nothing OnRefreshStateChangeListener; SongListFragment installs it on its helper's
 * refresh state observer so refresh start and end cause no extra work.
 */
package com.obtalin.fragments;

import com.obtalin.component.ultraptr.mvc.IDataAdapter;
import com.obtalin.component.ultraptr.mvc.OnRefreshStateChangeListener;

// Ignores all refresh state callbacks.
public final class EmptyRefreshStateListener implements OnRefreshStateChangeListener {
    @Override
    public final void onEndRefresh(IDataAdapter mDataAdapter, Object resultData) {

    }

    @Override
    public final void onStartRefresh(IDataAdapter mDataAdapter) {

    }
}
