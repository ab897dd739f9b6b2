/*
 * Set on MVCHelper.refreshStateObserver; both calls come only from refreshes, never from page
 * loads.
 */
package com.obtalin.component.ultraptr.mvc;

/** Hears when a refresh of an MVCHelper starts and ends (result is null on failure). */
public interface OnRefreshStateChangeListener {
    void onStartRefresh(IDataAdapter adapter);

    void onEndRefresh(IDataAdapter adapter, Object result);
}
