/*
 * Shows ShortVideoListFragment on its own screen, inside a FrameLayout built in code rather than
 * from a layout resource.
 */
package com.obtalin.videoclips.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.obtalin.activity.BaseActivity;
import com.obtalin.videoclips.fragment.ShortVideoListFragment;

/**
 * The short-video list on a screen of its own.
 */
public class VideoClipsListActivity extends BaseActivity {
    @Override
    public void initContent(Bundle savedInstanceState) {
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        // Added only on a fresh start: after recreation the fragment manager restores its own
        // fragments, and adding again would put a second list on screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(container.getId(), new ShortVideoListFragment()).commit();
        }
    }
}
