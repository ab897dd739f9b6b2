/*
 * Lists a family's members in a vertical RecyclerView with dividers, inside the base loading-list
 * frame. loadData builds a FamilyManagerPresenter for the family id and a FamilyManageAdapter set
 * to the viewer's role, then asks for members. showMembers fills the list and picks the empty or
 * content view. showLoading(boolean) manages the blocking dialog used during member actions.
 */
package com.obtalin.family.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.activity.LoadingListActivity;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.dialog.AlertLoadingDialog;
import com.obtalin.family.adapter.FamilyManageAdapter;
import com.obtalin.family.model.FamilyMemberInfo;
import com.obtalin.family.presenter.FamilyManagerPresenter;
import com.utils.RecyclerViewHelper;

import java.util.ArrayList;

/**
 * A family's members; role (1 creator, 2 manager, 0 member) decides what the viewer may do with
 * each row.
 */
public class FamilyManageActivity extends LoadingListActivity {
    public RecyclerView recyclerView;
    public FamilyManageAdapter adapter;
    public FamilyManagerPresenter presenter;
    public AlertDialog confirmDialog;
    public AlertLoadingDialog loadingDialog;

    /**
     * The family id and the viewer's role travel as extras and are read back in loadData.
     */
    public static Intent createIntent(Context context, int familyId, int role) {
        Intent intent = new Intent(context, FamilyManageActivity.class);
        intent.putExtra("family_id", familyId);
        intent.putExtra("role", role);
        return intent;
    }

    public static Intent newIntent(FamilyActivity activity, int familyId, int role) {
        return createIntent(activity, familyId, role);
    }

    @Override
    public final View createContainerView() {
        recyclerView = new RecyclerView(this);
        RecyclerViewHelper.setupVerticalListWithDivider(recyclerView);
        return recyclerView;
    }

    @Override
    public final String getActionBarTitle() {
        return getString(R.string.family_menu_manage);
    }

    @Override
    public final void loadData() {
        // Without extras, family id 0 and role 0 (member) are used.
        presenter = new FamilyManagerPresenter(this, getIntent().getIntExtra("family_id", 0));
        adapter = new FamilyManageAdapter(this);
        // The adapter reads its mode to decide which actions each row offers the viewer.
        adapter.mode = getIntent().getIntExtra("role", 0);
        adapter.presenter = presenter;
        recyclerView.setAdapter(adapter);
        // loadData creates the presenter, and onRetry reuses it, so loadData must run before any
        // retry.
        presenter.loadMembers();
    }

    @Override
    public final void onRetry() {
        // The no-argument showLoading is the base screen's loading state, not the dialog managed
        // below.
        showLoading();
        presenter.loadMembers();
    }

    public final void showMembers(ArrayList<FamilyMemberInfo> members) {
        // The list is assigned directly, so the adapter shows the caller's list object.
        adapter.items = members;
        adapter.notifyDataSetChanged();
        // An empty result shows the empty tip instead of an empty list.
        if (members.isEmpty()) {
            showEmptyTip();
        } else {
            showCustomContent();
        }
    }

    /** The blocking progress dialog of a role change or removal. */
    public final void showLoading(boolean show) {
        // Any open dialog is closed first, so at most one exists; passing false only closes it.
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
        if (show) {
            loadingDialog = AlertLoadingDialog.newInstance(getString(R.string.managering), true);
            loadingDialog.show(getSupportFragmentManager(), null);
        }
    }
}
