/*
 * Long-press handler that opens the picture menu of the given activity for the given list.
 * Returning true consumes the long press, so no ordinary click follows it.
 */
package com.obtalin.activity;

import android.view.View;

import java.util.ArrayList;

public final class PictureLongClickListener implements View.OnLongClickListener {
    public final PictureActivity pictureActivity;
    public final ArrayList pictures;

    public PictureLongClickListener(PictureActivity pictureActivity, ArrayList pictures) {
        this.pictureActivity = pictureActivity;
        this.pictures = pictures;
    }

    @Override
    public boolean onLongClick(View v) {
        PictureActivity.showPictureMenu(pictureActivity, pictures);
        return true;
    }
}
