/*
 * Shows a user's photos in a three-column grid, with the user id taken from the "user_id" intent
 * extra. loadData registers for user info updates and shows the photos at once when
 * getUserInfoOrRefresh returns a user. Otherwise the screen waits for onUserInfoUpdated, which
 * builds or refills SimplePicAdapter and chooses between the content, empty and error views.
 * onRetry shows loading and asks the manager again, relying on the same listener for the result,
 * and releaseData removes the listener.
 */
package com.obtalin.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.adapter.SimplePicAdapter;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.UserInfo;
import com.utils.LogUtils;
import com.utils.RecyclerViewHelper;

public class PhotoAlbumActivity extends LoadingListActivity implements UserInfoManager.OnUserInfoUpdateListener {
    public static final int DEFAULT_USER_ID;
    public SimplePicAdapter picAdapter;
    public RecyclerView recyclerView;

    static {
        DEFAULT_USER_ID = 0;
    }

    @Override
    public final void loadData() {
        final RecyclerView recyclerView = this.recyclerView;
        RecyclerViewHelper.setupGridListWithSpacing(recyclerView, 3, 32);
        // The listener is registered before the lookup below, so onUserInfoUpdated can handle an
        // update that the lookup leads to.
        UserInfoManager.getInstance().addListener(this);

        int userId = getIntent().getIntExtra("user_id", -1);
        // A missing or non-positive id leaves the screen as it is.
        if (userId > 0) {
            UserInfo user = UserInfoManager.getInstance().getUserInfoOrRefresh(userId, 3600, true, true);
            // A null user means there is no data yet; the screen then waits for onUserInfoUpdated.
            if (user != null) {
                picAdapter = new SimplePicAdapter(this, user.photos);
                recyclerView.setAdapter(picAdapter);

                // An empty photo list shows the empty tip instead of the grid.
                if (picAdapter.getItemCount() > 0) {
                    showCustomContent();
                } else {
                    showEmptyTip();
                }
            }
        }
    }

    @Override
    public final void onRetry() {
        int userId = getIntent().getIntExtra("user_id", -1);
        // Only positive ids are retried, and the result comes back through onUserInfoUpdated.
        if (userId > 0) {
            showLoading();
            UserInfoManager.getInstance().getUserInfoOrRefresh(userId, 3600, true, true);
        }
    }

    @Override
    public final View createActionBar() {
        View mActionBar = getLayoutInflater().inflate(R.layout.custom_actionbar, null);
        ((TextView)mActionBar.findViewById(R.id.action_title)).setText(R.string.album);
        return mActionBar;
    }

    @Override
    public final View createContainerView() {
        recyclerView = new RecyclerView(this);
        return recyclerView;
    }

    @Override
    public final void releaseData() {
        UserInfoManager.getInstance().removeListener(this);
    }

    @Override
    public final void onUserInfoUpdated(int uid, UserInfo user) {
        LogUtils.logPrint("PhotoAlbumActivity","Uid : "+uid+"  false  " + (user == null));

        // Updates for any user other than the one this album shows are ignored.
        int userId = getIntent().getIntExtra("user_id", -1);
        // Updates with a uid of zero or below pass this check and reach the branches below.
        if (uid > 0 && uid != userId) {
            return;
        }

        if (user != null && user.uid > 0) {
            // The first user delivered builds the adapter. Later ones refill its existing photo
            // list in place, or hand over their list when the adapter has none.
            if (picAdapter == null) {
                picAdapter = new SimplePicAdapter(this, user.photos);
                recyclerView.setAdapter(picAdapter);
            } else {
                // A null photo list leaves the shown photos as they were.
                if (user.photos != null) {
                    if (picAdapter.photos == null) {
                        picAdapter.photos = user.photos;
                    } else {
                        picAdapter.photos.clear();
                        picAdapter.photos.addAll(user.photos);
                    }

                    picAdapter.notifyDataSetChanged();
                }
            }

            if (picAdapter.getItemCount() > 0) {
                showCustomContent();
            } else {
                showEmptyTip();
            }
        } else if (uid > 0) {
            UserInfo user2 = UserInfoManager.getInstance().getUserInfoOrRefresh(uid, 0, false, true);
            if (user2 != null) {
                if (picAdapter == null) {
                    picAdapter = new SimplePicAdapter(this, user2.photos);
                    recyclerView.setAdapter(picAdapter);
                } else {
                    if (user2.photos != null) {
                        if (picAdapter.photos == null) {
                            picAdapter.photos = user2.photos;
                        } else {
                            picAdapter.photos.clear();
                            picAdapter.photos.addAll(user2.photos);
                        }

                        picAdapter.notifyDataSetChanged();
                    }
                }

                if (picAdapter.getItemCount() > 0) {
                    showCustomContent();
                } else {
                    showEmptyTip();
                }
            } else {
                showErrorTip();
            }
        } else {
            showErrorTip();
        }
    }
}
