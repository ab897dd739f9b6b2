/*
 * Declares an empty class with no state or behaviour.
 */
package com.taldalio.dplayer;

public class DPersistentStorage {
}
