/*
 * Drives the family manage screen: loadMembers fetches the family, while setMemberPosition and a
 * confirmed removal post commands. Every reply comes back through the lifecycle-bound
 * responseListener. onSuccess and onError read the command from the reply's echoed request
 * parameters, so one listener serves all three commands. A successful role change or removal
 * reloads the member list, except when the current user removed themself, which closes the
 * activity.
 */
package com.obtalin.family.presenter;

import android.text.TextUtils;

import com.http.Response;
import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.family.activity.FamilyManageActivity;
import com.obtalin.family.dao.FamilyDao;
import com.obtalin.family.model.FamilyMemberInfo;
import com.obtalin.family.net.utils.BaseDao;
import com.obtalin.family.net.utils.ErrorInfo;
import com.obtalin.family.net.utils.OnResponseListener;
import com.obtalin.family.net.utils.RcParamParser;
import com.obtalin.family.net.utils.ResponseInfo;
import com.obtalin.family.utils.LifeCycleListener;
import com.obtalin.family.utils.LifeCycleResponseListener;
import com.obtalin.util.Alert;
import com.obtalin.util.StatusCodeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.family.listeners.CancelMemberDialogListener;
import app.family.listeners.DeleteMemberConfirmListener;

/**
 * Loads a family's members for the manage screen and carries out the role changes and removals
 * (a member removing themself leaves the family).
 */
public class FamilyManagerPresenter implements OnResponseListener, LifeCycleListener {
    public final FamilyManageActivity activity;
    public final int familyId;
    /**
     * Passes this presenter in both roles: reply receiver and LifeCycleListener.
     */
    public final LifeCycleResponseListener responseListener;

    public FamilyManagerPresenter(FamilyManageActivity activity, int familyId) {
        this.activity = activity;
        this.familyId = familyId;
        this.responseListener = new LifeCycleResponseListener(this, this);
    }

    public final void loadMembers() {
        // Its reply is handled under the command "family._getFamily" in onSuccess.
        FamilyDao.getInstance().getFamily(responseListener, familyId);
    }

    /** position: 2 makes the member a manager, 0 an ordinary member. */
    public final void setMemberPosition(int uid, int position) {
        // Loading stays visible until the matching branch of onSuccess or onError hides it.
        activity.showLoading(true);
        BaseDao.post(responseListener, "cmd", "family.setMemberPosition", "familyId", String.valueOf(familyId),
                "member", String.valueOf(uid), "position", String.valueOf(position));
    }

    /** Asks before removing the member, or before leaving when self is true. */
    public final void showRemoveDialog(int uid, String nick, boolean self) {
        // Records which uid the dialog is about, for both its confirm and cancel listeners.
        DeleteMemberCallback callback = new DeleteMemberCallback(this, uid);
        // Leaving uses the family_exit text alone; removing someone appends their nickname to the
        // family_out text.
        String message = self ? activity.getString(R.string.family_exit) : activity.getString(R.string.family_out) + " " + nick;
        activity.confirmDialog = Alert.showUpdateDialog(activity, activity.getString(R.string.title_tip), message,
                activity.getString(R.string.conform), activity.getString(R.string.cancel),
                new DeleteMemberConfirmListener(activity, callback), new CancelMemberDialogListener(activity, callback));
    }

    @Override
    public final void onSuccess(ResponseInfo response) {
        RcParamParser parser = new RcParamParser(response.params);
        String cmd = parser.getCmd();
        // Replies whose request carried no command are ignored.
        if (TextUtils.isEmpty(cmd)) {
            return;
        }
        Response resp = Response.of(response.body);
        if (cmd.equals("family._getFamily")) {
            if (!resp.isSuccess() || resp.getData() == null) {
                StatusCodeUtils.showResponseError(resp);
                activity.showErrorTip();
                return;
            }
            // Members are read from data.groupList.list; a missing object or array gives an empty
            // list, and non-object entries are skipped.
            JSONObject group = resp.getData().optJSONObject("groupList");
            JSONArray list = group == null ? null : group.optJSONArray("list");
            ArrayList<FamilyMemberInfo> members = new ArrayList<>();
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject o = list.optJSONObject(i);
                if (o != null) {
                    FamilyMemberInfo member = new FamilyMemberInfo();
                    member.fillFromJson(o);
                    members.add(member);
                }
            }
            activity.showMembers(members);
        } else if (cmd.equals("family.delMember") || cmd.equals("family.setMemberPosition")) {
            // Hidden first so every branch, including the error branch, ends the loading state.
            activity.showLoading(false);
            if (!resp.isSuccess()) {
                StatusCodeUtils.showResponseError(resp);
            } else if (cmd.equals("family.delMember") && parser.getInt("member") == AppData.instance.tokenInfo.uid) {
                activity.finish();
            } else {
                // Reloading keeps the list in step with the server after any other change.
                loadMembers();
            }
        }
    }

    @Override
    public final void onError(ErrorInfo error) {
        String cmd = new RcParamParser(error.params).getCmd();
        // A failed member fetch shows the error tip; any other failure only hides the loading
        // indicator.
        if ("family._getFamily".equals(cmd)) {
            activity.showErrorTip();
        } else {
            activity.showLoading(false);
        }
        StatusCodeUtils.showErrorInfo(error);
    }

    @Override
    public final boolean isActive() {
        // The presenter counts as active until the activity is finishing.
        return !activity.isFinishing();
    }

    /** The member a confirmation dialog is about. */
    public static class DeleteMemberCallback {
        public final FamilyManagerPresenter presenter;
        public final int memberId;

        public DeleteMemberCallback(FamilyManagerPresenter presenter, int memberId) {
            this.presenter = presenter;
            this.memberId = memberId;
        }
    }
}
