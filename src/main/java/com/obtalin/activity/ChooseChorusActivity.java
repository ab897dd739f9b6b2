/*
 * Sets up the title and back button and puts one song-list fragment into the content area, passing
 * the caller's "key_from_type" through (0 when absent).
 */
package com.obtalin.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.obtalin.R;
import com.obtalin.fragments.SongChooseListFragment;

/**
 * Songs that have choruses to join ("song._chorusRank"); a row leads to the song's chorus list.
 */
public class ChooseChorusActivity extends BaseActivity {

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choose_chorus);
        ((TextView) findViewById(R.id.action_title)).setText(R.string.chorus);
        findViewById(R.id.action_back).setOnClickListener(v -> finish());
        // On a restore the fragment manager brings the fragment back itself; adding again would
        // stack a second copy.
        if (savedInstanceState == null) {
            int fromType = getIntent().getIntExtra("key_from_type", 0);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, SongChooseListFragment.newInstance(true, fromType, "song._chorusRank", true, false))
                    .commitAllowingStateLoss();
        }
    }
}
