/*
 * A single check of whether the implementer is still active, used to decide whether results are
 * delivered.
 */
package com.obtalin.family.utils;

public interface LifeCycleListener {

	/**
	 * 是否活跃中
	 */
	public boolean isActive();
}
