package com.obtalin.util;

/**
 * Holds the current search keyword as a plain public field.
 */
public class SearchableHelper {
    public String keyword;

}
