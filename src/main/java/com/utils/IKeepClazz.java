package com.utils;

/**
 * Marks classes that Gson fills by field name, so their names must be kept.
 */
public interface IKeepClazz {
}
