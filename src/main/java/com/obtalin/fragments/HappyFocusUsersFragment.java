/*
 * Works like the base user list fragment but inflates its own layout.
 */
package com.obtalin.fragments;

import com.obtalin.R;

public class HappyFocusUsersFragment extends HappyUserListFragment {
    @Override
    public final int getLayoutRes() {
        return R.layout.fragment_happy_focus_users;
    }
}
