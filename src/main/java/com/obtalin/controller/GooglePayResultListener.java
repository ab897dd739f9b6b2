/*
 * Reacts to billing callbacks for one GooglePayV3Controller run: a successful, non-empty purchase
 * query hands the purchases on for processing, and a finished order batch with a success result
 * refreshes own-user info. The other outcomes handled here destroy the controller and clear the
 * reference, so later callbacks are ignored.
 */
package com.obtalin.controller;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.obtalin.manager.UserInfoManager;

import java.util.ArrayList;
import java.util.List;

public final class GooglePayResultListener extends GooglePayV3Controller.TagGooglePayListener<GooglePayV3Controller> {

    @Override
    public final void onFinished() {
    }

    @Override
    public final void onOrdersFinished(ArrayList<BillingResult> results, List<Purchase> successPurchases) {
        GooglePayV3Controller googlePayV3Controller = this.controller;
        if (googlePayV3Controller != null) {
            if (successPurchases != null && !successPurchases.isEmpty()) {
                boolean success = false;
                // A single result with response code 0, the billing library's OK code, is enough;
                // the loop does not stop early, but the outcome is the same.
                for (BillingResult result : results) {
                    if (result.getResponseCode() == 0) {
                        success = true;
                    }
                }
                // Example: results with codes 1 and 0 plus one purchase trigger updateMyInfo,
                // while an empty or null purchase list skips it whatever the codes.
                if (success) {
                    UserInfoManager.getInstance().updateMyInfo();
                }
            }
            googlePayV3Controller.destroy();
            this.controller = null;
        }
    }

    @Override
    public final void onProductDetailsFailed(BillingResult result) {
        GooglePayV3Controller googlePayV3Controller = this.controller;
        if (googlePayV3Controller != null) {
            googlePayV3Controller.destroy();
            this.controller = null;
        }
    }

    @Override
    public final void onProductDetailsLoaded(ArrayList productDetails) {
    }

    @Override
    public final void onPurchasesChanged(BillingResult result, List<Purchase> purchases) {
    }

    @Override
    public final void onQueryPurchases(BillingResult result, List<Purchase> purchases) {
        GooglePayV3Controller googlePayV3Controller = this.controller;
        if (googlePayV3Controller != null) {
            // Only an OK query with at least one purchase continues the flow; otherwise the
            // controller is torn down.
            if (result.getResponseCode() == 0 && purchases != null && !purchases.isEmpty()) {
                googlePayV3Controller.processPurchases(purchases);
            } else {
                googlePayV3Controller.destroy();
                this.controller = null;
            }
        }
    }
}
