/*
 * When the country wheel changes outside a scroll, resets the city selection to the first entry,
 * reloads the city list for the chosen country and stores the new countryIndex.
 */
package com.obtalin.listeners;

import com.obtalin.component.wheel.widget.OnWheelChangedListener;
import com.obtalin.fragments.AreaDialogFragment;

public final class AreaCountryChangedListener implements OnWheelChangedListener {
    public final AreaDialogFragment areaDialog;

    public AreaCountryChangedListener(AreaDialogFragment areaDialogFragment) {
        areaDialog = areaDialogFragment;
    }

    @Override
    public final void onChanged(int i) {
        AreaDialogFragment areaDialogFragment = areaDialog;
        // Nothing happens while scrolling, because the scroll listener does the same work on
        // finish, or before the city wheel exists.
        if (!areaDialogFragment.scrolling && areaDialogFragment.cityWheel != null) {
            areaDialogFragment.getArguments().putInt("cityIndex", 0);
            areaDialogFragment.cityWheel.setCurrentItem(0, false);
            areaDialogFragment.updateCities(areaDialogFragment.countryWheel, i);
            areaDialogFragment.getArguments().putInt("countryIndex", i);
        }
    }
}
