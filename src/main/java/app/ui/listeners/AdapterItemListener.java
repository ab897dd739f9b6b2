/*
 * Opens a user's info card when an avatar in the KTV queue list is clicked. It finds the clicked
 * user's entry in the adapter's queue and combines it with KtvDataManager's queue data to fill the
 * dialog.
 */
package app.ui.listeners;

import com.obtalin.component.AvatarView;
import com.obtalin.ktv.KtvDataManager;
import com.obtalin.ktv.adapter.KtvPMAdapter;
import com.obtalin.ktv.beans.KtvQueueInfo;
import com.obtalin.ktv.beans.SingQueueInfo;
import com.obtalin.ktv.dialog.UserInfoCardDialog;
import com.obtalin.ktv.fragments.KtvSingFragment;

/**
 * Opens the card of a queued singer; the first in the queue is singing, the rest wait.
 */
public final class AdapterItemListener implements AvatarView.Listener {
    public final KtvSingFragment fragment;
    public final KtvPMAdapter adapter;

    public AdapterItemListener(KtvSingFragment fragment, KtvPMAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public void onAvatarClick(int uid, String name) {
        SingQueueInfo entry = null;
        for (SingQueueInfo q : adapter.queue) {
            if (q.userId == uid) {
                entry = q;
                break;
            }
        }
        // Status is -1 for a user who is not in the queue, 1 for the first entry and 0 otherwise;
        // for example, with queue A, B, C a click on B finds index 1 and gives 0.
        int status = entry == null ? -1 : adapter.queue.indexOf(entry) == 0 ? 1 : 0;
        KtvQueueInfo info = KtvDataManager.instance.getQueueByUid(uid);
        // Without queue data the card gets id 0 and no chorus.
        KtvQueueInfo.QueueData data = info == null ? null : info.queueData;
        UserInfoCardDialog.newInstance(uid, name, status, data == null ? 0 : data.id, entry == null ? null : entry.songName,
                data != null && data.isChorus, KtvDataManager.instance.currentRoom)
                .show(fragment.getChildFragmentManager(), "UserInfoCardDialog");
    }
}
