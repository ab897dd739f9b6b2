/*
 * Called only when the index really changes, by a jump or a settle.
 */
package com.obtalin.component.wheel.widget;

/** Told the new current item when a wheel's current item changes. */
public interface OnWheelChangedListener {
    void onChanged(int newValue);
}
