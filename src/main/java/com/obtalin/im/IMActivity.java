/*
 * Main instant-messaging screen. It copies an optional "POSITION" extra (default 0) into the
 * arguments of a new IMFragment, always with "IS_IN_KTV_ROOM" set to false, and adds that fragment
 * to the empty layout's content container.
 */
package com.obtalin.im;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.obtalin.im.fragments.IMFragment;

/**
 * 即时通讯主界面
 */
public class IMActivity extends BaseActivity {
    public static final int DEFAULT_POSITION = 0;

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_empty);
        Intent incomingIntent = getIntent();
        int defaultPosition = DEFAULT_POSITION;
        // Without an intent the fragment still receives DEFAULT_POSITION.
        if (incomingIntent != null) {
            defaultPosition = incomingIntent.getIntExtra("POSITION", DEFAULT_POSITION);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Bundle bundle = new Bundle();
        bundle.putInt("POSITION", defaultPosition);
        bundle.putBoolean("IS_IN_KTV_ROOM", false);

        Fragment fragment = new IMFragment();
        fragment.setArguments(bundle);

        transaction.add(R.id.content, fragment).commit();
    }
}
