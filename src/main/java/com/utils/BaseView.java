package com.utils;

/**
 * View side of a view/presenter contract; T is the presenter it works with.
 */
public interface BaseView<T> {
}
