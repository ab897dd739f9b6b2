/*
 * Shows the outcome of a red envelope claim. initContent sets up the list, then reads the user's
 * own record, the envelope info and the record list from intent extras; box envelopes get their
 * own title and a fixed action-bar colour. It builds a RedEnvelopesGetPresenter holding this
 * activity and the record list, and onStart calls start on it every time the activity starts. The
 * close button finishes the activity.
 */
package com.obtalin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.component.DividerItemDecoration;
import com.obtalin.component.LinearLayoutManagerEx;
import com.obtalin.controller.RedEnvelopesGetContact;
import com.obtalin.controller.RedEnvelopesGetPresenter;
import com.obtalin.model.gson.RedEnvelopesInfo2;
import com.obtalin.model.gson.RedEnvelopesRecordInfo;
import com.utils.RecyclerViewHelper;

import java.util.ArrayList;

public class RedEnvelopesGetActivity extends BaseActivity implements RedEnvelopesGetContact.View,View.OnClickListener{
	public static final int DEFAULT_VALUE = 0;
	
	public RedEnvelopesGetPresenter presenter;
	
	public RedEnvelopesRecordInfo myRecord;
	
	public RedEnvelopesInfo2 envelopesInfo;
	
	public RecyclerView recyclerView;
	
	public ArrayList recordList;
	
	@Override
	public final void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_red_envelopes_get);
		
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		
		recyclerView = (RecyclerView) findViewById(R.id.list);
		RecyclerViewHelper.resetItemAnimator(recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManagerEx(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false));
		recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), false));
		recyclerView.setHasFixedSize(true);
		
		findViewById(R.id.tv_close).setOnClickListener(this);
		
		Intent intent = getIntent();
		// Without an intent, all three fields stay null and the default title and bar colour
		// remain.
		if (intent != null) {
			myRecord = intent.getParcelableExtra("KEY_MY_RECORD");
			envelopesInfo = intent.getParcelableExtra("RedEnvelopesInfo");
			recordList = intent.getParcelableArrayListExtra("RedEnvelopesRecordInfo");
			// Only a non-null envelope that reports isBox switches the title and the bar colour.
			if (envelopesInfo != null && envelopesInfo.isBox()) {
				tvTitle.setText(R.string.ktv_red_envelopes_box);
				findViewById(R.id.action_bar).setBackgroundColor(Color.parseColor("#F2A144"));
			}
		}
		
		presenter = new RedEnvelopesGetPresenter(0);
		presenter.activity = this;
		// The presenter gets the list as read from the intent, which is null when the extra is
		// absent.
		presenter.records = recordList;
	}
	
	@Override
	public final void onStart() {
		super.onStart();
		// presenter is only assigned in initContent, so the null check covers a start before it
		// exists.
		if (presenter != null) {
			presenter.start();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_close:
				finish();
				break;
			default:
		}
	}
}
