/*
 * Holds one eagerly created shared instance, with no other members.
 */
package com.obtalin.manager;

public class UserActionTracker {

    public static final UserActionTracker instance = new UserActionTracker();
}
