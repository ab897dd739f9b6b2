/*
 * Declares an empty interface with no members, usable only as a marker type.
 */
package com.obtalin.controller;

public interface IMediaPlayer {
}
