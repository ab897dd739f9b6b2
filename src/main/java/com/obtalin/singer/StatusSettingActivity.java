/*
 * Lets the user choose whether their KTV status is shown; the choice is stored under the
 * preference "show_ktv_status", which defaults to true. The checkbox starts from the stored value.
 * A tap on the checkbox or on its row starts a NoticeDataMgr setting task, which receives the box,
 * the progress bar and the requested value.
 */
package com.obtalin.singer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.obtalin.manager.NoticeDataMgr;

/**
 * 个人状态设置
 */
public class StatusSettingActivity extends BaseActivity implements View.OnClickListener {

	public CheckBox autoExchangeCheckBox; // 是否公开KTV状态
	public ProgressBar progressBar;

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_status_setting);
		TextView actionTitle = (TextView) this.findViewById(R.id.action_title);
		actionTitle.setText(getString(R.string.person_status));
		progressBar =  this.findViewById(R.id.pb);
		autoExchangeCheckBox =  this.findViewById(R.id.cbo_auto_exchange);
		autoExchangeCheckBox.setOnClickListener(this);
		this.findViewById(R.id.item_setting_auto_exchange).setOnClickListener(this);

		SharedPreferences prefs = Configure.getInstance().getPrefs();
		// A missing key counts as shown.
		boolean showStatus = prefs.getBoolean("show_ktv_status", true);
        autoExchangeCheckBox.setChecked(showStatus);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cbo_auto_exchange:
			case R.id.item_setting_auto_exchange: {
				SharedPreferences prefs = Configure.getInstance().getPrefs();
				// The requested value is the inverse of the stored preference, not of the box's
				// checked state; because a CheckBox toggles itself when clicked, reading the
				// preference makes a tap on the box and a tap on the row request the same change.
				boolean value = !prefs.getBoolean("show_ktv_status", true);
				NoticeDataMgr.createSettingTask(autoExchangeCheckBox, progressBar, 9, value).start();
				break;
			}
		}
	}
}
