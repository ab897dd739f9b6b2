/*
 * Drives the sign-contract button on HappyUser rows. A click asks SongDataMgr for a price
 * estimate; a successful estimate opens an Alert wired to a MakeContractClickListener; a contract
 * result is shown as a tip and posted on EventBus. Each binder takes its own requestTag and
 * registers a listener filtered to the two happyagent commands. Responses are matched to this
 * binder through fromPos and to the latest clicked singer through currentSingerId. After release()
 * is called, callbacks are ignored and the listener is unregistered.
 */
package com.obtalin.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.RequestManager;
import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.HappyContract;
import com.obtalin.model.HappyUser;

import app.ui.MakeContractClickListener;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

public class HappyUserBinder implements View.OnClickListener, OnDataCallBack {

	/**
	 * Compared with each response's fromPos parameter, so that binders sharing SongDataMgr ignore
	 * each other's results.
	 */
	public final int requestTag;

	public final SongDataMgr songDataMgr;
	public final DataResponseListener listener;

	public final RequestManager requestManager;

	public boolean released;

	/**
	 * Overwritten on every click, so results that arrive for an earlier singer are dropped.
	 */
	public int currentSingerId;
	public final int userUid;

	public HappyUserBinder(RequestManager requestManager) {
		// getInstance() is called for its effect before the static counter is read. Each new
		// binder then takes a tag one higher than the last one issued.
		SongDataMgr.getInstance().getClass();
		requestTag = ++SongDataMgr.requestCount;
		userUid = UserInfoManager.getInstance().getMyUid();

		this.requestManager = requestManager;

		this.songDataMgr = SongDataMgr.getInstance();
		DataFilter filter = new DataFilter();
		filter.add("happyagent.estimateSingerPrice");
		filter.add("happyagent.makeContract");
		this.listener = new DataResponseListener(this);
		songDataMgr.registerListener(this.listener, filter);

		released = false;
	}

	@Override
	public void onSuccess(String cmd, Object result, HashMap<String, String> params) {
		if (released) {
			return;
		}

		// A missing or non-numeric fromPos leaves pos at -1.
		String mPos = params.get("fromPos");
		int pos = -1;
		try {
			pos = Integer.parseInt(mPos);
		} catch (Exception e) {
		}

		if (pos == requestTag) {
			if ("happyagent.estimateSingerPrice".equals(cmd)) {
				// Despite its name, this holds the returned uid. The error tip below appears only
				// while it stays 0: on a non-JSON result, a nonzero code, or a zero uid.
				int estimizedPrice = 0;
				if (result instanceof JSONObject) {
					JSONObject json = (JSONObject) result;
					int code = json.optInt("code", -1);
					if (code == 0) {
						JSONObject data = json.optJSONObject("data");
						int uid = data.optInt("uid");
						estimizedPrice = uid;
						int price = data.optInt("price");
						if (uid == currentSingerId && price > 0) {
							int extraPayPrice = data.optInt("extraPayPrice");
							int total = data.optInt("total");
							BaseActivity activity = ActivityManager.getInstance().getTopActivity();
							if (activity != null) {
								String message;
								// Example: total 500 and extraPayPrice 100 select the "force" text
								// formatted with both values; extraPayPrice 0 selects the normal
								// text with the total alone.
								if (extraPayPrice > 0) {
									message = activity.getString(R.string.hagent_tip_make_contract_force, total, extraPayPrice);
								} else {
									message = activity.getString(R.string.hagent_tip_make_contract_normal, total);
								}
								Alert.Builder builder = new Alert.Builder(activity);
								builder.message = message;
								builder.setPositiveText(R.string.hagent_sign_contract);
								builder.cancelClickListener = new MakeContractClickListener(this, uid);
								builder.show();
							}
							// Returns even when no activity is on top, so no error tip follows a
							// usable estimate.
							return;
						}
					}
				}

				if (estimizedPrice == 0) {
					String mSinger = params.get("singer");
					int singer = -1;
					try {
						singer = Integer.parseInt(mSinger);
					} catch (Exception e) {
					}

					if (singer == currentSingerId) {
						TipHelper.showStringRes(R.string.hagent_tip_estimate_singer_price_error, Toast.LENGTH_SHORT);
					}
				}
			} else if ("happyagent.makeContract".equals(cmd)) {
				String errorMsg = null;
				if (result instanceof JSONObject) {
					JSONObject json = (JSONObject) result;
					int code = json.optInt("code", -1);
					if (code == 0) {
						json = json.optJSONObject("data");
						// If parsing yields null, errorMsg is still null and the generic error tip
						// is shown.
						HappyContract contract = HappyContract.fromJson(json);
						if (contract != null) {
							String nick = contract.singer != null ? contract.singer.nick : "";
							String message = ResUtils.getFormattedString(R.string.hagent_tip_make_contract_success, nick);
							EventBus.getDefault().post(contract);
							TipHelper.showText(message, Toast.LENGTH_LONG);
							return;
						}
					} else {
						// A nonzero code shows the server's message when it is not empty.
						errorMsg = json.optString("message");
					}
				}

				if (TextUtils.isEmpty(errorMsg)) {
					TipHelper.showStringRes(R.string.hagent_tip_make_contract_error, Toast.LENGTH_SHORT);
				} else {
					TipHelper.showText(errorMsg, Toast.LENGTH_LONG);
				}
			}
		}
	}

	@Override
	public void onFailure(String cmd, ResponseError error, HashMap<String, String> params) {
		if (released) {
			return;
		}

		String mPos = params.get("fromPos");
		int pos = -1;
		try {
			pos = Integer.parseInt(mPos);
		} catch (Exception e) {
		}

		if (pos == requestTag) {
			if ("happyagent.estimateSingerPrice".equals(cmd)) {
				String mSinger = params.get("singer");
				int singer = -1;
				try {
					singer = Integer.parseInt(mSinger);
				} catch (Exception e) {
				}

				if (singer == currentSingerId) {
					if (error != null) {
						String msg = error.message;
						if (!TextUtils.isEmpty(msg)) {
							TipHelper.showText(msg, Toast.LENGTH_LONG);
							return;
						}
					}

					TipHelper.showStringRes(R.string.hagent_tip_estimate_singer_price_error, Toast.LENGTH_SHORT);
				}
			} else if ("happyagent.makeContract".equals(cmd)) {
				String mSinger = params.get("singer");
				int singer = -1;
				try {
					singer = Integer.parseInt(mSinger);
				} catch (Exception e) {
				}

				if (singer == currentSingerId) {
					if (error != null) {
						String msg = error.message;
						if (!TextUtils.isEmpty(msg)) {
							TipHelper.showText(msg, Toast.LENGTH_LONG);
							return;
						}
					}

					TipHelper.showStringRes(R.string.hagent_tip_make_contract_error, Toast.LENGTH_SHORT);
				}
			}
		}
	}

	/**
	 * The tag carries the row data for onClick. Only a row without a contract is clickable; a
	 * contract made by this user shows the "already signed" text, and one made by another agent
	 * shows the normal text but is disabled.
	 */
	public void bindContractButton(TextView btnContract, HappyUser data) {
		HappyContract contract = data.contract;
		btnContract.setTag(data);
		btnContract.setOnClickListener(this);
		if (contract != null) {
			if (contract.agentUid == userUid) {
				btnContract.setEnabled(false);
				btnContract.setText(R.string.hagent_sign_contract_already);
			} else {
				btnContract.setEnabled(false);
				btnContract.setText(R.string.hagent_sign_contract);
			}
		} else {
			btnContract.setEnabled(true);
			btnContract.setText(R.string.hagent_sign_contract);
		}
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if (tag instanceof HappyUser) {
			HappyUser data = (HappyUser) tag;
			int uid = data.uid;
			currentSingerId = uid;
			if (uid > 0) {
				songDataMgr.requestHappyAgentEstimateSingerPrice(null, uid, requestTag);
			}
		}
	}

	/**
	 * Called when the owner goes away. The flag also blocks any response already on its way.
	 */
	public void release() {
		released = true;
		songDataMgr.unregisterListener(listener);
	}
}
