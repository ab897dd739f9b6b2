/*
 * Single-method contract for objects that act on a refresh() call.
 */
package com.obtalin.util;

public interface IRefreshable {
    void refresh();
}
