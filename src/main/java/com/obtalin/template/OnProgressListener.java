/*
 * Callback reporting progress as a Number amount done out of a Number total.
 */
package com.obtalin.template;

public interface OnProgressListener<T, T2> {
    void onProgress(Number progress, Number total);
}
