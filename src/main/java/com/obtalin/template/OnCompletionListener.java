/*
 * Callback that receives a Number result when some work completes.
 */
package com.obtalin.template;

public interface OnCompletionListener<T> {
    void onCompletion(Number Result);
}
