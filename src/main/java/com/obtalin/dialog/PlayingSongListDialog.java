/*
 * Bottom dialog, full width and as tall as the screen is wide, that hosts a
 * PlayingSongListFragment in its R.id.root container and passes it the P_TITLE argument read from
 * this dialog's own arguments.
 */
package com.obtalin.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.obtalin.R;
import com.obtalin.fragments.PlayingSongListFragment;
import com.obtalin.util.BundleAndFilterFactory;
import com.obtalin.util.Util;

public class PlayingSongListDialog extends BaseCustomDialog {

    @Override
    public int getDialogStyle() {
        return DialogFragment.STYLE_NO_TITLE;
    }

    @Override
    public void onContentViewCreated(@NonNull View v) {
        String title = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("P_TITLE");
        }
        Bundle args = BundleAndFilterFactory.bundleOf("P_TITLE", title);
        Fragment fragment = new PlayingSongListFragment();
        fragment.setArguments(args);
        // Skips the add when a child fragment already occupies root, for example one restored by
        // the child fragment manager, so no second copy is stacked in the container.
        if (getChildFragmentManager().findFragmentById(R.id.root) != null) {
            return;
        }
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.root, fragment)
                .commit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        height = Util.getScreenWidth();
        gravity = Gravity.BOTTOM;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout_* attributes on the layout's root element
        // produce no LayoutParams here.
        return inflater.inflate(R.layout.dialog_playing_songlist, null);
    }
}
