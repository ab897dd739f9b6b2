/*
 * Hosts one SongChooseFragment in the content container of the empty layout, passing type 1 and
 * LAZY false as its arguments.
 */
package com.obtalin.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obtalin.R;
import com.obtalin.fragments.SongChooseFragment;

public class SongActivity extends BaseActivity {

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_empty);
        // After recreation the fragment manager restores the existing fragment, so adding another
        // would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new SongChooseFragment();
        Bundle args = new Bundle();
        args.putInt("type", 1);
        args.putBoolean("LAZY", false);
        fragment.setArguments(args);
        transaction.add(R.id.content, fragment).commit();
    }
}
