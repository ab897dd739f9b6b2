/*
 * Click handler that, only when the clicked view is visible, dismisses the fragment's
 * audioSettingFragment and, if a presenter exists, turns its recording off.
 */
package app.ui.listeners;

import android.view.View;

import com.obtalin.ktv.KtvLivePresenter;
import com.obtalin.ktv.fragments.KtvLiveFragment;

public final class HideDialogClickListener implements View.OnClickListener {
    public final KtvLiveFragment fragment;

    public HideDialogClickListener(KtvLiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        int visibility = v.getVisibility();
        if (visibility == View.VISIBLE) {
            KtvLiveFragment self = fragment;
            self.audioSettingFragment.dismiss();
            KtvLivePresenter pres = self.presenter;
            // The dismiss above runs regardless; recording is switched off only when a presenter
            // is attached.
            if (pres != null) {
                pres.setRecording(false);
            }
        }
    }
}
