/*
 * Defines the user-search contract and its presenter. requestSearch sends user.searchUser with the
 * current keyword, the page and a size of 20. The reply reaches onSuccess or onFailure, which read
 * the page and keyword back from the request parameters and pass them to handleResult.
 * handleResult builds InviteInfo rows, creates the adapter on the first result or replaces or
 * extends its data, and sets the pull mode so that another page is offered only after a full one.
 * An EventBus event of type 1039 sets isFan on a matching row, and clicking a row with isFan set
 * opens a chat.
 */
package com.obtalin.controller;

import android.content.ContentValues;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.http.Response;
import com.http.volley.ResponseError;
import com.obtalin.R;
import com.obtalin.activity.SearchNewActivity;
import com.obtalin.adapter.EasyBothAdapter;
import com.obtalin.adapter.SearchUserAdapter2;
import com.obtalin.component.pulltorefresh.PullToRefreshBase;
import com.obtalin.event.ClientEvent;
import com.obtalin.im.model.InviteInfo;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.IntentHelper;
import com.obtalin.util.OnDataCallBack;
import com.obtalin.util.TipHelper;
import com.utils.BasePresenter;
import com.utils.BaseView;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendSearchContact {

    public interface Presenter extends BasePresenter {

    }

    public interface View extends BaseView<Presenter> {

    }


    public static class PresenterImpl implements
            Presenter
            , OnDataCallBack
            , EasyBothAdapter.OnItemClickListener {

        public SearchNewActivity activity;
        public SearchUserAdapter2 adapter;

        public SearchNewActivity context;

        public int page;
        public String keyword;
        public SongDataMgr dataMgr;


        public DataResponseListener dataListener;


        @Override
        public void destroy() {
            // The data listener is released only when dataMgr is set, and its callback is cleared
            // so it no longer reaches this presenter. EventBus unregistration runs either way.
            if (null != dataMgr) {
                dataMgr.unregisterListener(dataListener);
                dataListener.callback = null;
                dataListener = null;
                dataMgr = null;
            }

            EventBus.getDefault().unregister(this);
        }


        /***
         * @param Cmd  请求数据的接口 标识
         * @param params 请求参数
         */
        @Override
        public void onFailure(String Cmd, ResponseError mClient, HashMap params) {
            // Failures go through handleResult with bSuccess false; the page, sent as a string by
            // requestSearch, is parsed back here together with the keyword.
            if (Cmd.equals("user.searchUser")) {
                int page = Integer.parseInt((String) params.get("page"));
                handleResult(mClient, (String) params.get("string"), page, false);
            }
        }

        /**
         * @param Cmd           请求数据的接口
         * @param mResult       接口返回数据 --Response
         * @param params        请求接口 时候的参数 string page...
         */
        @Override
        public void onSuccess(String Cmd, Object mResult, HashMap params) {
            if (Cmd.equals("user.searchUser")) {
                int page = Integer.parseInt((String) params.get("page"));
                handleResult(mResult, (String) params.get("string"), page, true);
            }
        }

        public void handleResult(Object res, String keyword, int pageIndex, boolean bSuccess) {
            // Refresh completion is signalled for every reply, success or failure, before anything
            // else.
            activity.refreshView.onRefreshComplete();
            SearchUserAdapter2 mAdapter = this.adapter;

            if (bSuccess) {
                ArrayList<InviteInfo> mDatas = new ArrayList<>();
                Response mResponse = Response.of(res);
                // If the server marks the reply as failed, nothing past the refresh completion
                // happens.
                if (mResponse.isSuccess()) {
                    JSONObject data = mResponse.getData();

                    // Rows from the nickList array come first, and a single idList object, if
                    // present, is appended last; a missing or null array adds no rows.
                    if (data.has("nickList")) {
                        JSONArray nickList = data.optJSONArray("nickList");
                        int length = nickList == null ? 0 : nickList.length();
                        for (int i = 0; i < length; i++) {
                            InviteInfo info = new InviteInfo();
                            info.toObject(nickList.optJSONObject(i));
                            mDatas.add(info);
                        }
                    }

                    if (data.has("idList")) {
                        JSONObject object = data.optJSONObject("idList");
                        InviteInfo info = new InviteInfo();
                        info.toObject(object);
                        mDatas.add(info);
                    }
                    LogUtils.logPrint("FriendSearchContact", "D--------->" + pageIndex + "  " + mDatas.size() + "  " + data.has("idList") + "  idList");

                    // The adapter is created lazily on the first successful reply, whatever its
                    // page, and takes this reply's list as its data.
                    if (null == mAdapter) {
                        mAdapter = new SearchUserAdapter2(context);
                        mAdapter.activity = context;
                        mAdapter.inviteInfos = mDatas;
                        LayoutInflater.from(context);
                        mAdapter.resources = context.getResources();
                        this.adapter = mAdapter;

                        if (keyword != null) {
                            mAdapter.keyword = keyword.toLowerCase();
                        }
                        mAdapter.itemClickListener = this;
                        activity.recyclerView.setAdapter(mAdapter);
                    } else {
                        // Page 0 is a new search: the keyword is stored lower-cased for the
                        // adapter and the rows replace the old ones. Later pages are appended.
                        if (pageIndex == 0) {
                            if (keyword != null) {
                                mAdapter.keyword = keyword.toLowerCase();
                            }

                            if (adapter.inviteInfos == null) {
                                adapter.inviteInfos = mDatas;
                            } else {
                                adapter.inviteInfos.clear();
                                adapter.inviteInfos.addAll(mDatas);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            mAdapter.inviteInfos.addAll(mDatas);
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    // 20 matches the qty sent by requestSearch, so a shorter page means no more
                    // results and pull-from-end is disabled. Example: page 2 with 20 rows keeps
                    // PULL_FROM_END, while page 2 with 7 rows disables it.
                    if (pageIndex > 0) {
                        if (mDatas.size() < 20) {
                            activity.updateListMode(PullToRefreshBase.Mode.DISABLED);
                        } else {
                            activity.updateListMode(PullToRefreshBase.Mode.PULL_FROM_END);
                        }
                        activity.showLoading();

                    } else {
                        // An empty first page shows the empty view instead of the list.
                        if (mDatas.size() == 0) {
                            activity.loadingLayout.setVisibility(android.view.View.VISIBLE);
                            activity.loadingLayout.showEmptyView();
                        } else {
                            if (mDatas.size() < 20) {
                                activity.updateListMode(PullToRefreshBase.Mode.DISABLED);
                                activity.showLoading();

                            } else {
                                activity.updateListMode(PullToRefreshBase.Mode.PULL_FROM_END);
                                activity.showLoading();
                            }
                        }
                    }
                }
            } else {
                // A network failure shows the failure view, whatever the page.
                activity.loadingLayout.setVisibility(android.view.View.VISIBLE);
                activity.loadingLayout.showFailureView();
            }
        }

        @Override
        public void onItemClick(android.view.View view, int position) {
            // Only rows with isFan set open a chat; with a null adapter or list, no row is used.
            InviteInfo info = adapter != null && adapter.inviteInfos != null ? (InviteInfo) adapter.inviteInfos.get(position) : null;
            if (info != null && info.isFan) {
                IntentHelper.startChatActivity(info.uid, info.nickname);
            }
        }

        public void onEventMainThread(ClientEvent event) {
            // Handles only event type 1039, whose data is a ContentValues with focus and uid; a
            // focus value of false is ignored.
            if (event.type == 1039 && adapter != null) {
                ContentValues data = (ContentValues) event.data;
                boolean f = data.getAsBoolean("focus");
                if (f) {
                    int targetId = data.getAsInteger("uid");
                    ArrayList<InviteInfo> InviteInfoList = adapter.inviteInfos;
                    // Stops at the first row with the uid: it marks that row isFan, redraws and
                    // shows a toast. If no row matches, there is no toast.
                    for (InviteInfo info : InviteInfoList) {
                        if (info.uid == targetId) {
                            info.isFan = f;
                            adapter.notifyDataSetChanged();
                            TipHelper.showStringRes(R.string.focus_success, Toast.LENGTH_SHORT);
                            return;
                        }
                    }

                }

            }
        }

        public void requestSearch() {
            // Page and keyword come from the fields, which must be set before calling; the qty of
            // 20 is the page size that handleResult compares against.
            dataMgr.request(null, "user.searchUser", "cmd", "user.searchUser", "string", keyword, "page", String.valueOf(page), "qty", String.valueOf(20));
        }

    }
}
