/*
 * An empty class with no fields or methods of its own.
 */
package com.obtalin.family.model;

public class RankInfo {
}
