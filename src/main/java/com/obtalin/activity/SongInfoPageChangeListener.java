/*
 * Keeps the song-info radio buttons in step with the pager: selecting page 0 checks the area
 * button, and page 1 checks the friend button.
 */
package com.obtalin.activity;

import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

import com.obtalin.R;
import com.utils.LogUtils;

public final class SongInfoPageChangeListener implements ViewPager.OnPageChangeListener {
    public final SongInfoActivity activity;

    public SongInfoPageChangeListener(SongInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Logs the position, fraction and pixel offset on every scroll callback, so it fires many
        // times during each swipe.
        LogUtils.logPrint("SongInfoActivity", position + " , " + positionOffset + " , " + positionOffsetPixels);
    }

    @Override
    public final void onPageSelected(int position) {
        SongInfoActivity activity = this.activity;
        // Other positions leave the radio buttons unchanged.
        switch (position) {
            case 0:
                ((RadioButton)activity.findViewById(R.id.song_info_radio_area)).setChecked(true);
                break;
            case 1:
                ((RadioButton)activity.findViewById(R.id.song_info_radio_friend)).setChecked(true);
                break;
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {}
}
