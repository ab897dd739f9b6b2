/*
 * An empty interface, so implementing it adds no methods.
 */
package com.obtalin.family.model;

public interface ViewStatusInfo {
}
