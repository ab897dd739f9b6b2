/*
 * MVCHelper keeps the latest handle and cancels it before each refresh and on destroy.
 */
package com.obtalin.component.ultraptr.mvc;

/** A running request of a data source that can be cancelled. */
public interface RequestHandle {
    void cancel();
}
