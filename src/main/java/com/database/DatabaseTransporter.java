/*
 * Declares a public class with no fields or methods.
 */
package com.database;

public class DatabaseTransporter {
}
