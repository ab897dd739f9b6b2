/*
 * On a long press of a photo, shows a bottom options dialog with a single move-to-top entry, whose
 * choice is handled by a PhotoTopOptionsListener bound to that activity and photo.
 */
package com.obtalin.adapter;

import android.view.View;

import com.obtalin.R;
import com.obtalin.activity.PhotoActivity;
import com.obtalin.activity.PhotoTopOptionsListener;
import com.obtalin.dialog.BottomOptionsDialog;
import com.obtalin.model.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

public final class PhotoLongClickListener implements View.OnLongClickListener {
    public final PhotoAdapter adapter;
    public final PhotoInfo photo;

    public PhotoLongClickListener(PhotoAdapter adapter, PhotoInfo photo) {
        this.adapter = adapter;
        this.photo = photo;
    }

    @Override
    public boolean onLongClick(View v) {
        PhotoActivity activity = adapter.activity;
        // Without an activity nothing is shown and false is returned, so the long press is not
        // consumed and normal handling continues.
        if (activity != null) {
            ArrayList<Integer> list = new ArrayList<>();
            list.add(R.string.photo_move_to_top);
            BottomOptionsDialog.newIntInstance(list, new PhotoTopOptionsListener(activity, photo))
                    .show(activity.getSupportFragmentManager(), "photo_move_to_top");
            return true;
        }
        return false;
    }
}
