/*
 * Forwards a click to PictureActivity.showPictureMenu, passing the activity and the picture list
 * that were captured at construction.
 */
package com.obtalin.activity;

import android.view.View;

import java.util.ArrayList;

public final class PictureClickListener implements View.OnClickListener {
    public final PictureActivity activity;
    public final ArrayList pictures;

    public PictureClickListener(PictureActivity activity2, ArrayList pictures) {
        this.activity = activity2;
        this.pictures = pictures;
    }

    @Override
    public void onClick(View v) {
        PictureActivity.showPictureMenu(activity, pictures);
    }
}
