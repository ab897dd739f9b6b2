/*
 * An empty generic class with one type parameter and no members.
 */
package com.obtalin.util;

public class GsonDataObjItem<T> {
}
