/*
 * Sends a "user.changeUserDynamicShow" request for the given user, with the uid as focusUid and a
 * "see" flag.
 */
package com.obtalin.adapter;

import android.view.View;

import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.UserInfo;

public final class DynamicShowToggleListener implements View.OnClickListener {
    public final UserInfo user;

    public DynamicShowToggleListener(UserInfo info) {
        user = info;
    }

    @Override
    public final void onClick(View view) {
        SongDataMgr mgr = SongDataMgr.getInstance();
        int uid = user.uid;
        // The "see" value is the opposite of the current flag: seeDynamic true sends "0", and
        // false sends "1".
        boolean seeDynamic = !user.seeDynamic;
        mgr.request(null, "user.changeUserDynamicShow", "cmd", "user.changeUserDynamicShow",
            "focusUid", String.valueOf(uid), "see", seeDynamic ? "1" : "0");
    }
}
