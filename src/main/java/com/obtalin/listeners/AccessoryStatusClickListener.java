/*
 * Handles a tap on an accessory's status control by sending a request that flips the accessory's
 * shown state for the current room, then marking the hosting list activity for a refresh.
 */
package com.obtalin.listeners;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obtalin.activity.AccessoryListActivity;
import com.obtalin.fragments.AccessoryListFragment;
import com.obtalin.ktv.KtvDataManager;
import com.obtalin.ktv.beans.KtvRoomInfo;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.Accessory;

public final class AccessoryStatusClickListener implements View.OnClickListener {
    public final AccessoryListFragment fragment;
    public final Accessory accessory;

    public AccessoryStatusClickListener(AccessoryListFragment accessoryListFragment, Accessory accessory) {
        fragment = accessoryListFragment;
        this.accessory = accessory;
    }

    @Override
    public final void onClick(View view) {
        SongDataMgr mgr = SongDataMgr.getInstance();
        // Inverts the current flag: show true sends 0 and show false sends 1. The local
        // accessory.show field is not changed here.
        int status = !accessory.show ? 1 : 0;
        KtvRoomInfo room = KtvDataManager.instance.currentRoom;
        // The trailing strings alternate name and value. When no room is current, roomId is sent
        // as 0.
        mgr.sendRequest(null, "accessory.setUserAccessoryStatus", "cmd", "accessory.setUserAccessoryStatus",
                "accessoryType", String.valueOf(fragment.accessoryType), "accessoryId", String.valueOf(accessory.id),
                "status", String.valueOf(status), "roomId", String.valueOf(room != null ? room.roomId : 0));
        FragmentActivity activity = fragment.getActivity();
        // Only an AccessoryListActivity host gets the refresh flag; any other host, or a detached
        // fragment whose activity is null, is skipped.
        if (activity instanceof AccessoryListActivity) {
            ((AccessoryListActivity) activity).needsRefresh = true;
        }
    }
}
