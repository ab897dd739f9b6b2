/*
 * Handles the server reply to a create-order request and, when the order is usable, launches the
 * Google Play purchase flow for the product the helper has selected. It reaches the helper through
 * the OrderCreater it was built with and ignores the reply once the helper is finished. A failed
 * order or launch is reported to the purchase activity, and a successful launch sets a flag in
 * MMKV preferences.
 */
package com.obtalin.googlepay;

import android.text.TextUtils;

import com.http.Response;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.activity.RechargeActivity;
import com.task.HttpJsonTask;
import com.tencent.mmkv.MMKV;
import com.utils.LogUtils;

import org.json.JSONObject;

public final class CreateOrderResponseHandler implements HttpJsonTask.HttpResponseHandler {
    public final OrderCreater orderCreater;

    public CreateOrderResponseHandler(OrderCreater orderCreater) {
        this.orderCreater = orderCreater;
    }

    @Override
    public final void onResponse(int status, int requestId, JSONObject json) {
        new Response(json);
        // Starts as the order-failure code, so a null reply body counts as failed.
        int ret = 217103;
        String token = null;
        String profileId = null;
        if (null != json) {
            // A missing "code" key yields 0, so success then rests on the purchase token check
            // below.
            ret = json.optInt("code");
            JSONObject data = json.optJSONObject("data");
            if (null != data) {
                // optString returns "" for absent keys, which TextUtils.isEmpty rejects below.
                token = data.optString("purchaseToken");
                profileId = data.optString("profileId");
            }
        }

        OrderCreater creater = this.orderCreater;
        RechargeHelper helper = creater.rechargeHelper;
        if (null != helper) {
            RechargeActivity activity = helper.mActivity;
            if (!helper.finished) {
                helper.dismissLoadingDialog();
                boolean canPay = false;
                try {
                    // All three conditions must hold: code 0, a non-empty token and a selected
                    // product. Otherwise canPay stays false.
                    if (0 == ret && !TextUtils.isEmpty(token) && helper.selectedProduct != null) {
                        canPay = helper.payController.launchPurchaseFlow(activity, helper.selectedProduct, profileId, token);
                        LogUtils.logDebug("RechargeHelper", "mGooglePayController.launchPurchaseFlow result: " + canPay);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Failure is reported whether the launch returned false, threw or was never
                    // attempted.
                    if (!canPay) {
                        if (null != helper.purchaseActivity) {
                            helper.purchaseActivity.onRechargeResult(activity.getString(R.string.google_pay_create_order_fail), false);
                        }
                    } else {
                        MMKV prefs = Configure.getInstance().prefs;
                        prefs.putBoolean("NHAVE_LANCHE_GOOGLE_PLAY_STORE", true);
                        prefs.apply();
                    }
                }
            }
        }

    }
}
