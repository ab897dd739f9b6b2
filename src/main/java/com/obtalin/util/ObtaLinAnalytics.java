/*
 * Holds only an empty nested Category interface.
 */
package com.obtalin.util;

public class ObtaLinAnalytics {
    public interface Category {
    }
}
