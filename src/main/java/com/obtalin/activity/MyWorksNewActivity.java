/*
 * Hosts a pager without tabs whose page 0 is built as MyWorksFragment and every other page as
 * MyVideoClipsFragment. A header action button keeps a separate manage flag for each page and
 * announces changes on the default EventBus as ClientEvent 1067 when a flag turns on or 1068 when
 * it turns off, with the page index as data. The activity registers for events in initContent and
 * unregisters in releaseData, and it resets a page's flag whenever a 1068 event names that page.
 */
package com.obtalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.obtalin.R;
import com.obtalin.event.ClientEvent;
import com.obtalin.family.activity.VPBaseActivity;
import com.obtalin.fragments.MyWorksFragment;
import com.obtalin.videoclips.fragment.MyVideoClipsFragment;

import de.greenrobot.event.EventBus;

public class MyWorksNewActivity extends VPBaseActivity {

    public int currentPage;
    public int startPosition;
    /**
     * Flags for page 0 and for any other page, kept here so the button text can be restored on
     * page change.
     */
    public boolean page0ManageMode = false;
    public boolean page1ManageMode = false;

    @Override
    public final boolean showTabs() {
        return false;
    }

    @Override
    public final void bindHeader(View view) {
        // Each call flips the current page's flag, sets the button to cancel or manage, and posts
        // 1067 or 1068 with currentPage as data.
        if (currentPage == 0) {
            page0ManageMode = !page0ManageMode;
            if (page0ManageMode) {
                actionRightView.setText(R.string.cancel);
                EventBus.getDefault().post(new ClientEvent(1067, currentPage));
            } else {
                actionRightView.setText(R.string.manage);
                EventBus.getDefault().post(new ClientEvent(1068, currentPage));
            }
        } else {
            page1ManageMode = !page1ManageMode;
            if (page1ManageMode) {
                actionRightView.setText(R.string.cancel);
                EventBus.getDefault().post(new ClientEvent(1067, currentPage));
            } else {
                actionRightView.setText(R.string.manage);
                EventBus.getDefault().post(new ClientEvent(1068, currentPage));
            }
        }
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
        try {
            Intent intent = getIntent();
            // The start page comes from the key_pos extra and defaults to 0; any exception also
            // leaves it at 0.
            startPosition = intent.getIntExtra("key_pos", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewPager.setCurrentItem(startPosition);
        EventBus.getDefault().register(this);
    }

    @Override
    public final void releaseData() {
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(ClientEvent event) {
        // A 1068 event from any sender clears that page's flag, and the button text changes only
        // if that page is showing. Events posted by bindHeader also arrive here, when the flag is
        // already false. The data must be an Integer, as bindHeader's autoboxed currentPage is.
        if (event.type == 1068) {
            int page = (Integer) event.data;
            if (page == 0) {
                page0ManageMode = false;
                if (page == currentPage) {
                    actionRightView.setText(R.string.manage);
                }
            } else {
                page1ManageMode = false;
                if (page == currentPage) {
                    actionRightView.setText(R.string.manage);
                }
            }
        }
    }

    @Override
    public final void onPageSelected(int position) {
        // Restores the button text from the newly selected page's flag.
        currentPage = position;
        if (position == 0) {
            if (page0ManageMode) {
                actionRightView.setText(R.string.cancel);
            } else {
                actionRightView.setText(R.string.manage);
            }
        } else {
            if (page1ManageMode) {
                actionRightView.setText(R.string.cancel);
            } else {
                actionRightView.setText(R.string.manage);
            }
        }
    }

    @Override
    public final boolean hasActionRight() {
        return true;
    }

    @Override
    public final String getActionTitle() {
        return getString(R.string.my_works);
    }

    @Override
    public final Fragment createFragment(int position) {
        if (position == 0) {
            // Both branches use the same factory, which is given the position and the fragment
            // class to create.
            return MyWorksFragment.createWithPosition(position, MyWorksFragment.class);
        } else {
            return MyWorksFragment.createWithPosition(position, MyVideoClipsFragment.class);
        }
    }

    @Override
    public final String getActionRightText() {
        return getString(R.string.manage);
    }

    @Override
    public final String[] getTitles() {
        return getResources().getStringArray(R.array.myworks_menu);
    }
}
