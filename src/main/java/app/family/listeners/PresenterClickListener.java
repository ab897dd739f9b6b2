/*
 * On click, asks the family activity's presenter to refresh its dynamic list with the flag false,
 * and does nothing if no presenter has been set.
 */
package app.family.listeners;

import android.view.View;

import com.obtalin.family.activity.FamilyActivity;
import com.obtalin.family.presenter.FamilyPresenter;

public final class PresenterClickListener implements View.OnClickListener {
    public final FamilyActivity activity;

    public PresenterClickListener(FamilyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        FamilyPresenter p = this.activity.presenter;
        if (p != null) {
            p.refreshDynamicList(false);
        }
    }
}
