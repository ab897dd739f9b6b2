/*
 * Carries out a member removal once the user confirms. It closes the confirm dialog, shows loading
 * on the presenter's activity, and posts a family.delMember request built from the presenter's
 * familyId and the callback's memberId. The presenter's responseListener receives the reply, so
 * whatever follows the deletion happens there.
 */
package app.family.listeners;

import android.view.View;

import com.obtalin.family.activity.FamilyManageActivity;
import com.obtalin.family.dao.FamilyDao;
import com.obtalin.family.net.utils.BaseDao;
import com.obtalin.family.presenter.FamilyManagerPresenter;
import com.obtalin.family.utils.LifeCycleResponseListener;

public final class DeleteMemberConfirmListener implements View.OnClickListener {
    public final FamilyManageActivity activity;
    public final FamilyManagerPresenter.DeleteMemberCallback callback;

    public DeleteMemberConfirmListener(FamilyManageActivity activity, FamilyManagerPresenter.DeleteMemberCallback deleteMemberCallback) {
        this.activity = activity;
        this.callback = deleteMemberCallback;
    }

    @Override
    public final void onClick(View view) {
        this.activity.confirmDialog.dismiss();
        FamilyManagerPresenter.DeleteMemberCallback deleteMemberCallback = this.callback;
        // The presenter is reached through the callback rather than through the activity, so the
        // callback must hold one or this line throws NullPointerException.
        FamilyManagerPresenter familyManagerPresenter = deleteMemberCallback.presenter;
        familyManagerPresenter.activity.showLoading(true);
        FamilyDao.getInstance();
        int familyId = familyManagerPresenter.familyId;
        int memberId = deleteMemberCallback.memberId;
        LifeCycleResponseListener lifeCycleResponseListener = familyManagerPresenter.responseListener;
        BaseDao.post(lifeCycleResponseListener, new String[]{"cmd", "family.delMember", "familyId", String.valueOf(familyId), "member", String.valueOf(memberId)});
    }
}
