/*
 * Declares an empty class with no fields or methods.
 */
package com.obtalin.im.utils;

public class IMTag {
}
