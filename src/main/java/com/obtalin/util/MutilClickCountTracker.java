/*
 * Mutable holder for a click count and the time of the last click, with no logic of its own.
 */
package com.obtalin.util;

/**
 * 连续点击的次数及上次点击的时间
 *
 */
public class MutilClickCountTracker {
	public long lastClickTime;
	public int clickCount;

}
