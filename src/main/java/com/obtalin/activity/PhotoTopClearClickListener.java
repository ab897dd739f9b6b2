/*
 * Dismisses the PHOTO_TOP guide setting and hides the tip image that was clicked, which means the
 * clicked view must be an ImageView.
 */
package com.obtalin.activity;

import android.view.View;
import android.widget.ImageView;

import com.obtalin.Configure;

public final class PhotoTopClearClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        Configure.getInstance().dismissGuideSetting("PHOTO_TOP");
        ImageView ivTips = (ImageView) v;
        ivTips.setImageResource(0);
        ivTips.setVisibility(View.GONE);
    }
}
