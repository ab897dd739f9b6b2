/*
 * Named result codes for order creation failure and success.
 */
package com.obtalin.googlepay;

public class Codes {
    /**
     * 创建订单错误
     */
    public static final int CREATE_ORDER_FAILED = 217103;

    /**
     * 成功
     */
    public static final int SUCC = 0;
}
