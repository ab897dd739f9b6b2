package com.obtalin.controller;

import com.obtalin.fragments.AreaDialogFragment;

/**
 * Holds the edit controller for area change callbacks.
 */
public final class AreaChangedListener implements AreaDialogFragment.OnAreaChangedListener {
    public final UserInfoEditController controller;

    public AreaChangedListener(UserInfoEditController controller) {
        this.controller = controller;
    }
}
