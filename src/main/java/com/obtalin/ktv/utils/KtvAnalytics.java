/*
 * Declares only an empty marker interface, Category, nested in KtvAnalytics.
 */
package com.obtalin.ktv.utils;

public class KtvAnalytics {
    public interface Category {
    }
}
