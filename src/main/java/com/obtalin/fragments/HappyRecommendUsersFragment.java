/*
 * Lists recommended users, with a refresh button that reloads the list; each request asks for 10
 * users.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.obtalin.R;
import com.obtalin.url.URLParam;

public class HappyRecommendUsersFragment extends HappyUserListFragment {

    @Override
    public final void initLazyView(View view, @Nullable Bundle savedInstanceState) {
        super.initLazyView(view, savedInstanceState);
        // Each tap runs the base reloadData again, requesting a new batch.
        findViewInRoot(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData();
            }
        });
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.fragment_happy_recommend_users;
    }

    @Override
    public final void appendParams(String cmd, URLParam param, int page) {
        // Fixes the batch size at 10 users per request.
        param.putInt("qty", 10);
        super.appendParams(cmd, param, page);
    }

}
