/*
 * Empty model class with no fields or behavior of its own.
 */
package com.obtalin.model;

public class AppErrorInfo {
}
