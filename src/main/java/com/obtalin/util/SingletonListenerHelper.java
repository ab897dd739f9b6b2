/*
 * Holds one process-wide DataResponseListener in a static field, null until assigned.
 */
package com.obtalin.util;

/**
 * 数据返回监听
 *
 */
public class SingletonListenerHelper {
    public static DataResponseListener listener = null;
}
