/*
 * Gives a view one call to drop pending work held by its spans.
 */
package com.obtalin.component.simplifyspan;

/** A text view whose spans hold loads that must be dropped before it shows a new text. */
public interface ISpanRecycler {
    void recycle();
}
