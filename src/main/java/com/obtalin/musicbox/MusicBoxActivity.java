/*
 * Hosts the music-box song picker: initContent shows a MusicBoxFragment as the root content, and
 * addFragment stacks later fragments on top, each with its own back-stack entry and breadcrumb
 * title. Back presses go first to visible BaseFragments, then pop that stack, and
 * onBackStackChanged restores the top entry's title and tells its fragment it is shown.
 * setSubtitle and dismissDialog show and hide a loading view that carries a title text.
 */
package com.obtalin.musicbox;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.obtalin.fragments.BaseFragment;
import com.obtalin.fragments.SimpleCmdListFragment;
import com.obtalin.util.IFragmentsHost;
import com.utils.LogUtils;

import java.util.List;

public class MusicBoxActivity extends BaseActivity
        implements IFragmentsHost, View.OnClickListener, FragmentManager.OnBackStackChangedListener {
    public FragmentManager fragmentManager;
    public View loadingView;
    public TextView titleView;

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_music_box);

        bindClick(R.id.action_right, this).setVisibility(View.VISIBLE);

        loadingView = findViewById(R.id.loading);
        titleView = loadingView.findViewById(R.id.title);
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // This tag matches the default tag in onBackStackChanged, so an empty back stack resolves
        // to the root fragment.
        String tag = "MusicBoxActivity";
        Bundle bundle = new Bundle();
        bundle.putBoolean("AUTO_LOAD_DATA", true);
        bundle.putBoolean("AUTO_LOAD_MORE", false);
        bundle.putBoolean("LAZY", false);
        bundle.putBoolean("PULL_TO_REFRESH", false);
        MusicBoxFragment f = new MusicBoxFragment();
        f.setArguments(bundle);
        // replace without addToBackStack, so popBackStack never removes the root fragment.
        ft.replace(R.id.content_layout, f, tag);
        ft.commit();

        setTitle(R.string.music_box_choose_songs);
        fragmentManager.addOnBackStackChangedListener(this);
        enableBackCallback();
    }

    @Override
    public final void dismissDialog() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public final boolean handleBackPressed() {
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            // Fragments are checked from the end of the list, so the most recently added visible
            // fragment is asked first whether it consumes back.
            for (int i = fragments.size() - 1; i >= 0; --i) {
                Fragment fragment = fragments.get(i);
                if (fragment.isVisible()) {
                    if (fragment instanceof BaseFragment) {
                        if (((BaseFragment) fragment).shouldInterceptBack()) {
                            return true;
                        }
                    }
                }
            }
        }

        // Otherwise one stacked fragment is popped; with an empty stack, false is returned so the
        // caller handles back itself.
        if (fragmentManager.getBackStackEntryCount() != 0) {
            fragmentManager.popBackStack();
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public final void goBack() {
        fragmentManager.popBackStack();
    }

    @Override
    public final void onBackStackChanged() {
        int count = fragmentManager.getBackStackEntryCount();
        LogUtils.logPrint("MusicBoxActivity", "onBackStackChanged count:" + count);
        String tag = "MusicBoxActivity";
        // The top entry's name is the tag set in addFragment, which finds the fragment that just
        // became current; with count 0, e.g. after popping the only added fragment, the root tag
        // is kept and the root fragment is looked up.
        if (count > 0) {
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(count - 1);
            if (entry != null) {
                tag = entry.getName();

                CharSequence title = entry.getBreadCrumbTitle();
                LogUtils.logPrint("MusicBoxActivity", "onBackStackChanged title:%s,tag:%s", title, tag);
                // An entry without a breadcrumb title keeps the current title, and returning to
                // the root sets no title.
                if (!TextUtils.isEmpty(title)) {
                    setTitle(title);
                }
            } else {
                tag = null;
            }
        }
        if (!TextUtils.isEmpty(tag)) {
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null && fragment instanceof IFragmentChild) {
                ((IFragmentChild) fragment).onShown();
            }
        }
    }

    @Override
    public final void releaseData() {
        // Removes the back-stack listener added in initContent.
        fragmentManager.removeOnBackStackChangedListener(this);
    }

    @Override
    public final void addFragment(SimpleCmdListFragment fragment, String title) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out, R.anim.slide_left_in, R.anim.slide_right_out);

        // The same string serves as back-stack name and fragment tag, so onBackStackChanged can go
        // from the top entry to its fragment.
        String tag = fragment.getClass().getSimpleName() + fragment.hashCode();
        ft.addToBackStack(tag);
        ft.setBreadCrumbTitle(title);
        ft.add(R.id.content_layout, fragment, tag);
        ft.commit();
    }

    @Override
    public final void setSubtitle(String title) {
        // Shows the loading view with this text until dismissDialog hides it.
        titleView.setText(title);
        loadingView.setVisibility(View.VISIBLE);
    }
}
