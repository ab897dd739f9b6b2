/*
 * Hosts a friends fragment created with type 2 and reads its adapter's checked states when confirm
 * is pressed. On a restore the existing fragment is taken from the content area instead of a new
 * one being added, so the checks made before the restore are the ones read.
 */
package com.obtalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.TextView;

import com.obtalin.R;
import com.obtalin.im.fragments.IMFriendsFragment;

import java.util.ArrayList;

/**
 * Picks friends to invite (the uids already chosen come in "data"); the confirm button hands the
 * checked uids back in "data".
 */
public class ChooseFriends extends BaseActivity {
    public IMFriendsFragment friendsFragment;

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choose_friends);
        TextView confirm = findViewById(R.id.action_right);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(v -> {
            ArrayList<Integer> uids = new ArrayList<>();
            SparseBooleanArray checked = friendsFragment.adapter.checkedStates;
            // Only entries whose value is true count, so a friend checked and then unchecked is
            // left out; e.g. {12:true, 40:false} returns [12].
            for (int i = 0; i < checked.size(); i++) {
                if (checked.valueAt(i)) {
                    uids.add(checked.keyAt(i));
                }
            }
            setResult(RESULT_OK, new Intent().putIntegerArrayListExtra("data", uids));
            finish();
        });
        if (savedInstanceState != null) {
            friendsFragment = (IMFriendsFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        }
        if (friendsFragment == null) {
            Bundle args = new Bundle();
            // A missing "data" extra gives null here, which is passed on as it is.
            args.putIntegerArrayList("DataChosen", getIntent().getIntegerArrayListExtra("data"));
            friendsFragment = IMFriendsFragment.newInstance(2, args);
            getSupportFragmentManager().beginTransaction().add(R.id.content, friendsFragment).commitAllowingStateLoss();
        }
    }
}
