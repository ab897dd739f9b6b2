/*
 * Contract to register SoftKeyboardStateHelper observers, then start and close tracking.
 */
package com.obtalin.util;

public interface IKeyboardHeightProvider {

    interface KeyboardHeightObserver {
    }

    void addObserver(SoftKeyboardStateHelper observer);

    void close();

    void start();
}
