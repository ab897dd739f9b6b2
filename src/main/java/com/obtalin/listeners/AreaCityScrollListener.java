/*
 * Raises the dialog's shared scrolling flag when a gesture on the city wheel starts, so the
 * changed listener ignores intermediate positions. On finish it clears the flag and saves the
 * wheel's settled item as cityIndex.
 */
package com.obtalin.listeners;

import com.obtalin.component.wheel.widget.OnWheelScrollListener;
import com.obtalin.component.wheel.widget.WheelView;
import com.obtalin.fragments.AreaDialogFragment;

public final class AreaCityScrollListener implements OnWheelScrollListener {
    public final AreaDialogFragment areaDialog;
    public final WheelView wheel;

    public AreaCityScrollListener(AreaDialogFragment areaDialogFragment, WheelView wheelView) {
        areaDialog = areaDialogFragment;
        wheel = wheelView;
    }

    @Override
    public final void onScrollingStarted() {
        areaDialog.scrolling = true;
    }

    @Override
    public final void onScrollingFinished() {
        areaDialog.scrolling = false;
        areaDialog.getArguments().putInt("cityIndex", wheel.getCurrentItem());
    }
}
