/*
 * Friend search screen whose state lives in a SearchFriendsController, created in initContent and
 * released in releaseData. Back presses are intercepted: while the controller's loadStatus is
 * non-zero, back calls onSearchStarted and is consumed instead of closing the screen.
 */
package com.obtalin.im;

import android.os.Bundle;

import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.obtalin.im.controller.SearchFriendsController;

public class SearchFriendsActivity extends BaseActivity {
    public SearchFriendsController searchController;

    @Override
    public final boolean handleBackPressed() {
        if (searchController.loadStatus != 0){
            searchController.onSearchStarted();
            return true;
        }

        return false;
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.im_search_layout);
        searchController = new SearchFriendsController(this);
        enableBackCallback();
    }

    @Override
    public final void releaseData() {
        searchController.release();
    }
}
