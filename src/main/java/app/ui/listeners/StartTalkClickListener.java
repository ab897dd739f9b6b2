/*
 * Click handler that, once the fragment has a presenter, asks the fragment to check the record
 * permission and hands it a StartTalkingTask to run.
 */
package app.ui.listeners;

import android.view.View;

import com.obtalin.ktv.fragments.KtvLiveFragment;

public final class StartTalkClickListener implements View.OnClickListener {
    public final KtvLiveFragment fragment;

    public StartTalkClickListener(KtvLiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        KtvLiveFragment fragment = this.fragment;
        if (fragment.presenter != null) {
            // Without a presenter nothing happens; when the task actually runs is up to
            // checkRecordPermission.
            fragment.checkRecordPermission(new StartTalkingTask(fragment));
        }
    }
}
