/*
 * Asks for confirmation before a contract is deleted: a click opens an alert over the top
 * activity. The alert carries a DeleteContractConfirmListener bound to the same fragment and
 * contract, and that listener sends the delete request.
 */
package com.obtalin.listeners;

import android.view.View;

import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.obtalin.fragments.HappyMySingersFragment;
import com.obtalin.manager.ActivityManager;
import com.obtalin.model.HappyContract;
import com.obtalin.util.Alert;

public final class DeleteContractClickListener implements View.OnClickListener {

	public final HappyMySingersFragment fragment;
	public final HappyContract contract;

	public DeleteContractClickListener(HappyMySingersFragment fragment, HappyContract contract) {
		this.fragment = fragment;
		this.contract = contract;
	}

	@Override
	public final void onClick(View v) {
		// 删除签约
		BaseActivity activity = ActivityManager.getInstance().getTopActivity();
		// With no top activity there is nothing to host the alert, so the click is dropped.
		if (activity == null) {
			return;
		}

		Alert.Builder builder = new Alert.Builder(activity).setMessage(R.string.hagent_del_contract_tips);
		builder.negativeText = activity.getString(R.string.cancel);
		builder.setPositiveText(R.string.hagent_del_contract);

		builder.setCancelClickListener(new DeleteContractConfirmListener(fragment, contract));
		builder.show();
	}
}
