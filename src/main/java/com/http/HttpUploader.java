/*
 * Contract for uploaders: init supplies the target, files, params and listener before upload is
 * called; cancel aborts.
 */
package com.http;

import com.obtalin.activity.ProgressThrottleListener;

import java.util.HashMap;

public interface HttpUploader {
	public void init(String url, HashMap fileMap, String params, ProgressThrottleListener progressListener);
	public String upload();
	public void cancel();
}
