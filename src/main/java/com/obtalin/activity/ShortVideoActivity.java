/*
 * Shows the activity_short_video layout; no data is loaded here.
 */
package com.obtalin.activity;

import android.os.Bundle;

import com.obtalin.R;

/**
 * 视频片段
 */
public class ShortVideoActivity  extends BaseActivity {

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_short_video);
    }
}
