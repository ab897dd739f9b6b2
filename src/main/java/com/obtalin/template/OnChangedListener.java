/*
 * Callback that receives a changed Integer value together with the value it replaced.
 */
package com.obtalin.template;

public interface OnChangedListener<T, T2> {
    void onChanged(Integer newValue, Integer oldValue);
}
