/*
 * Handles the server's answer to verifying one Google Play purchase. A code of OK updates the
 * user's balances from the reply and then consumes the purchase. Code 217107 consumes it without a
 * balance update. Any other code, including a missing reply, skips consuming and feeds a failed
 * BillingResult straight into the same ConsumeResponseListener2, so the controller's per-purchase
 * chain still advances.
 */
package com.obtalin.controller;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.obtalin.util.EventNotify;
import com.task.HttpJsonTask;

import org.json.JSONObject;

public final class PurchaseVerifyHandler implements HttpJsonTask.HttpResponseHandler {
    public final GooglePayV3Controller controller;
    public final Purchase purchase;
    public final ConsumeResponseListener2 consumeListener;

    public PurchaseVerifyHandler(GooglePayV3Controller controller, Purchase purchase,
                                 ConsumeResponseListener2 consumeResponseListener) {
        this.controller = controller;
        this.purchase = purchase;
        this.consumeListener = consumeResponseListener;
    }

    @Override
    public void onResponse(int requestCode, int statusCode, JSONObject json) {
        GooglePayV3Controller controller = this.controller;
        BillingClient billingClient = controller.billingClient;

        // A null reply maps to ERROR, which also keeps the json.optJSONObject call below from
        // running on null.
        int responseCode = json != null ? json.optInt("code", BillingResponseCode.ERROR)
                : BillingResponseCode.ERROR;

        Purchase purchase = this.purchase;
        ConsumeResponseListener2 listener = this.consumeListener;
        if (responseCode == BillingResponseCode.OK) {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                // Both values must be present, meaning not -1, before the status is updated;
                // totalBean is passed first and totalPoint second.
                int bean = data.optInt("totalPoint", -1);
                int diamond = data.optInt("totalBean", -1);
                if (bean != -1 && diamond != -1) {
                    EventNotify.updateUserStatus(diamond, bean);
                }
            }

            billingClient.consumeAsync(
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build(),
                    listener);
        } else if (responseCode == 217107) {
            billingClient.consumeAsync(
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build(),
                    listener);
        } else {
            // The server's own code becomes the BillingResult code, paired with a fixed debug
            // message.
            BillingResult result = BillingResult.newBuilder()
                    .setResponseCode(responseCode)
                    .setDebugMessage("network error")
                    .build();

            listener.onConsumeResponse(result, purchase.getPurchaseToken());
        }
    }
}
