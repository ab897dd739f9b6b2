/*
 * Declares an empty class in the audio package with no members.
 */
package com.obtalin.audio;

public class AacHardEncoder {}
