/*
 * Runs the reward task action stored in the clicked view's tag. The executor is picked from the
 * fragment's ActionExecutorManager by the action's type. When the view has no tag, or no executor
 * is registered for that type, a short "not supported" tip is shown instead.
 */
package com.obtalin.listeners;

import android.view.View;
import android.widget.Toast;

import app.alravex.admob.ActionExecutorManager;
import app.alravex.admob.beans.ActionInfo;
import app.alravex.admob.executors.IActionExecutor;

import com.obtalin.R;
import com.obtalin.fragments.RewardTaskListFragment;
import com.obtalin.util.TipHelper;

public final class RewardActionClickListener implements View.OnClickListener {
	public final RewardTaskListFragment fragment;

	public RewardActionClickListener(RewardTaskListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		Object tag = view.getTag();

		ActionExecutorManager actionExecutors = fragment.actionExecutors;

		ActionInfo actionInfo = null;
		IActionExecutor executor = null;
		if (tag != null) {
			// The tag must be an ActionInfo; a tag of any other type fails this cast.
			actionInfo = (ActionInfo) tag;
			// The executor map is read at click time, so executors registered after this listener
			// was made are still found.
			executor = actionExecutors.executors.get(actionInfo.type);
		}

		if (executor != null) {
			executor.execute(actionInfo);
		} else {
			// 不支持该种类型
			TipHelper.showStringRes(R.string.tip_action_not_support, Toast.LENGTH_SHORT);
		}
	}
}
