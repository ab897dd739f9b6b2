/*
 * Shows the pending join applications for one family as a pull-to-refresh list and lets the user
 * approve or reject them. loadApplies sends a paged applyJoinList request through the response
 * listener, and onSuccess and onError read the command name back from the request parameters to
 * route the reply to handleApplyList or handleReviewResult. The page, loading and refreshing
 * fields are shared across these paths: loadApplies and the pull handlers set them before a
 * request, and handleApplyList clears loading when the reply arrives. reviewApply opens a blocking
 * dialog that handleReviewResult dismisses before it removes the handled row.
 */
package com.obtalin.family.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.http.Response;
import com.obtalin.R;
import com.obtalin.activity.LoadingListActivity;
import com.obtalin.component.pulltorefresh.PullToRefreshBase;
import com.obtalin.component.pulltorefresh.PullToRefreshRecyclerView;
import com.obtalin.dialog.AlertLoadingDialog;
import com.obtalin.family.adapter.FamilyApplyAdapter;
import com.obtalin.family.dao.FamilyDao;
import com.obtalin.family.model.FamilyApplyInfo;
import com.obtalin.family.model.IFamilyApplyInfo;
import com.obtalin.family.net.utils.ErrorInfo;
import com.obtalin.family.net.utils.OnResponseListener;
import com.obtalin.family.net.utils.RcParamParser;
import com.obtalin.family.net.utils.ResponseInfo;
import com.obtalin.family.utils.LifeCycleResponseListener;
import com.obtalin.util.StatusCodeUtils;
import com.obtalin.util.TipHelper;
import com.utils.RecyclerViewHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 家族审批列表
 */

public class FamilyApplyActivity extends LoadingListActivity implements PullToRefreshBase.OnRefreshListener2,
        FamilyApplyAdapter.OnItemApplyClickListener,
        OnResponseListener {

    /**
     * Number of items requested per page; a reply shorter than this is taken as the last page, and
     * pull-up loading is turned off.
     */
    private static final int PAGE_SIZE = 20;

    public PullToRefreshRecyclerView refreshView;
    public RecyclerView recyclerView;
    public FamilyApplyAdapter adapter;
    public LifeCycleResponseListener responseListener;
    public AlertLoadingDialog loadingDialog;
    /**
     * 家族id
     */
    public int familyId;
    /**
     * 申请类型 0：家族审批
     */
    public int applyType;
    /**
     * Zero-based index of the last requested page; a pull-down resets it to 0 and each pull-up
     * adds one.
     */
    public int page = 0;
    /**
     * Set while a list request is in flight so loadApplies drops overlapping calls; cleared in
     * handleApplyList and releaseData.
     */
    public boolean loading;
    /**
     * Set by both pull gestures; while true, a list failure rolls the page back instead of
     * replacing the content with an error view.
     */
    public boolean refreshing;

    /**
     * The extra keys here must match those read back in loadData, and loadApplies only fetches
     * when applyType is 0.
     */
    public static Intent newIntent(int applyType, int familyId, Context context) {
        Intent intent = new Intent(context, FamilyApplyActivity.class);
        intent.putExtra("type_apply", applyType);
        intent.putExtra("family_id", familyId);
        return intent;
    }

    @Override
    public final View createContainerView() {
        refreshView = new PullToRefreshRecyclerView(this);
        refreshView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshView.setOnRefreshListener(this);
        recyclerView = refreshView.getRefreshableView();
        RecyclerViewHelper.setupVerticalListWithDivider(recyclerView);
        return refreshView;
    }

    @Override
    public final void loadData() {
        try {
            // Missing extras fall back to 0, so a missing type still loads the family approval
            // list.
            familyId = getIntent().getIntExtra("family_id", 0);
            applyType = getIntent().getIntExtra("type_apply", 0);
        } catch (Exception e) {
            e.printStackTrace();;
        }
        // The listener must exist before loadApplies runs, because every request is sent through
        // it.
        responseListener = new LifeCycleResponseListener(this, this);
        showLoading();
        loadApplies(0);
    }

    @Override
    public final String getActionBarTitle() {
        return getString(R.string.family_apply_action_title);
    }

    @Override
    public final String getEmptyText() {
        return getString(R.string.family_not_people_apply_join);
    }

    @Override
    public final void onRetry() {
        showLoading();
        loadApplies(0);
    }

    @Override
    public final void onError(ErrorInfo errorInfo) {
        // The command name comes from the original request parameters, so a failure of either
        // request can be told apart; an empty or unknown command is ignored.
        RcParamParser parser = new RcParamParser(errorInfo.params);
        String cmd = parser.getCmd();
        if (!TextUtils.isEmpty(cmd)) {
            if (cmd.equals("family.reviewApplyJoin")) {
                // The applyId is read back from the request parameters, not from the reply.
                handleReviewResult(parser.getInt("applyId"), errorInfo, false);
            } else if (cmd.equals("family.applyJoinList")) {
                handleApplyList(errorInfo, false);
            }
        }
    }

    /**
     * Handles both outcomes of an applyJoinList request: on success it turns each JSON entry into
     * a FamilyApplyInfo, skipping non-object entries, and installs or extends the adapter list; on
     * failure it shows an error view only for a non-pull load. It then ends the pull animation and
     * clears loading so that the next request can go out.
     */
    public final void handleApplyList(Object object, boolean isSuccess) {
        if (isSuccess) {
            Response response = Response.of(object);
            if (response.isSuccess()) {
                JSONObject dataObj = response.getData();
                JSONArray items = dataObj.optJSONArray("list");
                // A missing list array counts as an empty page.
                int count = (null == items ? 0 : items.length());
                ArrayList<IFamilyApplyInfo> data = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    JSONObject obj = items.optJSONObject(i);
                    if (null == obj) {
                        continue;
                    }
                    FamilyApplyInfo applyInfo = new FamilyApplyInfo();
                    applyInfo.id = obj.optInt("applyId");
                    applyInfo.uid = obj.optInt("uid");
                    applyInfo.name = obj.optString("nick");
                    applyInfo.applyTime = obj.optLong("time");
                    data.add(applyInfo);
                }
                if (null == adapter) {
                    // The adapter is created on the first successful reply and kept for later
                    // pages.
                    adapter = new FamilyApplyAdapter(this);
                    adapter.activity = this;
                    recyclerView.setAdapter(adapter);
                }
                // A fresh load replaces the list; a pull-up appends the new page after the
                // earlier ones.
                if (page > 0 && null != adapter.items) {
                    data.addAll(0, adapter.items);
                }
                adapter.items = data;
                adapter.notifyDataSetChanged();
                if (null == adapter || adapter.getDataCount() == 0) {
                    showEmptyTip();
                } else {
                    // While refreshing is set, the current view state is left as it is.
                    if (!refreshing) {
                        showCustomContent();
                    }
                    // count is the size of this reply only, so pull-up stays enabled only while
                    // pages come back full: with PAGE_SIZE 20, a page of 20 keeps BOTH and a page
                    // of 7 leaves only pull-down.
                    refreshView.setMode(count < PAGE_SIZE ? PullToRefreshBase.Mode.PULL_FROM_START
                            : PullToRefreshBase.Mode.BOTH);
                }
            } else {
                if (refreshing) {
                    // This undoes the increment from loadApplies so the next pull-up asks for the
                    // same page again; for example, if page 3 fails, page drops back to 2, and at
                    // 0 it stays 0.
                    page = Math.max(0, page - 1);
                } else {
                    showErrorTip();
                }
                StatusCodeUtils.showResponseError(response);
            }
        } else {
            if (object instanceof ErrorInfo) {
                ErrorInfo errorInfo = (ErrorInfo) object;
                if (refreshing) {
                    page = Math.max(0, page - 1);
                } else {
                    showErrorTip();
                }
                StatusCodeUtils.showError(errorInfo.code, errorInfo.message);
            }
        }
        refreshView.onRefreshComplete();
        loading = false;
    }

    /**
     * Dismisses the dialog opened by reviewApply whatever the outcome. On success it finds the row
     * with the matching applyId by linear search, removes it with an item-removal notification,
     * and shows the empty tip once no rows remain.
     */
    public final void handleReviewResult(int applyId, Object object, boolean isSuccess) {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (isSuccess) {
            Response response = Response.of(object);
            if (response.isSuccess()) {
                JSONObject dataObj = response.getData();
                boolean agree = dataObj.optBoolean("agree");
                // A non-positive applyId or a missing adapter skips the removal, but the success
                // toast is still shown.
                if (applyId > 0 && null != adapter) {
                    // 查找对应申请的位置并移除
                    int index = -1;
                    int count = adapter.getDataCount();
                    for (int i = 0; i < count; i++) {
                        IFamilyApplyInfo applyInfo = (null == adapter.items ? null : (IFamilyApplyInfo) adapter.items.get(i));
                        if (null != applyInfo && applyInfo.getId() == applyId) {
                            index = i;
                            break;
                        }
                    }
                    if (index >= 0) {
                        adapter.items.remove(index);
                        adapter.notifyItemRemoved(index);
                    }
                }
                if (null == adapter || adapter.getDataCount() == 0 || adapter.getItemCount() == 0) {
                    showEmptyTip();
                }
                TipHelper.showStringRes(R.string.family_manage_join_check_success, Toast.LENGTH_SHORT);
            } else {
                StatusCodeUtils.showResponseError(response);
            }
        } else {
            StatusCodeUtils.showErrorInfo((ErrorInfo) object);
        }
    }

    /**
     * Sends one applyJoinList request, for the first page when direction is 0 and for the next
     * page otherwise; for example, after two pull-ups page has gone 0, 1, 2.
     */
    public final void loadApplies(int direction) {
        // Only applyType 0 is fetched, and while a request is in flight later calls return without
        // effect.
        if (applyType != 0 || loading) {
            return;
        }
        loading = true;
        if (0 == direction) {
            page = 0;
        } else {
            ++page;
        }
        FamilyDao.getInstance().getApplyJoinList(responseListener, familyId, page, PAGE_SIZE);
    }

    @Override
    public final void onSuccess(ResponseInfo info) {
        RcParamParser parser = new RcParamParser(info.params);
        String cmd = parser.getCmd();
        if (!TextUtils.isEmpty(cmd)) {
            if (cmd.equals("family.reviewApplyJoin")) {
                handleReviewResult(parser.getInt("applyId"), info.body, true);
            } else if (cmd.equals("family.applyJoinList")) {
                handleApplyList(info.body, true);
            }
        }
    }

    /**
     * Any open dialog is replaced before the review is sent, so only one dialog is tracked;
     * isAllow is passed unchanged to FamilyDao.reviewApply.
     */
    public final void reviewApply(int applyId, int isAllow) {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = AlertLoadingDialog.newInstance(getString(R.string.managering), true);
        loadingDialog.show(getSupportFragmentManager(), null);
        FamilyDao.getInstance().reviewApply(responseListener, familyId, applyId, isAllow);
    }

    @Override
    public final void onPullDownToRefresh() {
        refreshing = true;
        loadApplies(0);
    }

    @Override
    public final void onPullUpToRefresh() {
        refreshing = true;
        loadApplies(1);
    }

    /**
     * Clearing loading here lets a later loadApplies call proceed even if a reply never arrived.
     */
    @Override
    public final void releaseData() {
        loading = false;
    }
}
