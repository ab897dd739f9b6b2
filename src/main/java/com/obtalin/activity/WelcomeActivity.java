/*
 * Builds the screen as one code-created ViewPager with no adapter, so no pages.
 */
package com.obtalin.activity;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

public class WelcomeActivity extends BaseActivity {
    @Override
    public void initContent(Bundle savedInstanceState) {
        ViewPager pager = new ViewPager(this);
        // The pager is the whole content view; no layout file is used.
        setContentView(pager);
    }
}
