/*
 * Loading-view wrapper for melody search whose empty state inflates a dedicated layout and wires
 * its feedback button to the search controller.
 */
package com.obtalin.controller;

import android.view.View;

import com.obtalin.R;
import com.obtalin.template.LoadingViewWrapper;

public final class MelodyEmptyView extends LoadingViewWrapper {
    public final MelodySearchController controller;

    public MelodyEmptyView(MelodySearchController controller) {
        this.controller = controller;
    }

    @Override // com.obtalin.template.LoadingViewWrapper
    public void showEmptyView() {
        View melodyLoadEmpty = this.varyViewHelper.inflate(R.layout.cube_melody_load_empty);
        // The controller serves as the click listener, so it receives the feed_back button's
        // clicks.
        melodyLoadEmpty.findViewById(R.id.feed_back).setOnClickListener(this.controller);
        this.varyViewHelper.showLayout(melodyLoadEmpty);
    }
}
