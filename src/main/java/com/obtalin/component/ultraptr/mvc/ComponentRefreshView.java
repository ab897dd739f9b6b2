/*
 * Puts a frame, its list and a switch view behind IRefreshView. The constructor installs the
 * parent's handler on the frame, so a refresh never starts through this object.
 */
package com.obtalin.component.ultraptr.mvc;

import android.view.View;

import com.obtalin.component.ultraptr.PtrClassicFrameLayout;
import com.obtalin.component.ultraptr.PtrHandler;

/**
 * A list inside a pull layout that belongs to a parent screen: the parent's handler routes the
 * pull to the page shown, and this view only ends the pull once the list is loaded.
 */
public class ComponentRefreshView implements IRefreshView {
    private final PtrClassicFrameLayout frameLayout;
    private final View contentView;
    private final View switchView;

    public ComponentRefreshView(PtrClassicFrameLayout frameLayout, View contentView, View switchView, PtrHandler handler) {
        this.frameLayout = frameLayout;
        this.contentView = contentView;
        this.switchView = switchView;
        // Replaces any handler the frame had before.
        frameLayout.setPtrHandler(handler);
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public View getSwitchView() {
        return switchView;
    }

    /**
     * Has no effect: refreshes begin in the handler set on the frame, so this listener and
     * showRefreshing have nothing to drive.
     */
    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
    }

    @Override
    public void showRefreshing() {
    }

    @Override
    public void showRefreshComplete() {
        // Has an effect only while the frame is loading.
        frameLayout.refreshComplete();
    }
}
