/*
 * Loads the gift list for the id in the "user_id" extra. It listens to UserInfoManager for fresh
 * data. loadData shows cached info at once when the manager returns some. onUserInfoUpdated fills
 * or refreshes the same screen whenever an update arrives. The adapter is created by whichever of
 * the two first has data, and later updates swap its gifts list in place. The listener added in
 * loadData is removed in releaseData. onRetry only restarts the fetch, and its result comes back
 * through onUserInfoUpdated.
 */
package com.obtalin.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.adapter.MyGiftListAdapter;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.UserInfo;
import com.obtalin.util.Util;
import com.utils.LogUtils;
import com.utils.RecyclerViewHelper;

/**
 * Shows one user's gift list in a four-column grid and redraws it whenever the user info manager
 * reports an update for that user.
 */
public class GiftListActivity extends LoadingListActivity implements UserInfoManager.OnUserInfoUpdateListener {
    public static final int DEFAULT_INDEX = 0;
    public RecyclerView recyclerView;
    /**
     * Null until the first gift data arrives. After that, updates only replace its gifts list and
     * never rebuild it.
     */
    public MyGiftListAdapter adapter;


    @Override
    public final View createContainerView() {
        recyclerView = new RecyclerView(this);
        return recyclerView;
    }

    @Override
    public final void loadData() {
        // Sets up the grid before any setAdapter call: four columns with 8dp spacing converted to
        // pixels for this screen's density.
        RecyclerViewHelper.setupGridListWithSpacing(recyclerView, 4, Util.dpToPxContext(this, 8));
        // Registered before the fetch below, so a refresh that completes later is delivered to
        // onUserInfoUpdated.
        UserInfoManager.getInstance().addListener(this);
        int userId = getIntent().getIntExtra("user_id", -1);
        // A missing extra (-1) or any non-positive id skips loading entirely.
        if (userId > 0) {
            // A null result leaves the screen as it is until onUserInfoUpdated delivers data.
            UserInfo userInfo = UserInfoManager.getInstance().getUserInfoOrRefresh(userId, 3600, true,
                    true);
            if (null != userInfo) {
                adapter = new MyGiftListAdapter(GiftListActivity.this, userInfo.gifts);
                recyclerView.setAdapter(adapter);
                if (adapter.getItemCount() > 0) {
                    showCustomContent();
                } else {
                    showEmptyTip();
                }
            }
        }
    }

    @Override
    public final void releaseData() {
        UserInfoManager.getInstance().removeListener(this);
    }

    @Override
    public final void onRetry() {
        int userId = getIntent().getIntExtra("user_id", -1);
        if (userId > 0) {
            showLoading();
            UserInfoManager.getInstance().getUserInfoOrRefresh(userId, 3600, true, true);
        }
    }

    @Override
    public final String getActionBarTitle() {
        return getString(R.string.my_gift_history);
    }


    @Override
    public final void onUserInfoUpdated(int uid, UserInfo userInfo) {
        LogUtils.logPrint("GiftListActivity", "Uid : " + uid + "  false");
        int userId = getIntent().getIntExtra("user_id", -1);
        // Ignores updates for another positive uid. A uid of 0 or below still falls through. For
        // example, with user_id 42, uid 7 returns here while uid 0 continues.
        if (uid > 0 && uid != userId) {
            return;
        }
        // Prefers the info passed with the callback when it carries a positive uid.
        if (userInfo != null && userInfo.uid > 0) {
            if (adapter == null) {
                adapter = new MyGiftListAdapter(GiftListActivity.this, userInfo.gifts);
                recyclerView.setAdapter(adapter);
            } else {
                // Replaces the list and notifies, keeping the same adapter attached to the
                // RecyclerView.
                adapter.gifts = userInfo.gifts;
                adapter.notifyDataSetChanged();
            }
            if (adapter.getItemCount() > 0) {
                showCustomContent();
            } else {
                showEmptyTip();
            }
        } else if (uid > 0) {
            UserInfo cacheUserInfo = UserInfoManager.getInstance().getUserInfo(uid);
            if (cacheUserInfo != null && cacheUserInfo.uid > 0) {
                if (adapter == null) {
                    adapter = new MyGiftListAdapter(GiftListActivity.this, cacheUserInfo.gifts);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.gifts = cacheUserInfo.gifts;
                    adapter.notifyDataSetChanged();
                }
                if (adapter.getItemCount() > 0) {
                    showCustomContent();
                } else {
                    showEmptyTip();
                }
            } else {
                showErrorTip();
            }
        } else {
            // No positive uid and no usable info leaves nothing to fall back to.
            showErrorTip();
        }

    }

}
