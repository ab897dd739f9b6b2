/*
 * The frame asks checkCanDoRefresh only after the content itself cannot scroll up, and calls
 * onRefreshBegin once loading starts.
 */
package com.obtalin.component.ultraptr;

import android.view.View;

/**
 * Decides whether a pull may start a refresh and is told when a refresh begins.
 */
public interface PtrHandler {
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
