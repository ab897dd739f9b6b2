/*
 * Handles the confirm tap in the family join dialog: when the activity has a presenter, it posts a
 * family.applyJoinFamily request with that presenter's familyId to its responseListener, or shows
 * a repeat-retry tip if a join is already flagged as in progress.
 */
package app.family.listeners;

import android.view.View;
import android.widget.Toast;

import com.obtalin.R;
import com.obtalin.family.activity.FamilyActivity;
import com.obtalin.family.dao.FamilyDao;
import com.obtalin.family.net.utils.BaseDao;
import com.obtalin.family.presenter.FamilyPresenter;
import com.obtalin.util.TipHelper;

public final class ApplyJoinFamilyListener implements View.OnClickListener {
    public final FamilyActivity activity;

    public ApplyJoinFamilyListener(FamilyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        FamilyActivity activity = this.activity;
        FamilyPresenter familyPresenter = activity.presenter;
        if (familyPresenter != null) {
            // The flag is raised before posting, so a second tap gets the tip instead of a
            // duplicate request.
            if (!familyPresenter.joining) {
                familyPresenter.joining = true;
                FamilyDao.getInstance();
                BaseDao.post(familyPresenter.responseListener, new String[]{"cmd", "family.applyJoinFamily", "familyId", String.valueOf(familyPresenter.familyId)});
            } else {
                TipHelper.showStringRes(R.string.can_not_repeat_retry, Toast.LENGTH_SHORT);
            }
        }
        // This sits outside the null check, so the dialog closes even when there is no presenter.
        activity.joinDialog.dismiss();
    }
}
