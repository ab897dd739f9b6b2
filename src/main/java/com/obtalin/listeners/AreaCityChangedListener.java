/*
 * Writes the city wheel's new index into the area dialog's arguments as cityIndex, but only while
 * no scroll gesture is running.
 */
package com.obtalin.listeners;

import com.obtalin.component.wheel.widget.OnWheelChangedListener;
import com.obtalin.fragments.AreaDialogFragment;

public final class AreaCityChangedListener implements OnWheelChangedListener {
    public final AreaDialogFragment areaDialog;

    public AreaCityChangedListener(AreaDialogFragment areaDialogFragment) {
        areaDialog = areaDialogFragment;
    }

    @Override
    public final void onChanged(int i) {
        AreaDialogFragment areaDialogFragment = areaDialog;
        // During a scroll, the city scroll listener saves the settled index when the gesture
        // finishes.
        if (!areaDialogFragment.scrolling) {
            areaDialogFragment.getArguments().putInt("cityIndex", i);
        }
    }
}
