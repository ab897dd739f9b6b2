/*
 * Opens FamilyActivity for the FamilyInfo stored on the clicked view under the R.id.tv_name tag
 * key. A view without that tag does nothing; FamilyRankItemHolder is what sets the tag.
 */
package com.obtalin.family.utils;

import android.content.Context;
import android.view.View;

import com.obtalin.R;
import com.obtalin.family.activity.FamilyActivity;
import com.obtalin.family.model.FamilyInfo;
import com.obtalin.manager.ActivityManager;

public final class TagClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        FamilyInfo info = (FamilyInfo) v.getTag(R.id.tv_name);
        if (info != null) {
            Context context = v.getContext();
            ActivityManager.startCurrentActivity(FamilyActivity.newIntent(info.id, context));
        }
    }
}
