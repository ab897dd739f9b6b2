/*
 * Loads a paged wallet record list for one record type and opens a recharge payment page. The
 * constructor registers a listener with SongDataMgr for the wallet and pay-URL commands. Responses
 * come back through onSuccess and onFailure, which route by command to handleWalletResult or
 * handleRechargeResult. Both handlers drop results whose type differs from this presenter's.
 * Wallet results refresh the bean and point totals in the shared user info, fill or extend the
 * adapter and set the fragment's pull mode. setView must run before start, and destroy detaches
 * the listener.
 */
package com.obtalin.controller;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.http.Response;
import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.obtalin.R;
import com.obtalin.activity.WebViewActivity;
import com.obtalin.adapter.MyWalletAdapter;
import com.obtalin.component.pulltorefresh.PullToRefreshBase;
import com.obtalin.fragments.WalletRecordFragment;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.UserInfo;
import com.obtalin.model.datasource.ExpendInfoSource;
import com.obtalin.model.gson.ExpendInfo;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.EventNotify;
import com.obtalin.util.OnDataCallBack;
import com.obtalin.util.StatusCodeUtils;
import com.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyWalletPresenter implements MyWalletContact.Presenter, ExpendInfoSource.OnRefreshOtherListener,
		OnDataCallBack {
	public FragmentActivity activity;
	public WalletRecordFragment fragment;
	/**
	 * Record type sent with each wallet request and compared with the type echoed back in the
	 * response parameters.
	 */
	public int type;
	public int beans, points;// 北豆和积分
	public MyWalletAdapter adapter;
	/**
	 * Page 1 replaces the adapter's data and any other page appends to it; the constructor starts
	 * it at 1.
	 */
	public int page;
	/**
	 * Only while true does a failed wallet load switch the fragment to its empty state.
	 */
	public boolean loading;
	public DataResponseListener responseListener;
	public SongDataMgr dataMgr;

	/**
	 * Registration happens here, so responses can arrive as soon as a request is made, even before
	 * setView.
	 */
	public MyWalletPresenter(FragmentActivity activity, int type) {
		this.activity = activity;
		this.type = type;
		page = 1;
		dataMgr = SongDataMgr.getInstance();
		responseListener = new DataResponseListener(this);
		// The filter lists both commands that onSuccess and onFailure dispatch on.
		DataFilter filter = new DataFilter("coin.myWallet");
		filter.add("commodity.getPayUrl");
		dataMgr.registerListener(responseListener, filter);
	}

	/**
	 * Must be called before start and before any response arrives, because both handlers read this
	 * fragment.
	 */
	public final void setView(WalletRecordFragment fragment) {
		this.fragment = fragment;
	}
	/**
	 * Shows the loading state, then requests the current page, which is 1 for a new presenter.
	 */
	@Override
	public final void start() {
		fragment.showLoadingState(true);
		loadWalletPage(page);
	}
	
	/**
	 * Clearing the listener's callback keeps a late delivery from reaching this presenter. Nulling
	 * dataMgr makes a second call do nothing, and start and loadWalletPage must not run
	 * afterwards.
	 */
	@Override
	public final void destroy() {
		loading = false;

		if (dataMgr != null) {
			dataMgr.unregisterListener(responseListener);
			responseListener.callback = null;
			dataMgr = null;
			responseListener = null;
		}
	}
	
	/**
	 * Handles a wallet response or error for one type. The request flag tells whether params is
	 * the response body or a ResponseError.
	 */
	public final void handleWalletResult(int type, Object params, boolean request) {
		WalletRecordFragment frag = fragment;
		// Several presenters can listen to the same commands, so each reacts only to its own type.
		if (this.type != type) {
			return;
		}
		// Failure path: the cast is valid because onFailure passes the ResponseError here with
		// request false.
		if (!request) {
			ResponseError error = (ResponseError) params;
			if(loading){
				frag.showEmptyState();
			}
			StatusCodeUtils.showVolleyError(error);
		} else {
			LogUtils.logPrint("MyWalletPresenter", "Result  : "+ params.toString()+"  " + type);
			Response response = Response.of(params);
			if (response.isSuccess()) {
				JSONObject jData = response.getData();
				// Missing fields fall back to 0, and the totals are written into the client's own
				// user info and broadcast.
				beans = jData.optInt("beans", 0);
				points = jData.optInt("points", 0);
				UserInfo userInfo = UserInfoManager.getInstance().getMyInfo();
				userInfo.bean = beans;  //更新客户端自己的个人信息
				userInfo.point = points;    //更新客户端自己的个人信息
				EventNotify.updateUserStatus(userInfo.bean, userInfo.point);

				JSONArray jTransactions = jData.optJSONArray("list");
				// A missing list is treated like an empty one, so the loop does not run and items
				// stays null.
				int numItems = jTransactions == null ? 0 : jTransactions.length();
				ArrayList<ExpendInfo> items = null;
				JSONObject jItem;
				ExpendInfo item;
				for (int i = 0; i < numItems; i++) {
					jItem = jTransactions.optJSONObject(i);
					// The list is created at the first index even when that entry is null. A list
					// of only null entries therefore gives an empty list rather than null.
					if (items == null) {
						items = new ArrayList<>();
					}

					if (jItem == null) {
						continue;
					}

					item = new ExpendInfo();
					item.toObject(jItem);
					items.add(item);
				}

				// The adapter is built once, on the first successful response, and attached to the
				// fragment's recycler view.
				if (adapter == null) {
					MyWalletAdapter walletAdapter = new MyWalletAdapter(activity);
					walletAdapter.mode = type;
					adapter = walletAdapter;
					frag.recyclerView.setAdapter(walletAdapter);
				}
				if (1 == page) {
					adapter.setDataInfo(items);
				} else {
					adapter.appendDataInfo(items);
				}

				// No rows at all after merging shows the empty view instead of hiding the loading
				// state.
				if (adapter.getDataCount() <= 0) {
					frag.loadingLayout.showEmptyView();
				} else {
					// 20 matches the page size in loadWalletPage. A full page of 20 allows pulling
					// from the end for more. For example, 15 items marks the last page and
					// disables pulling.
					if((items == null ? 0 : items.size()) < 20) {
						frag.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
					} else {
						frag.setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_END);
					}
					frag.showLoadingState(false);
				}
				loading = false;
			} else {
				if (loading) {
					frag.showEmptyState();
				}
				StatusCodeUtils.showResponseError(response);
			}
		}
		// Runs for every handled result, success or error, so the pull indicator always stops.
		frag.refreshView.onRefreshComplete();
	}

	/**
	 * On success, opens the returned payment URL in WebViewActivity with the recharge title. On
	 * failure, shows the error. The loading dialog is dismissed in both cases.
	 */
	public final void handleRechargeResult(int type, Object params, boolean request) {
		WalletRecordFragment frag = fragment;
		if (this.type != type) {
			return;
		}
		if (!request) {
			ResponseError error = (ResponseError) params;
			if (frag != null) {
				frag.dismissLoadingDialog(false);
			}
			StatusCodeUtils.showVolleyError(error);
		} else {
			if (frag != null) {
				frag.dismissLoadingDialog(false);
			}
			Response response = Response.of(params);
			if (response.isSuccess()) {
				JSONObject jData = response.getData();
				String payUrl = jData.optString("payUrl");
				int payId = jData.optInt("uid");
				// The top activity supplies both the intent context and the title string, so it
				// must be non-null here.
				Context context = ActivityManager.getInstance().getTopActivity();
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("ACTION_WEBVIEW_URL", payUrl);
				intent.putExtra("ACTION_WEBVIEW_TITLE", context.getString(
						R.string.wallet_recharge));
				ActivityManager.startCurrentActivity(intent);
			} else {
				StatusCodeUtils.showResponseError(response);
			}
		}
	}

	/**
	 * Always asks for 20 records of this presenter's type for the given page.
	 */
	public final void loadWalletPage(int page) {
		dataMgr.requestWallet(type, page, 20, null);
	}

	/**
	 * The "type" parameter must be a decimal string, or Integer.parseInt throws. An empty or
	 * unknown command is ignored.
	 */
	@Override
	public final void onSuccess(String url, Object object, HashMap params) {
		if(!TextUtils.isEmpty(url)) {
			if(url.equals("coin.myWallet")) {
				handleWalletResult(Integer.parseInt((String) params.get("type")), object, true);
			}else if(url.equals("commodity.getPayUrl")) {
				handleRechargeResult(Integer.parseInt((String) params.get("type")), object, true);
			}
		}
	}

	/**
	 * Mirrors onSuccess but passes the error with request false.
	 */
	@Override
	public final void onFailure(String url, ResponseError error, HashMap params) {
		if(!TextUtils.isEmpty(url)) {
			if(url.equals("coin.myWallet")) {
				handleWalletResult(Integer.parseInt((String) params.get("type")), error, false);
			}else if(url.equals("commodity.getPayUrl")) {
				handleRechargeResult(Integer.parseInt((String) params.get("type")), error, false);
			}
		}
	}
}
