/*
 * Declares an empty chat type class with no fields or methods.
 */
package com.obtalin.im.model;

public class ChatType {
}
