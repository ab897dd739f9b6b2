/*
 * Orders product details by one-time purchase price in micros, ascending; products without a
 * one-time offer sort first and tie with each other.
 */
package com.obtalin.controller;

import com.android.billingclient.api.ProductDetails;

import java.util.Comparator;

public final class PriceComparator implements Comparator<ProductDetails> {

    @Override
    public int compare(final ProductDetails e1, final ProductDetails e2) {

        final ProductDetails.OneTimePurchaseOfferDetails ot1 = e1.getOneTimePurchaseOfferDetails();
        final ProductDetails.OneTimePurchaseOfferDetails ot2 = e2.getOneTimePurchaseOfferDetails();
        if (ot1 == null || ot2 == null) {
            return ot1 == null ? (ot2 == null ? 0 : -1) : 1;
        }
        // The difference is compared by sign rather than cast to int, so large micro amounts still
        // order correctly.
        final long ed = ot1.getPriceAmountMicros() - ot2.getPriceAmountMicros();
        return ed > 0 ? 1 : (ed < 0 ? -1 : 0);
    }
}
