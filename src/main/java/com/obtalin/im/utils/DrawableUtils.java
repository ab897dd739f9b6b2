/*
 * Declares an empty utility class with no members.
 */
package com.obtalin.im.utils;

public class DrawableUtils {
}
