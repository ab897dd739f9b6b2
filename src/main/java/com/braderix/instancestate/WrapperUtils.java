/*
 * Declares no fields or methods, so it adds no behaviour of its own.
 */
package com.braderix.instancestate;

public class WrapperUtils {
}
