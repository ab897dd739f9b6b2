/*
 * Lets outside code hand a view its presenter, typed only as Object.
 */
package com.utils;

/**
 * A view that is handed its presenter from outside.
 */
public interface PresenterView {
    void attachPresenter(Object presenter);
}
