/*
 * Drives the family screen by showing any cached family record, then asking FamilyDao for fresh
 * family info and the first page of the family's feed. Replies come back through a
 * LifeCycleResponseListener to onSuccess or onError, which pick a handler by the request's cmd
 * parameter. Each handler parses the JSON, updates presenter state and fills views and adapters
 * owned by the FamilyActivity. Shared state includes familyInfo, the feed page counter and the
 * joining and contributeLoading flags. start must run first, because it creates the feed adapter
 * that handleDynamicResult writes into.
 */
package com.obtalin.family.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.http.Response;
import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.component.LoadMoreView;
import com.obtalin.family.activity.FamilyActivity;
import com.obtalin.family.adapter.FamilyDevoteRankAdapter;
import com.obtalin.family.adapter.FamilyDynamicAdapter;
import com.obtalin.family.dao.FamilyDao;
import com.obtalin.family.dialog.FamilyContributeDialog;
import com.obtalin.family.model.FamilyContributeInfo;
import com.obtalin.family.model.FamilyInfo;
import com.obtalin.family.net.utils.ErrorInfo;
import com.obtalin.family.net.utils.OnResponseListener;
import com.obtalin.family.net.utils.RcParamParser;
import com.obtalin.family.net.utils.ResponseInfo;
import com.obtalin.family.utils.LifeCycleListener;
import com.obtalin.family.utils.LifeCycleResponseListener;
import com.obtalin.family.views.FamilyDynamicHeaderView;
import com.obtalin.family.views.FamilyInfoView;
import com.obtalin.model.FeedInfo;
import com.obtalin.util.Alert;
import com.obtalin.util.BlurTransformation;
import com.obtalin.util.StatusCodeUtils;
import com.obtalin.util.StrCacheManager;
import com.obtalin.util.TipHelper;
import com.obtalin.util.Util;
import com.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.family.listeners.ApplyJoinFamilyListener;
import app.family.listeners.DialogDismissListener;
import app.family.listeners.PresenterClickListener;

public class FamilyPresenter implements FamilyContact.Presenter, LifeCycleListener, OnResponseListener {
    /**
     * Identifies the family in every FamilyDao request and forms part of the cache key.
     */
    public int familyId;
    /**
     * Set only by a non-cached successful _getFamily reply, so requestManage and
     * requestContribution do nothing until the server has answered.
     */
    public FamilyInfo familyInfo;

    public FamilyActivity context;
    public FamilyActivity activity;

    /**
     * Built with this presenter as both the lifecycle and the response listener, and passed to
     * every FamilyDao call here.
     */
    public LifeCycleResponseListener responseListener;
    /**
     * Blocks overlapping contribute-list requests; handleContributeResult clears it on success and
     * on failure.
     */
    public boolean contributeLoading;
    /**
     * Makes start run its loading only once until destroy resets it.
     */
    public boolean started;
    public boolean pendingRefresh;

    /**
     * Zero-based feed page last requested; loading more raises it, and a failed page lowers it
     * again.
     */
    public int page;

    public StrCacheManager cacheManager;
    /**
     * Cleared at the end of handleJoinResult whatever the outcome.
     */
    public boolean joining;

    public FamilyDynamicAdapter dynamicAdapter;
    public FamilyDevoteRankAdapter devoteRankAdapter;

    public FamilyPresenter(int familyId, FamilyActivity context, FamilyActivity activity) {
        this.familyId = familyId;
        this.context = context;
        this.activity = activity;
        this.responseListener = new LifeCycleResponseListener(this, this);
        this.cacheManager = StrCacheManager.getInstance(activity);
    }

    public final boolean isPendingRefresh() {
        return pendingRefresh;
    }

    public final void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    /** Members and managers get the manage screen or menu; anyone else is asked to join. */
    public final void requestManage() {
        FamilyInfo info = familyInfo;
        if (info == null) {
            return;
        }
        if (info.inFamily == 1) {
            // Role 1 is a manager who is also the creator, 2 is any other manager, 0 a plain
            // member; e.g. canManager 1 with creater equal to the logged-in uid gives 1.
            int role = info.canManager == 1 ? (info.creater == AppData.instance.tokenInfo.uid ? 1 : 2) : 0;
            activity.requestJoinOrManage(info.joinType, role);
        } else {
            // The dialog is kept on the activity so the listeners can reach and dismiss it.
            activity.joinDialog = Alert.showAlertWithCancel(R.string.title_tip, R.string.join, R.string.conform,
                    new ApplyJoinFamilyListener(activity), new DialogDismissListener(activity));
        }
    }

    public final void requestContribution() {
        if (familyInfo == null) {
            return;
        }
        FamilyContributeDialog dialog = new FamilyContributeDialog();
        Bundle args = new Bundle();
        // The dialog receives the current family record under the "family_info" key.
        args.putParcelable("family_info", familyInfo);
        dialog.setArguments(args);
        activity.contributeDialog = dialog;
        dialog.show(activity.getSupportFragmentManager(), "FamilyContributeDialog");
    }

    public final void loadMoreFamilyDynamicList() {
        // Feeds still null means no first page was stored, so the list restarts from page 0
        // instead of moving on.
        if (dynamicAdapter != null && dynamicAdapter.feeds == null) {
            refreshDynamicList(true);
            return;
        }
        // The page is raised before the request; if it fails, handleDynamicResult steps it back so
        // a retry asks for the same page.
        page++;
        refreshDynamicList(false);
    }

    @Override
    public final void start() {
        if (started) {
            return;
        }

        started = true;

        initAdater();

        //加载缓存数据
        StrCacheManager cacheManager = this.cacheManager;
        if (cacheManager != null) {
            String res = cacheManager.getString(getCacheKey());
            if (!TextUtils.isEmpty(res)) {
                // Cached JSON is passed with isCache true, so the views fill at once while
                // familyInfo and the cache stay as they were until the network reply.
                handleFamilyResult(true, res,true);
            }
        }

        //获取家族信息
        FamilyDao.getInstance().getFamily(responseListener, familyId);

        //获取家族动态信息
        refreshDynamicList(true);
    }

    /**
     * Builds the feed adapter only once, with a header and a load-more footer that are also stored
     * on the activity so later handlers can update them.
     */
    private void initAdater() {
        if (dynamicAdapter == null) {
            dynamicAdapter = new FamilyDynamicAdapter(context);

            FamilyDynamicHeaderView header = new FamilyDynamicHeaderView(activity);
            activity.dynamicHeaderView = header;
            dynamicAdapter.headerView = header;

            LoadMoreView loadMoreView = new LoadMoreView(activity);
            activity.loadMoreView = loadMoreView;
            dynamicAdapter.footerView = loadMoreView;

            loadMoreView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            activity.loadMoreView.setOnClickListener(new PresenterClickListener(activity));
            activity.dynamicRecycler.setAdapter(dynamicAdapter);
        }
    }

    @Override
    public final void onSuccess(ResponseInfo response) {
        // The cmd and page are read from the request parameters carried back with the reply, not
        // from the response body.
        RcParamParser parser = new RcParamParser(response.params);
        String cmd = parser.getCmd();
        if (TextUtils.isEmpty(cmd)) {
            return;
        }
        if (cmd.equals("family._getFamilyDynamic")) {
            int page = parser.getInt("page");
            handleDynamicResult(page, response.body, true);
        } else if (cmd.equals("family._getFamily")) {
            // A network reply is marked as not cached, so it is saved and becomes the presenter's
            // familyInfo.
            handleFamilyResult(true, response.body,false);
        } else if (cmd.equals("family.applyJoinFamily")) {
            handleJoinResult(response.body, true);
        } else if(cmd.equals("family._contributeList")){
            handleContributeResult(response.body, true);
        }
    }

    @Override
    public final void destroy() {
        started = false;
    }

    @Override
    public final void onError(ErrorInfo errorInfo) {
        RcParamParser parser = new RcParamParser(errorInfo.params);
        String cmd = parser.getCmd();
        if (TextUtils.isEmpty(cmd)) {
            return;
        }
        if (cmd.equals("family._getFamilyDynamic")) {
            int page = parser.getInt("page");
            handleDynamicResult(page, errorInfo, false);
        } else if (cmd.equals("family._getFamily")) {
            handleFamilyResult(false, errorInfo,false);
        } else if (cmd.equals("family.applyJoinFamily")) {
            handleJoinResult(errorInfo, false);
        } else if(cmd.equals("family._contributeList")){
            handleContributeResult(errorInfo, false);
        }
    }

    /**
     * joinType 0 means the user joined at once and becomes a member locally; 1 means a request was
     * sent for approval; result false shows the failure tip.
     */
    public final void handleJoinResult(Object result, boolean success) {
        if (success) {
            Response resp = Response.of(result);
            if (resp.isSuccess()) {
                JSONObject data = resp.getData();
                int joinType = data.optInt("joinType");
                boolean r = data.optBoolean("result");
                if (r) {
                    if (joinType == 0) {
                        TipHelper.showStringRes(R.string.family_join_success, Toast.LENGTH_SHORT);
                        activity.updateManageButton(0);
                        if (familyInfo != null) {
                            familyInfo.inFamily = 1;
                            // The record is marked as a member before the cache write so local
                            // state matches the new membership.
                            saveFamilyInfoCache(null);
                        }
                    } else if (joinType == 1) {
                        TipHelper.showStringRes(R.string.family_join_request_push_success, Toast.LENGTH_SHORT);
                    }
                } else {
                    TipHelper.showStringRes(R.string.family_join_request_push_faiture, Toast.LENGTH_SHORT);
                }
            } else {
                StatusCodeUtils.showResponseError(resp);
            }
        } else {
            StatusCodeUtils.showErrorInfo((ErrorInfo) result);
        }
        joining = false;
    }

    public final void handleContributeResult(Object result, boolean success){
        if (success) {
            Response resp = Response.of(result);
            if (resp.isSuccess()) {
                JSONObject data = resp.getData();
                JSONArray array = data.optJSONArray("list");
                // A missing "list" array is treated as empty, giving zero items rather than an
                // exception.
                int length = array == null ? 0 : array.length();
                ArrayList<FamilyContributeInfo> items = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj != null) {
                        FamilyContributeInfo item = new FamilyContributeInfo();
                        item.uid = obj.optInt("uid");
                        item.nickname = obj.optString("nickname");
                        item.level = obj.optInt("level");
                        item.popularityLevel = obj.optInt("popularityLevel");
                        item.wealthLevel = obj.optInt("wealthLevel");
                        item.contribute = obj.optInt("contribute");
                        item.position = obj.optInt("position");
                        items.add(item);
                    }
                }

                // The rank adapter is created lazily on the first successful reply and attached to
                // the rank list.
                if(devoteRankAdapter==null){
                    devoteRankAdapter = new FamilyDevoteRankAdapter(activity);
                    activity.rankRecycler.setAdapter(devoteRankAdapter);
                }

                devoteRankAdapter.items = items;
                devoteRankAdapter.notifyDataSetChanged();

                // Loading state 4 marks an empty list and 1 marks shown content; failures below
                // use 2.
                if(devoteRankAdapter==null || devoteRankAdapter.getItemCount()==0 ||
                        devoteRankAdapter.getItemCount()==0){
                    activity.setLoadingState(4);
                }else{
                    activity.setLoadingState(1);
                }
            } else {
                StatusCodeUtils.showResponseError(resp);
                activity.setLoadingState(2);
            }
        } else {
            StatusCodeUtils.showErrorInfo((ErrorInfo) result);
            activity.setLoadingState(2);
        }
        contributeLoading = false;
    }

    /**
     * Shared by the cache path and the network path; only a network reply (isCache false) updates
     * familyInfo and rewrites the cache.
     */
    public final void handleFamilyResult(boolean success, Object result, boolean isCache) {
        if (success) {
            Response resp = Response.of(result);
            FamilyInfo info;
            if (resp.isSuccess()) {
                info = new FamilyInfo();
                info.fillFromJson(resp.getData());

                if (!isCache) {
                    //做本地缓存
                    saveFamilyInfoCache(result.toString());
                    familyInfo = info;
                }
            } else {
                // A failed response stops here, so the screen keeps showing whatever was bound
                // before.
                StatusCodeUtils.showResponseError(resp);
                return;
            }

            // Views are not touched once the activity is destroyed, but a network record has
            // already been saved above.
            if (activity.destroyed) {
                return;
            }

            activity.familyInfo = info;

            FamilyInfoView infoView = activity.infoView;
            // Avatar is drawn with 10-pixel rounded corners, sized to 160, with a default avatar
            // while loading.
            RequestOptions avatarOptions = RequestOptions.bitmapTransform(new RoundedCorners(10))
                    .placeholder(R.drawable.default_avatar).override(160);
            Glide.with(activity).load(info.pic).apply(avatarOptions).dontAnimate().into(infoView.avatarView);
            infoView.nameView.setText(info.name);
            infoView.membersView.setText(infoView.getResources().getString(R.string.family_info_member_format, String.valueOf(info.value)));
            infoView.familyRankView.setText(infoView.getResources().getString(R.string.family_rank_format, String.valueOf(info.rank)));
            infoView.honorRankView.setText(infoView.getResources().getString(R.string.family_honner_format, Util.formatCount(info.honor, "")));
            infoView.levelView.setText(info.desc);

            // The same picture, blurred, fills the background behind the info panel.
            RequestOptions blurOptions = RequestOptions.bitmapTransform(new BlurTransformation(15, 0.1f))
                    .placeholder(R.drawable.user_info_content_bg);
            RequestManager requestManager = activity.getRequestManager();
            requestManager.load(info.pic).apply(blurOptions).dontAnimate().override(160).into(activity.backgroundImage);
            activity.dynamicHeaderView.bind(requestManager, info, false);

            // -1 means not a member; otherwise the same 0, 1, 2 roles as in requestManage.
            int manageInfoType = -1;
            if (info.inFamily == 1) {
                if (info.canManager == 1) {
                    manageInfoType = info.creater == AppData.instance.tokenInfo.uid ? 1 : 2;
                }else{
                    manageInfoType = 0;
                }
            }
            activity.updateManageButton(manageInfoType);
        } else {
            // Only an ErrorInfo result shows an error; any other failure object is ignored.
            if (result instanceof ErrorInfo) {
                ErrorInfo errorInfo = (ErrorInfo)result;
                StatusCodeUtils.showError(errorInfo.code, errorInfo.message);
            }
        }
    }

    public final void loadFamilyContributeList(){
        if(contributeLoading){
            return;
        }
        contributeLoading = true;
        activity.setLoadingState(3);

        // Asks for up to 100*5 = 500 entries starting at offset 0.
        int num = 100*5;
        FamilyDao.getInstance().getFamilycontributeList(responseListener, familyId, 0, num);
    }

    public final void loadFamilyDynamic(int page) {
        // Load-more state 3 marks the request in flight; handleDynamicResult later sets 1, 2 or 4.
        activity.updateLoadMoreState(3);
        // Pages hold 20 items, the same size handleDynamicResult checks against.
        FamilyDao.getInstance().getFamilyDynamic(responseListener, familyId, page, 20);
    }

    public final void refreshDynamicList(boolean refresh) {
        if (refresh) {
            // A refresh resets the counter so page 0 is fetched and the list is replaced.
            page = 0;
        }
        loadFamilyDynamic(page);
        LogUtils.logPrint("FamilyPresenter", "refreshFamilyDynamicList  : " + "  " + 20 + page);
    }


    public final void handleDynamicResult(int page, Object result, boolean success) {
        FamilyActivity ctx = activity;
        if (success) {
            Response resp = Response.of(result);
            if (resp.isSuccess()) {
                JSONArray array = resp.getArray("data");
                int length = array == null ? 0 : array.length();
                ArrayList<FeedInfo> items = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj != null) {
                        FeedInfo item = new FeedInfo();
                        item.toObject(obj);
                        items.add(item);
                    }
                }

                // Page 0 replaces the list. On the first load the list is assigned and the adapter
                // notified. Later pages are appended.
                if (page == 0) {
                    // Page 0 replaces the list and later pages are appended.
                    ArrayList list = dynamicAdapter.feeds;
                    if (list == null) {
                        dynamicAdapter.feeds = items;
                        dynamicAdapter.notifyDataSetChanged();
                    } else {
                        list.clear();
                        dynamicAdapter.feeds.addAll(items);
                        dynamicAdapter.notifyDataSetChanged();
                    }
                } else {
                    dynamicAdapter.feeds.addAll(items);
                    dynamicAdapter.notifyDataSetChanged();
                }
                // A full page of 20 suggests more may follow (state 1); e.g. 13 items means the
                // end was reached (state 4).
                if (length == 20) {
                    ctx.updateLoadMoreState(1);
                } else {
                    ctx.updateLoadMoreState(4);
                }
            } else {
                StatusCodeUtils.showResponseError(resp);
                ctx.updateLoadMoreState(2);
                // Example: loading more moved page from 2 to 3, the request failed, so page goes
                // back to 2; at 0 it stays 0.
                this.page = Math.max(0, this.page - 1);
            }
        } else {
            StatusCodeUtils.showErrorInfo((ErrorInfo) result);
            ctx.updateLoadMoreState(2);
            this.page = Math.max(0, this.page - 1);
        }
    }

    @Override
    public final boolean isActive() {
        // Tells the lifecycle listener whether replies may still touch the activity.
        return !activity.destroyed;
    }

    public final String getCacheKey() {
        // Keyed by user and family, e.g. uid 7 and familyId 42 give "family_info_7_42", so
        // accounts do not share cached data.
        String flag = "family_info_" + AppData.instance.tokenInfo.uid + "_" + familyId;
        LogUtils.logPrint("FamilyPresenter", "Flag : " + flag);
        return flag;
    }

    /**
     * Does nothing when no cache manager is present; start also skips cache reads then.
     */
    public final void saveFamilyInfoCache(String json) {
        StrCacheManager cacheManager = this.cacheManager;
        if (cacheManager != null) {
            LogUtils.logPrint("FamilyPresenter", "SaveFamilyInfo Result : " + json);
            cacheManager.putString(getCacheKey(), json);
        }
    }
}
