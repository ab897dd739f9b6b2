/*
 * Declares the ActivityRequestCode interface, which has no members.
 */
package com.obtalin;

public interface ActivityRequestCode {
}
