/*
 * Holds a lazily created shared instance and a pending counter, which dequeue lowers by one but
 * never below zero.
 */
package com.obtalin.im.utils;

import java.util.LinkedList;

/**
 * 下载排队
 */
public class EasyDownloadQueue {

	public EasyDownloadQueue() {
		new LinkedList<>();
	}

	public static EasyDownloadQueue mInstance;

	public int pending = 0;

	/**
	 * Synchronized on the class, so two threads making the first call at the same time still
	 * create only one instance.
	 */
	public static synchronized EasyDownloadQueue getInstance() {
		if (mInstance == null) {
			mInstance = new EasyDownloadQueue();
		}
		return mInstance;
	}

	/**
	 * One queued download message has been handled.
	 */
	public synchronized void dequeue() {
		if (pending > 0) {
			pending--;
		}
	}

	public static interface OnSingleQueueTaskListener {
	}

}
