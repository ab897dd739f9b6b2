/*
 * Wraps an OnResponseListener and forwards each error or success only while the LifeCycleListener
 * reports active. A null lifecycle listener means results are always forwarded, and a null
 * delegate means they are dropped.
 */
package com.obtalin.family.utils;

import com.obtalin.family.net.utils.ErrorInfo;
import com.obtalin.family.net.utils.OnResponseListener;
import com.obtalin.family.net.utils.ResponseInfo;

public class LifeCycleResponseListener implements OnResponseListener {

	public final LifeCycleListener lifeCycleListener;
	public final OnResponseListener delegate;

	public LifeCycleResponseListener(LifeCycleListener lifeCycleListener, OnResponseListener delegate) {
		this.lifeCycleListener = lifeCycleListener;
		this.delegate = delegate;
	}

	@Override
	public final void onError(ErrorInfo error) {
		// isActive is checked when the result arrives, not at construction, so a response that
		// comes after the owner went inactive is discarded.
		if (lifeCycleListener == null || lifeCycleListener.isActive()) {
			if (delegate != null) {
				delegate.onError(error);
			}
		}
	}

	@Override
	public final void onSuccess(ResponseInfo response) {
		if (lifeCycleListener == null || lifeCycleListener.isActive()) {
			if (delegate != null) {
				delegate.onSuccess(response);
			}
		}
	}
}
