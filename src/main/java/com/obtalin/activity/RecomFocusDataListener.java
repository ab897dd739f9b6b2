/*
 * Receives the recommended friends list for the recommendation screen. It hides the spinner and
 * clears the friends_recom preference. It then either fills the adapter, or, when no friends come
 * back, requests the activity banner and closes the screen.
 */
package com.obtalin.activity;

import android.content.SharedPreferences;
import android.view.View;

import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.url.URLParam;
import com.task.HttpJsonTask;
import com.task.TaskManager;

import java.util.List;

public final class RecomFocusDataListener implements SongDataMgr.OnLoadDataListener {
    public final RecomFocusActivity activity;

    public RecomFocusDataListener(RecomFocusActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDataLoaded(int requestcode, List friends) {
        RecomFocusActivity activity = this.activity;
        activity.findViewById(R.id.loading).setVisibility(View.GONE);
        SharedPreferences.Editor sp = Configure.getInstance().spEditor;
        // The flag is cleared for every loaded result, empty or not, but not on error.
        sp.putBoolean("friends_recom", false);
        sp.apply();
        if(friends.size() > 0) {
            RecomFocusActivity.RecomAdapter adapter = activity.recomAdapter;
            // The adapter's list is replaced by the loaded one, and the adapter is then told to
            // redraw.
            adapter.friendList = friends;
            adapter.notifyDataSetChanged();
        } else {
            SongDataMgr dataMgr = SongDataMgr.getInstance();
            URLParam param = new URLParam("activity._getActivityBanner");
            // Request code 4063 tags the banner request, and the data manager receives its result.
            HttpJsonTask task = new HttpJsonTask(4063, param.buildEncodedQuery(true));
            task.setListener(dataMgr);
            TaskManager.getInstance().addTask(task);
            activity.finish();
        }
    }

    @Override
    public final void onError(String msg) {
        // An error also closes the screen, but leaves the friends_recom flag untouched.
        RecomFocusActivity activity = this.activity;
        activity.findViewById(R.id.loading).setVisibility(View.GONE);
        activity.finish();
    }
}
