/*
 * Handles taps and long presses on rows of the chosen-song list owned by ChosenSongController. On
 * page 1 a tap only hides the keyboard of searchEdit; on other pages it opens WorkActivity for a
 * chorus song and SongInfoActivity for any other song. A long press builds one ListDialogFragment
 * with a single delete entry and caches it on the controller. Later long presses reuse that dialog
 * and update the row position in its arguments. The SongDeleteListener installed on the dialog
 * performs the deletion.
 */
package com.obtalin.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obtalin.R;
import com.obtalin.activity.ChosenSongActivity;
import com.obtalin.activity.SongInfoActivity;
import com.obtalin.activity.WorkActivity;
import com.obtalin.fragments.ListDialogFragment;
import com.obtalin.manager.ActivityManager;
import com.obtalin.model.SongInfo;
import com.obtalin.template.OnItemClickListener;

public final class ChosenSongItemListener implements OnItemClickListener {
    public final ChosenSongController controller;

    public ChosenSongItemListener(ChosenSongController controller) {
        this.controller = controller;
    }

    @Override
    public void onItemClick(View v, int position) {
        ChosenSongController controller = this.controller;
        // On page 1 the tap does not open the song; it only dismisses the soft keyboard that
        // searchEdit may have opened.
        if (controller.pageIndex == 1) {
            View edit = controller.searchEdit;
            InputMethodManager manager = (InputMethodManager) edit.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        } else {
            SongInfo info = controller.adapter
                    .getSongInfoAt(position);

            ChosenSongActivity activity = controller.activity;
            Intent intent;
            if (info.chorus) {
                intent = new Intent(activity, WorkActivity.class);
                // The id is cast to long, so the receiver must read it with a long getter.
                intent.putExtra("songId", (long) info.id);
                ActivityManager.startCurrentActivity(intent);
            } else {
                intent = new Intent(activity, SongInfoActivity.class);
                intent.putExtra("songInfo", info);
                intent.putExtra("key_from_type", controller.pageIndex);
                ActivityManager.startCurrentActivity(intent);
            }
        }
    }

    @Override
    public boolean onItemLongClick(int position) {
        ChosenSongController controller = this.controller;
        // Built once and cached on the controller; later long presses only rewrite the stored
        // position, so the reused dialog refers to the newly pressed row.
        if (controller.dialog == null) {
            ChosenSongActivity activity = controller.activity;
            String[] array = {activity.getResources().getString(R.string.delete)};
            SongDeleteListener listener = new SongDeleteListener(this);
            ListDialogFragment dialog = new ListDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putStringArray("array", array);
            bundle.putInt("position", position);
            dialog.setArguments(bundle);
            dialog.listener = listener;
            controller.dialog = dialog;
        } else {
            setPosition(controller.dialog, position);
        }

        ChosenSongActivity activity = controller.activity;
        FragmentManager fm = activity.getSupportFragmentManager();
        // If a fragment with this tag is already attached, the cached dialog is shown again rather
        // than added a second time, since adding an already added fragment throws.
        Fragment dialog = fm.findFragmentByTag("ContextListDialogFragment");
        if (dialog != null) {
            fm.beginTransaction().show(controller.dialog)
                    .commitAllowingStateLoss();
        } else {
            fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(controller.dialog, "ContextListDialogFragment");
            // commitAllowingStateLoss lets the long press work even after the activity has saved
            // its state, at the cost of the change possibly being lost on restore.
            ft.commitAllowingStateLoss();
        }

        return true;
    }

    /**
     * Writes into the existing arguments Bundle in place; a fragment without arguments is left
     * unchanged.
     */
    private static void setPosition(Fragment fragment, int position) {
        Bundle bundle = fragment.getArguments();
        if (bundle != null) {
            bundle.putInt("position", position);
        }
    }
}
