/*
 * Handles a tap on one level item in a face-property list. If the tapped level differs from the
 * adapter's checked one, it moves the checked mark and redraws both rows. It then saves the level
 * under a preference key chosen by the adapter's face type and posts an EventData with a matching
 * message code on the default EventBus. Tapping the level that is already checked does nothing.
 */
package com.obtalin.component;

import android.content.SharedPreferences;
import android.view.View;

import com.obtalin.Configure;
import com.obtalin.event.EventData;

import de.greenrobot.event.EventBus;

/**
 * 设置美颜等级选中的点击事件.
 */
public final class FaceLevelClickListener implements View.OnClickListener {

    public final FacePropertyDialog.FaceItemAdapter adapter;
    public final int level;

    public FaceLevelClickListener(FacePropertyDialog.FaceItemAdapter adapter, int level) {
        this.adapter = adapter;
        this.level = level;
    }

    @Override
    public void onClick(View v) {
        final Configure configure = adapter.configure;
        final int level = this.level;
        if (adapter.checkedNum != level) {
            final int old = adapter.checkedNum;
            adapter.checkedNum = level;
            // Both positions are refreshed so the old row drops its check and the new one shows
            // it; this uses the level value as the adapter position.
            adapter.notifyItemChanged(old);
            adapter.notifyItemChanged(level);
            int msg = 0;
            final SharedPreferences.Editor editor = configure.editor;
            switch (adapter.faceType) {
                case 0:// 美肤
                    msg = 2112;
                    editor.putInt("beauty_level", level);
                    editor.apply();
                    break;
                case 1:// 大眼
                    msg = 2113;
                    editor.putInt("eye_level", level);
                    editor.apply();
                    break;
                case 2:// 瘦脸
                    msg = 2114;
                    editor.putInt("face_lift_level", level);
                    editor.apply();
                    break;
            }

            // An unmatched face type leaves msg at 0, so nothing is saved or posted, though the
            // check mark has already moved.
            if (msg > 0) {
                EventBus.getDefault().post(new EventData(msg, level));
            }
        }
    }
}
