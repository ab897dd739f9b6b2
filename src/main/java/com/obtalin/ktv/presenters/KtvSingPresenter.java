/*
 * Presenter for the sing-queue dialog. It keeps the dialog subscribed to KtvDataManager queue
 * callbacks between start and destroy, and listens to SongDataMgr for follow replies. A successful
 * user.addFocus reply marks the followed user as focused in SimpleUserManager and rebinds that
 * user's row in the dialog's adapter.
 */
package com.obtalin.ktv.presenters;

import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.obtalin.ktv.KtvDataManager;
import com.obtalin.ktv.KtvProtoController;
import com.obtalin.ktv.SimpleUserManager;
import com.obtalin.ktv.beans.SimpleUserInfo;
import com.obtalin.ktv.beans.SingQueueInfo;
import com.obtalin.ktv.fragments.KtvSingFragment;
import com.obtalin.manager.SongDataMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KtvSingPresenter implements KtvSingContact.Presenter, SongDataMgr.DataListener {

    public final KtvSingFragment fragment;

    public final SongDataMgr dataManager = SongDataMgr.getInstance();

    public KtvSingPresenter(KtvSingFragment queueFragment) {
        // Registration happens at construction, so destroy must run to release it.
        this.dataManager.registerListener(this, new DataFilter("user.addFocus"));
        this.fragment = queueFragment;
    }

    @Override
    public void requestQueue() {
        KtvProtoController.instance.leaveQueue();
    }

    @Override
    public void start() {
        ArrayList listeners = KtvDataManager.instance.listeners;
        // The guard keeps repeated start calls from delivering each queue callback twice.
        if (!listeners.contains(fragment)) {
            listeners.add(fragment);
        }
    }

    @Override
    public void destroy() {
        KtvDataManager manager = KtvDataManager.instance;
        if (fragment != null) {
            manager.listeners.remove(fragment);
        }
        this.dataManager.unregisterListener(this);
    }

    @Override
    public void onSuccess(Object respData, String respUrl) {
        HashMap params = SongDataMgr.parseKeyValues(respUrl);
        // Unparseable reply URLs are ignored.
        if (params == null) return;
        String value = (String) params.get("focusUid");
        try {
            // A missing or non-numeric focusUid makes parseInt throw; the empty catch swallows it
            // and nothing is updated.
            int uid = Integer.parseInt(value);
            SimpleUserInfo info = SimpleUserManager.getInstance().getUserInfo(uid);
            if (info != null) {
                info.isFocused = true;
            }
            int position = -1;
            List<SingQueueInfo> queue = fragment.queueAdapter.queue;
            int size = queue.size();
            // Only the first row with that uid is refreshed.
            for (int idx = 0; idx < size; idx++) {
                SingQueueInfo item = queue.get(idx);
                if (item.userId == uid) {
                    position = idx;
                    break;
                }
            }
            if (position != -1) {
                fragment.queueAdapter.notifyItemChanged(position);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Failed follow requests leave the user info and the list unchanged.
     */
    @Override
    public void onError(String respUrl, ResponseError error) {

    }
}
