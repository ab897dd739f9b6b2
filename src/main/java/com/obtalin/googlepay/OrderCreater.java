/*
 * Holds the RechargeHelper that create-order replies are delivered to.
 */
package com.obtalin.googlepay;

public class OrderCreater {

    public RechargeHelper rechargeHelper;

    public interface OnCreateOrderListener{

    }
}
