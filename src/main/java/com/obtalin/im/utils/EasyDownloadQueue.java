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

	public static interface OnSingleQueueTaskListener {
	}

}
