/*
 * Holds the RechargeHelper that product-list replies are delivered to.
 */
package com.obtalin.googlepay;

public class RechargeProductListFetcher {
    public RechargeHelper helper;

    public interface OnGetProductListListener{

    }
}
