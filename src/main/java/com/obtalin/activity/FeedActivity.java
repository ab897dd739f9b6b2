/*
 * Shows the followed users' feed. The title names the current filter, taken from the filter_feed
 * array at the index Configure.getFeedMode returns. Tapping the title or the filter button opens
 * the handlers built with this activity.
 */
package com.obtalin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obtalin.Configure;
import com.obtalin.R;

/**
 * 关注列表动态
 */
public class FeedActivity extends BaseActivity {
  
	public TextView titleTv;

    public String[] filterNames;
    
	@Override
	public final void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feed);

        this.filterNames = getResources().getStringArray(R.array.filter_feed);

		titleTv = (TextView) findViewById(R.id.action_title);
		// The feed mode must be a valid index into filter_feed.
		String filterName = this.filterNames[Configure.getInstance().getFeedMode()];
		titleTv.setText(getResources().getString(R.string.friends_feed_format, filterName));
		titleTv.setOnClickListener(new FeedFragmentClickListener(this));

		TextView rightBtn = (TextView)findViewById(R.id.action_right);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(R.string.filter);
		rightBtn.setOnClickListener(new NearbyDialogClickListener(this));
	}

}
