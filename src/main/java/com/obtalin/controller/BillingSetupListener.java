/*
 * Receives the outcome of connecting the Play Billing client for GooglePayV3Controller. A
 * successful setup moves on to querying details for the product ids captured at construction, but
 * only while the controller still holds a billing client. A failed setup or a later disconnect
 * ends the flow by calling the controller listener's onFinished, if a listener is set.
 */
package com.obtalin.controller;

import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import java.util.List;

public final class BillingSetupListener implements BillingClientStateListener {
    public final GooglePayV3Controller controller;
    /**
     * Raw list, handed unchanged to queryProductDetails once setup succeeds.
     */
    public final List productIds;

    public BillingSetupListener(GooglePayV3Controller controller, List productIds) {
        this.controller = controller;
        this.productIds = productIds;
    }

    @Override
    public void onBillingServiceDisconnected() {
        GooglePayV3Controller controller = this.controller;
        if (controller.listener != null) {
            BillingResult.newBuilder()
                    .setResponseCode(BillingResponseCode.SERVICE_DISCONNECTED)
                    .setDebugMessage("Billing Service Disconnected")
                    .build();

            controller.listener.onFinished();
        }
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        Log.d("GooglePayV3Controller", "onBillingSetupFinished,billingResult:" + billingResult);
        // Only BillingResponseCode.OK counts as success; every other code takes the failure
        // branch, which logs the code and debug message.
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            GooglePayV3Controller controller = this.controller;
            // A null client stops the flow here, and onFinished is not called either.
            if (controller.billingClient != null) {
                controller.queryProductDetails(this.productIds);
            }
        } else {
            GooglePayV3Controller controller = this.controller;
            Log.e("GooglePayV3Controller", "Problem setting up in-app billing code:"
                    + billingResult.getResponseCode() + ",message:" + billingResult.getDebugMessage());
            GooglePayV3Controller.GooglePayListener listener = controller.listener;
            if (listener != null) {
                listener.onFinished();
            }
        }
    }
}
