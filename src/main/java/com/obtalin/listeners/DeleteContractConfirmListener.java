/*
 * Sends the delete-contract request for one contract when its confirmation is clicked, passing the
 * contract's uid as "singer" and the fragment's requestId as "fromPos". Both values are read at
 * click time, not when the listener is built.
 */
package com.obtalin.listeners;

import android.view.View;

import com.obtalin.fragments.HappyMySingersFragment;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.HappyContract;

/**
 * 删除签约确认事件
 */
public final class DeleteContractConfirmListener implements View.OnClickListener {

	public final HappyMySingersFragment fragment;
	public final HappyContract contract;

	public DeleteContractConfirmListener(HappyMySingersFragment fragment, HappyContract contract) {
		this.fragment = fragment;
		this.contract = contract;
	}

	@Override
	public final void onClick(View view) {
		// 删除签约
		SongDataMgr mgr2 = SongDataMgr.getInstance();
		mgr2.request(null, "happyagent.delContract",
				"cmd", "happyagent.delContract",
				"singer", String.valueOf(contract.uid),
				"fromPos", String.valueOf(fragment.requestId)
		);
	}
}
