/*
 * Declares an empty manager class with no state or behavior.
 */
package com.obtalin.manager;

public class SongListManager {
}
