/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package com.obtalin.url;

public class URL_API {
}
