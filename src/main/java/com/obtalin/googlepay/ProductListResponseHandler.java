/*
 * Handles the server's product-list reply. It parses the "pointList" entries into RechargeInfo
 * objects, stores them on the helper and queries Google Play product details for their IDs. It
 * connects the billing client first if it is not ready. When the reply carries a non-empty web pay
 * URL, it also shows the alternate payment button. With no IDs to query, the product list activity
 * gets null lists. A null reply, a missing or finished helper, or a helper without a pay
 * controller leaves everything unchanged.
 */
package com.obtalin.googlepay;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.obtalin.R;
import com.obtalin.activity.OtherPayMethodListener;
import com.obtalin.controller.BillingSetupListener;
import com.obtalin.controller.GooglePayV3Controller;
import com.obtalin.model.RechargeInfo;
import com.task.HttpJsonTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProductListResponseHandler implements HttpJsonTask.HttpResponseHandler {
    public final RechargeProductListFetcher fetcher;

    public ProductListResponseHandler(RechargeProductListFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public final void onResponse(int status, int requestId, JSONObject data) {
        if (data != null) {
            JSONObject subData = data.optJSONObject("data");
            RechargeProductListFetcher fetcher = this.fetcher;
            ArrayList<RechargeInfo> rechargeInfos = null;
            String webPayUrl = null;
            if (null != subData) {
                JSONArray array = subData.optJSONArray("pointList");
                if (null != array) {
                    // Capacity is the array length, but entries that are not JSON objects are
                    // skipped, so the list can be shorter.
                    rechargeInfos = new ArrayList<>(array.length());

                    for(int i = 0; i < array.length(); ++i) {
                        JSONObject jsonObject = array.optJSONObject(i);
                        if (null != jsonObject) {
                            RechargeInfo info = new RechargeInfo(jsonObject);
                            rechargeInfos.add(info);
                        }
                    }
                }

                // An absent key gives "", which the isEmpty check below treats like no URL.
                webPayUrl = subData.optString("webPayUrl");
            }

            RechargeHelper helper = fetcher.helper;
            if (null != helper) {
                if(!helper.finished && null != helper.payController ) {
                    // Replaces the previous list, with null when the reply had no data or no
                    // pointList. ProductListFilter later matches Play products against this list.
                    helper.rechargeInfos = rechargeInfos;
                    ArrayList<String> skuList = new ArrayList<>();
                    if(null != helper.rechargeInfos && helper.rechargeInfos.size() > 0) {
                        for(RechargeInfo info : helper.rechargeInfos) {
                            skuList.add(info.getId());
                        }
                    }

                    if (null != webPayUrl && null != helper.productListActivity && !TextUtils.isEmpty(webPayUrl)) {
                        // This handler only looks up and reveals the button; it never hides it.
                        View view = helper.productListActivity.findViewById(R.id.btn_other_pay_methods);
                        if(null != view) {
                            view.setOnClickListener(new OtherPayMethodListener(helper.productListActivity, webPayUrl));
                            view.setVisibility(View.VISIBLE);
                        }
                    }


                    if (skuList.size() > 0) {
                        GooglePayV3Controller controller = helper.payController;
                        Log.d("GooglePayV3Controller", "Starting setup.");
                        BillingClient client = controller.billingClient;
                        if (!client.isReady()) {
                            // BillingSetupListener receives the controller and the ID list for use
                            // after the connection attempt.
                            client.startConnection(new BillingSetupListener(controller, skuList));
                        } else {
                            // Already connected, so the query starts at once.
                            controller.queryProductDetails(skuList);
                        }
                    } else {
                        if(null != helper.productListActivity) {
                            // Null lists tell the activity there is nothing to show.
                            helper.productListActivity.updateSkuDetails(null, null);
                        }

                    }
                }
            }
        }

    }
}
