/*
 * Collects the result of consuming one purchase and asks GooglePayV3Controller to continue with
 * the next one. The index of the current purchase is kept in the inherited responseCode field.
 * Each callback appends its BillingResult to the shared results list and calls finishOrderAt with
 * index + 1, so the list fills in purchase order.
 */
package com.obtalin.controller;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;

import java.util.ArrayList;
import java.util.List;

public final class ConsumeResponseListener2 extends GooglePayV3Controller.TagConsumeResponseListener<Integer> {
    public final GooglePayV3Controller controller;
    public final ArrayList results;
    public final List purchases;

    public ConsumeResponseListener2(GooglePayV3Controller controller,
                                    Integer index, ArrayList result,
                                    List purchases) {
        // The value passed to super is overwritten just below by the purchase index.
        super(0);
        this.controller = controller;
        this.results = result;
        this.purchases = purchases;
        responseCode = index;
    }

    @Override
    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
        int index = responseCode;
        ArrayList result = this.results;
        result.add(billingResult);
        controller.finishOrderAt(purchases, result, index + 1);
    }
}
