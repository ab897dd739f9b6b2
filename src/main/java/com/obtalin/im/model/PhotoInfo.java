/*
 * Declares an empty photo class with no fields or methods.
 */
package com.obtalin.im.model;

public class PhotoInfo {
}
