/*
 * An empty class: it declares no fields, methods or constructors.
 */
package com.obtalin.util;

public class SongFromTypeUtils {
}
