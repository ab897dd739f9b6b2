/*
 * Contract for starting a recharge of one Play billing product.
 */
package com.obtalin.googlepay;

import com.android.billingclient.api.ProductDetails;

public interface IRecharge {

    /**
     * 充值
     */
    void recharge(ProductDetails productDetails);
}
