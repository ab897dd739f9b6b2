/*
 * Declares an empty class in the anim package with no members.
 */
package com.obtalin.anim;

public class LiveSingerBarAnimation {}
