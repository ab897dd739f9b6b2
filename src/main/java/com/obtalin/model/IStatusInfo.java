/*
 * Empty marker interface with no methods.
 */
package com.obtalin.model;

public interface IStatusInfo {
}
