/*
 * Raises the shared scrolling flag while a gesture on the country wheel runs. On finish it applies
 * the country change once, for the settled position: the city index and city wheel are reset to 0,
 * the cities are reloaded and countryIndex is stored.
 */
package com.obtalin.listeners;

import com.obtalin.component.wheel.widget.OnWheelScrollListener;
import com.obtalin.component.wheel.widget.WheelView;
import com.obtalin.fragments.AreaDialogFragment;
import com.utils.LogUtils;

public final class AreaCountryScrollListener implements OnWheelScrollListener {
    public final AreaDialogFragment areaDialog;
    public final WheelView wheel;

    public AreaCountryScrollListener(AreaDialogFragment areaDialogFragment, WheelView wheelView) {
        areaDialog = areaDialogFragment;
        wheel = wheelView;
    }

    @Override
    public final void onScrollingStarted() {
        areaDialog.scrolling = true;
    }

    @Override
    public final void onScrollingFinished() {
        LogUtils.logDebug("AreaDialogFragment", "country onScrollingFinished:" + wheel.getCurrentItem());
        AreaDialogFragment areaDialogFragment = areaDialog;
        areaDialogFragment.scrolling = false;
        // The city index is reset before the list is reloaded, so no index from the previous
        // country's list is kept.
        areaDialogFragment.getArguments().putInt("cityIndex", 0);
        areaDialogFragment.cityWheel.setCurrentItem(0, false);
        areaDialogFragment.updateCities(areaDialogFragment.countryWheel, wheel.getCurrentItem());
        areaDialogFragment.getArguments().putInt("countryIndex", wheel.getCurrentItem());
    }
}
