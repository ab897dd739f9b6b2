/*
 * Loads one user's agent info with the happyagent.getInfo command, then builds two tabs that
 * receive that data as arguments. initContent registers a filtered response listener and resolves
 * the user id, falling back to the manager's myUid. It then restores saved data for the same user
 * and requests fresh info while showing whatever it already has. onSuccess and onFailure switch
 * between content and an error layout with a retry button. The tabs and the help guide are built
 * at most once per instance, guarded by dataLoaded.
 */
package com.obtalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.fragments.BaseFragment;
import com.obtalin.fragments.HappyAgentFragment;
import com.obtalin.fragments.HappySingerFragment;
import com.obtalin.fragments.SimpleCmdListFragment;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.HappyUser;
import com.obtalin.util.BundleAndFilterFactory;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.IntentHelper;
import com.obtalin.util.OnDataCallBack;
import com.obtalin.util.ResUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HappyAgentActivity extends BaseTabsActivity implements OnDataCallBack {
	/**
	 * Null until restored or loaded. createFragments reads it, so tabs must not be built before it
	 * is set.
	 */
	public HappyUser happyUser;
	public int tabPosition = 0;
	public int userId;
	/**
	 * Set on the first showContent with data. Later successes then only hide the loading and error
	 * layouts.
	 */
	public boolean dataLoaded = false;
	public static final int DEFAULT_VALUE = 0;
    public DataResponseListener dataListener;

	/**
	 * Static so the guide's click listener can close it. Clears the hagent_help_dot flag read by
	 * showContent, then hides the overlay, the tips and the dot background on the help button.
	 */
	public static void hideGuide(HappyAgentActivity activity) {
		Configure.getInstance().setDotsShown("hagent_help_dot", false);
		View view = activity.findViewById(R.id.guide_bg);
		View tips = activity.findViewById(R.id.guide_tips);
		ImageView rightButton = (ImageView) activity.findViewById(R.id.btn_help);

		view.setVisibility(View.GONE);
		tips.setVisibility(View.GONE);
		rightButton.setBackground(null);
	}

	@Override
	public final void initTopView(ViewStub stubView) {
		super.initTopView(stubView);
		// action_menu may be absent from the inflated top view, hence the null check.
		ImageView rightButton = (ImageView) findViewById(R.id.action_menu);
		if (rightButton != null) {
			rightButton.setImageResource(R.drawable.gif_rank_frame1);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    String title = getString(R.string.gift_rank_list);
                    String url = "https://singapp.example/app/rank/index.html";
                    IntentHelper.openWebView(title, url);
				}
			});
		}
	}

	public final void requestInfo() {
		findViewById(R.id.error_layout).setVisibility(View.GONE);
		findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
		// The same command string is matched in onSuccess, onFailure and the filter from
		// initContent, so all of them must stay equal.
		String cmd = "happyagent.getInfo";
        // Sends the command with the target user id as text under "singer". The reply reaches this
        // activity through dataListener.
        SongDataMgr.getInstance().request(null, cmd, "cmd", cmd, "singer", String.valueOf(userId));
	}

	public final void showError() {
		View view = findViewById(R.id.error_layout);
		view.setVisibility(View.VISIBLE);
		// The retry listener is attached again each time the error layout is shown.
		view.findViewById(R.id.btn_retry).setOnClickListener(new HappyAgentRefreshListener(this));
		findViewById(R.id.loading_layout).setVisibility(View.GONE);
	}

	public final void showContent() {
		// The first call with data builds the tabs, jumps to the requested tab and wires up the
		// help button.
		if (happyUser != null && !dataLoaded) {
			dataLoaded = true;
			initTabs();
			viewPager.setCurrentItem(tabPosition);

			View btnHelp = findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new HappyAgentLinkListener(this));
			btnHelp.setVisibility(View.VISIBLE);

			// Defaults to true, so the guide keeps showing until hideGuide clears the flag.
			boolean showDot = Configure.getInstance().isDotsShown("hagent_help_dot", true);
			if (showDot) {
				View view = findViewById(R.id.guide_bg);
				view.setOnClickListener(new HappyAgentStopListener(this));
				View tips = findViewById(R.id.guide_tips);
				ImageView rightButton = (ImageView) findViewById(R.id.btn_help);

				view.setVisibility(View.VISIBLE);
				tips.setVisibility(View.VISIBLE);
				rightButton.setBackgroundResource(R.drawable.guide_circle_dot);
			}
		}
		// Runs on every call with data. With no data, as in the initContent call without saved
		// state, the loading layout set by requestInfo stays visible.
		if (happyUser != null) {
			findViewById(R.id.error_layout).setVisibility(View.GONE);
			findViewById(R.id.loading_layout).setVisibility(View.GONE);
		}
	}

	@Override
	public final void onFailure(String cmd, ResponseError ex, HashMap paramsMap) {
		if ("happyagent.getInfo".equals(cmd)) {
			showError();
		}
	}

	@Override
	public final void onSuccess(String cmd, Object object, HashMap _param) {
		if ("happyagent.getInfo".equals(cmd)) {
			JSONObject json = (JSONObject) object;
            HappyUser happyUser = null;
			// Only code 0 is parsed. A missing code defaults to -1 and, like a null HappyUser,
			// leads to showError.
			if (json.optInt("code", -1) == 0) {
                happyUser = HappyUser.fromJson(json.optJSONObject("data"));
			}
			if (happyUser != null) {
				this.happyUser = happyUser;
				showContent();
			} else {
				showError();
			}
		}
	}

	@Override
	public final boolean handleBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		List<Fragment> fragmentList = fm.getFragments();
		// Scans from the end of the fragment list. The first visible BaseFragment that intercepts
		// consumes the press.
		for (int i = fragmentList.size() -1; i >= 0; i--) {
			Fragment fragment = fragmentList.get(i);
			if (fragment.isVisible() && (fragment instanceof BaseFragment)) {
				if (((BaseFragment) fragment).shouldInterceptBack()) {
					return true;
				}
			}
		}

		// Otherwise pops one back-stack entry. The method returns false only when nothing handled
		// the press.
		if (fm.getBackStackEntryCount() != 0) {
			fm.popBackStack();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final int getLayoutId() {
		return R.layout.activity_happy_agent;
	}

    @Override
    public final void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
        setTitle(R.string.hagent_title);

        SongDataMgr dataMgr = SongDataMgr.getInstance();
        dataListener = new DataResponseListener(this);
        // Only getInfo responses pass this filter to the listener.
        DataFilter dataFilter = BundleAndFilterFactory.filterFor("happyagent.getInfo");
        dataMgr.registerListener(dataListener, dataFilter);

        Intent intent = getIntent();
        if (intent != null) {
            userId = intent.getIntExtra("USER_ID", DEFAULT_VALUE);
            tabPosition = intent.getIntExtra("TAB_POSITION", DEFAULT_VALUE);
        }
        // A missing or non-positive USER_ID falls back to the manager's myUid.
        if (userId <= 0) {
            userId = UserInfoManager.getInstance().myUid;
        }

        if (savedInstanceState != null) {
            Parcelable parcelable = savedInstanceState.getParcelable("HAPPY_USER_DATA_KEY");
            if (parcelable != null) {
                HappyUser _data = (HappyUser) parcelable;
                // Saved data is reused only for the same user. For example, saved uid 5 with
                // userId 7 is dropped, and only the fresh request can fill it.
                if (_data.uid == userId) {
                    happyUser = _data;
                }
            }
        }
        // Sends the request even when saved data exists. showContent then shows the saved data at
        // once. Because dataLoaded is set by then, the later response updates happyUser but only
        // hides the layouts.
        requestInfo();
        showContent();

        enableBackCallback();
    }

    @Override
    public final void releaseData() {
        SongDataMgr.getInstance().unregisterListener(dataListener);
    }

    @Override
    public final void saveState(Bundle savedInstanceState) {
        // Stores null when nothing was loaded, which initContent's null check on restore handles.
        savedInstanceState.putParcelable("HAPPY_USER_DATA_KEY", happyUser);
    }

    @Override
    public final BaseFragment[] createFragments() {
        HappyAgentFragment paiMailFragment = new HappyAgentFragment();
        Bundle paiMailArgs = SimpleCmdListFragment.newArguments("happyagent.listContractRecords", true, true, false,
                ResUtils.getString(R.string.hagent_contract_contribution_no_contrac));
        // Both tabs get happyUser as it was when the tabs were built, passed as a parcelable
        // argument.
        paiMailArgs.putParcelable("happyUser", happyUser);
        paiMailFragment.setArguments(paiMailArgs);

        HappySingerFragment singerFragment = new HappySingerFragment();
        Bundle singerArgs = new Bundle();
        singerArgs.putBoolean("LAZY", false);
        singerArgs.putParcelable("happyUser", happyUser);
        singerFragment.setArguments(singerArgs);
        return new BaseFragment[]{
                paiMailFragment,
                singerFragment
        };
    }

    @Override
    public final String[] createTitles() {
        // Must keep the order of createFragments: agent tab first, singer tab second.
        return new String[]{
                getString(R.string.hagent_i_am_agent),
                getString(R.string.hagent_i_am_singer)
        };
    }
}
