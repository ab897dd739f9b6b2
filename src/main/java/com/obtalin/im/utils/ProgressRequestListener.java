package com.obtalin.im.utils;

/**
 * 进度
 */
public interface ProgressRequestListener {
	/**
	 * 进度
	 */
	void onProgress(long current, long total);
}
