/*
 * Retries loading the user's family when the tip view's button is pressed. The familyLoading flag
 * keeps a second load from starting while one is running, and the loading view is shown before the
 * load begins.
 */
package com.obtalin.controller;

import android.view.View;

import com.obtalin.family.views.TipContentView;

public final class TipButtonClickListener implements TipContentView.OnTipViewHandler {
    public final UserInfoController controller;

    public TipButtonClickListener(UserInfoController controller) {
        this.controller = controller;
    }

    @Override
    public void onTipButtonClick(View view) {
        UserInfoController controller = this.controller;
        if (!controller.familyLoading) {
            controller.familyLoading = true;
            controller.loadingLayout.showLoadingView();
            controller.loadUserFamily();
        }
    }
}
