/*
 * Lifecycle hooks a presenter may override; both do nothing by default.
 */
package com.utils;

/**
 * Presenter side of a view/presenter contract.
 */
public interface BasePresenter {
    default void start() {
    }

    default void destroy() {
    }
}
