/*
 * Contract for a screen that hosts SimpleCmdListFragment instances: add one by tag, set the title
 * and subtitle, dismiss a dialog, find views and go back.
 */
package com.obtalin.util;

import android.view.View;

import androidx.annotation.IdRes;

import com.obtalin.fragments.SimpleCmdListFragment;

public interface IFragmentsHost {

    interface IFragmentChild {
        void onShown();
    }

    void addFragment(SimpleCmdListFragment fragment, String tag);

    void setTitle(CharSequence title);

    void setSubtitle(String subtitle);

    void dismissDialog();

    <T extends View> T findViewById(@IdRes int id);

    void goBack();
}
