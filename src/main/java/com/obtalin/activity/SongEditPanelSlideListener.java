/*
 * Keeps the song edit screen's canSave flag matched to the sliding panel: true when expanded and
 * false when collapsed. It also swaps the move button's arrow between down and up.
 * ScoreTipsCollapseListener reads canSave to decide whether to collapse the panel.
 */
package com.obtalin.activity;

import com.obtalin.R;
import com.obtalin.component.slidingup.SlidingUpPanelLayout;

public final class SongEditPanelSlideListener implements SlidingUpPanelLayout.PanelSlideListener {

    public final SongEditActivity activity;

    public SongEditPanelSlideListener(SongEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPanelExpanded() {
        this.activity.canSave = true;
        this.activity.settingFragment.moveButton.setImageResource(R.drawable.arrow_move_down);
    }

    @Override
    public void onPanelCollapsed() {
        this.activity.canSave = false;
        this.activity.settingFragment.moveButton.setImageResource(R.drawable.arrow_move_up);
    }
}
