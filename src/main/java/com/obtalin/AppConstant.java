/*
 * Declares an empty class with no fields or methods.
 */
package com.obtalin;

public class AppConstant {
}
