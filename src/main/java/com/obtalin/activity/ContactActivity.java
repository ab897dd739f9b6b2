/*
 * Copies the launch extras into a new share fragment's arguments and adds the fragment once.
 */
package com.obtalin.activity;

import android.os.Bundle;

import com.obtalin.R;
import com.obtalin.fragments.ShareContactFragment;

/**
 * Picks friends or recent chats to send a shared work or page to; the extras ("content", "type",
 * "title") go to the contact fragment as its arguments.
 */
public class ContactActivity extends BaseActivity {

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contact);
        if (savedInstanceState == null) {
            ShareContactFragment fragment = new ShareContactFragment();
            Bundle extras = getIntent().getExtras();
            // A copy, so the fragment's arguments don't share the intent's bundle; with no extras
            // it gets an empty bundle instead of null.
            fragment.setArguments(extras != null ? new Bundle(extras) : new Bundle());
            getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commitAllowingStateLoss();
        }
    }
}
