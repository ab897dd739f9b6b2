/*
 * Shows one of two user lists, chosen by the intent's LIST_TYPE: the current user's fans or the
 * people who praised a song. BaseRefreshActivity does the loading; this class supplies the command
 * name, the extra "song" parameter, the title, the empty view and whether to load on start.
 * Tapping a row opens that user's profile, and the follow control opens a dialog offering chat or
 * unfollow. Follow and unfollow results arrive as EventBus events 1039 and 1040 and update the
 * fanType of the matching row.
 */
package com.obtalin.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.obtalin.R;
import com.obtalin.adapter.AttentionAdapter;
import com.obtalin.adapter.FansAdapter;
import com.obtalin.event.ClientEvent;
import com.obtalin.im.fragments.AttenDialogFragment;
import com.obtalin.im.utils.IMFriendsManager;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.UserInfo;
import com.obtalin.template.OnItemClickListener;
import com.obtalin.url.URLParam;
import com.obtalin.util.IntentHelper;
import com.obtalin.util.TipHelper;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

/**
 * 粉丝列表界面
 */
public class FansActivity extends BaseRefreshActivity {
	/** 列表类型:粉丝列表 */
	private static final int LIST_TYPE_FANS = 0;
	/** 列表类型:点赞列表 */
	private static final int LIST_TYPE_PRAISE = 1;

	/**
	 * Either LIST_TYPE_FANS (0) or LIST_TYPE_PRAISE (1), taken from the intent in initContent.
	 */
	public int listType = LIST_TYPE_FANS;
    /**
     * Only filled for the praise list, where it is sent as the "song" request parameter.
     */
    public long songId = 0;

    @Override
    public final void onPrepareParam(URLParam param) {
        if (listType == LIST_TYPE_PRAISE) {
            param.putLong(songId, "song");
        }
    }

    @Override
	public final void initData() {
		setContentView(R.layout.activity_focus);
	}

	@Override
	public final void onLoadingRetry(TextView retryTv, Button loginBtn) {
		// Empty-list text depends on the list type. The login button is always hidden.
		retryTv.setText(listType == LIST_TYPE_FANS ? R.string.tips_no_fans : R.string.tips_no_praises);
		retryTv.setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(R.drawable.icon_happy_dv), null,
				null);
		loginBtn.setVisibility(View.GONE);
	}

	@Override
	public final void initContent(Bundle bundle) {
		Intent intent = getIntent();
		if (intent != null) {
			// Read before super.initContent, so any of this class's hooks that the base calls
			// during setup already see the chosen type.
			listType = intent.getIntExtra("LIST_TYPE", LIST_TYPE_FANS);
			if (listType == LIST_TYPE_PRAISE) {
                songId = intent.getLongExtra("SONG_ID", 0);
            }
		}
		super.initContent(bundle);
        // Needed for the follow and unfollow results; releaseData unregisters.
        EventBus.getDefault().register(this);

		// 点赞列表时，不显示搜索框
        if (listType == LIST_TYPE_PRAISE) {
            View searchBox = findViewById(R.id.box_search);
            if (searchBox != null) {
                searchBox.setVisibility(View.GONE);
            }
        }
	}

	@Override
	public final void releaseData() {
		super.releaseData();
        EventBus.getDefault().unregister(this); 
	}

	@Override
	public final String getListUserId() {
		// Request command for each list type.
		return listType == LIST_TYPE_FANS ? "user.getMyFanList" : "praise._getPraisePeopleList";
	}

	@Override
	public final String getTitleText() {
		if (listType == LIST_TYPE_FANS) {
			UserInfo myInfo = UserInfoManager.getInstance().getMyInfo();
			// The fan count from the cached user info goes into the title when available.
			// Otherwise a plain title is used.
			return myInfo != null ? getString(R.string.my_fans_with_num,
					myInfo.fanNum) : getString(R.string.my_fans);
		} else {
			return getString(R.string.praise_users);
		}
	}

	/**
	 * 设置用户列表adapter
	 */
	@Override
	public final void initAdapter() {
		AttentionAdapter fansAdapter = new FansAdapter(this);
		adapter = fansAdapter;
        fansAdapter.attentionListener = new AttentionAdapter.OnAttentionItemListener() {
            @Override
            public void onAttentionClick(AttentionAdapter adapter, int position) {
                UserInfo info = adapter.getItemAt(position).user;
                // The dialog lists the attention_arrays items and carries the tapped user as its
                // data. The choice goes to itemClickListener.
                AttenDialogFragment dialogFragment = AttenDialogFragment.newInstance(getResources().getStringArray(R.array.attention_arrays), info);
                dialogFragment.itemClickListener = itemClickListener;
                FragmentTransaction transact = getSupportFragmentManager().beginTransaction();
                transact.add(dialogFragment, "AttenDialogFragment");
                transact.commitAllowingStateLoss();
            }
        };
        fansAdapter.itemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                UserInfo info = adapter.getItemAt(position).user;
                // Opens the tapped user's profile.
                IntentHelper.startUserInfoActivity(info.uid, info.nickname);
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        };
	}
	
	@Override
	public final boolean isLoadOnStart() {
		// Only the fans list loads as soon as the screen opens.
		return listType == LIST_TYPE_FANS;
	}

    // 私信、取消关注
    public final AttenDialogFragment.OnItemClickListener itemClickListener = new AttenDialogFragment.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView adapter, View view, int position, Parcelable data) {
            UserInfo info = (UserInfo)data;
            // Item 0 opens a chat with the user. Item 1 unfollows, and that result comes back as
            // event 1040.
            switch (position) {
                case 0:
                    if (adapter != null){
                        IntentHelper.startChatActivity(info.uid, info.nickname);
                    }
                    break;
                case 1:
                    if (adapter != null){
                        IMFriendsManager.getInstance();
                        SongDataMgr.getInstance().cancelFocus(info.uid);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void onEventMainThread(ClientEvent event) {
        Object obj = event.data;
        // Ignores events without ContentValues data or arriving before the adapter exists.
        if (obj == null || !(obj instanceof ContentValues) || adapter == null) return;
        ContentValues cv = (ContentValues) obj;
        switch (event.type) {
            case 1039:
                boolean flag = cv.getAsBoolean("focus");
                if (!flag) {
                    TipHelper.showStringRes(R.string.focus_failed, Toast.LENGTH_SHORT);
                    return;
                }
                // A successful follow sets fanType 3. A successful unfollow sets fanType 2.
                updateFocusState(cv, 3);
                TipHelper.showStringRes(R.string.focus_success, Toast.LENGTH_SHORT);
                break;
            case 1040:
                boolean flag2 = cv.getAsBoolean("isCancel");
                if(!flag2){
                    TipHelper.showStringRes(R.string.cancel_focus_failed, Toast.LENGTH_SHORT);
                    return;
                }
                updateFocusState(cv, 2);
                break;
            default:
                break;
        }
    }

    // 更新关注状态
    public final void updateFocusState(ContentValues cv, int fanType) {
        // Updates the first row whose uid matches and then refreshes the whole list. No change is
        // made if no row matches.
        int uid = cv.getAsInteger("uid");
        LogUtils.logDebug("FansActivity", "add focus uid:" + uid);
        FansAdapter adapter = (FansAdapter) this.adapter;
        int size = adapter.getItemCount();
        for (int i = 0; i < size; i++) {
            UserInfo info = adapter.getItemAt(i).user;
            LogUtils.logDebug("FansActivity", "info focus uid:" + info.uid);
            if (info.uid == uid) {
                info.fanType = fanType;
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
