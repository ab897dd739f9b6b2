/*
 * Empty class with no fields or methods.
 */
package com.obtalin.model;

public class PraisePeopleInfo {
}
