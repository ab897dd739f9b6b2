/*
 * Maps a level number to a drawable looked up by name at runtime, formed as key plus level; for
 * example, level 7 with key charm_level_ resolves charm_level_7.
 */
package com.obtalin.family.utils;

import android.content.Context;

import com.obtalin.AppApplication;
import com.obtalin.R;

public class LevelHelper {
    public static int getCharmLevelResId(int level) {
        return getLevelResId(level, R.drawable.charm_level_1, R.drawable.charm_level_53, "charm_level_");
    }

    public static int getLevelResId(int level, int defResId, int maxLevelResId, String key) {
        // A level of zero or below gets defResId. Any level with no matching drawable, such as one
        // past the highest, gets maxLevelResId.
        if (level <= 0) {
            return defResId;
        }
        Context context = AppApplication.getAvalibleContext();
        String imagename = key + level;
        String packageName = context.getApplicationInfo().packageName;
        int resId = context.getResources().getIdentifier(imagename, "drawable", packageName);
        if (resId == 0) {
            resId = maxLevelResId;
        }
        return resId;
    }
}
