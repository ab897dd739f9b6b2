/*
 * Handles the server's reply for one purchase in a chain walked by GooglePayV3Controller. A reply
 * with code 0 consumes the purchase through the controller's shared billing client, and the
 * listener takes over from there. Any other reply resumes the chain one position later, using the
 * listener's own lists.
 */
package com.obtalin.controller;

import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.task.HttpJsonTask;

import org.json.JSONObject;

/**
 * Reply to commodity.finishOrder: an order the server confirmed is consumed (the consume listener
 * then goes on with the next purchase); an unconfirmed one is left unconsumed and skipped.
 */
public final class FinishOrderCallback implements HttpJsonTask.HttpResponseHandler {
    public final GooglePayV3Controller controller;
    public final Purchase purchase;
    public final ConsumeResponseListener2 listener;

    public FinishOrderCallback(GooglePayV3Controller controller, Purchase purchase, ConsumeResponseListener2 listener) {
        this.controller = controller;
        this.purchase = purchase;
        this.listener = listener;
    }

    @Override
    public void onResponse(int taskType, int responseCode, JSONObject result) {
        // A null result or a missing code reads as -1, so both count as unconfirmed.
        if (result != null && result.optInt("code", -1) == 0) {
            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            controller.billingClient.consumeAsync(params, listener);
        } else {
            // The listener's responseCode serves as the current position here: with responseCode
            // 2, the chain resumes at position 3.
            controller.finishOrderAt(listener.purchases, listener.results, listener.responseCode + 1);
        }
    }
}
