/*
 * Declares an empty UserWorksCategory interface with no members.
 */
package com.obtalin.util;

public interface UserWorksCategory {
    }
