package com.obtalin.url;

/**
 * Holds no members.
 */
public class URLConst {
}
