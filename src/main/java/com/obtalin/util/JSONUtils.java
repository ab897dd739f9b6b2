/*
 * Declares an empty utility class with no fields or methods.
 */
package com.obtalin.util;

public class JSONUtils {
}
