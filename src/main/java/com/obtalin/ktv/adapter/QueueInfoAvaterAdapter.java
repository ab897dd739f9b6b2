/*
 * Avatar strip for the waiting queue that skips the current singer at index 0, so strip position p
 * maps to queue entry p+1. It also listens for queue data events and converts their list indexes
 * into strip positions.
 */
package com.obtalin.ktv.adapter;

import com.obtalin.ktv.KtvDataManager;
import com.obtalin.ktv.beans.SingQueueInfo;
import com.obtalin.ktv.fragments.KtvLiveFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 上麦队列头像
 */
public class QueueInfoAvaterAdapter extends BaseAvatarAdapter<SingQueueInfo> implements KtvDataManager.SingQueueDataListener {
    public final List<SingQueueInfo> queue;

    public QueueInfoAvaterAdapter(KtvLiveFragment fragment, ArrayList<SingQueueInfo> list) {
        super(fragment, 0);
        this.queue = list;
    }

    @Override
    public int getItemCount() {
        // For example, a queue of 4 shows 3 avatars.
        return queue.isEmpty() ? 0 : (queue.size() - 1);
    }

    @Override
    public int mapAvatarIndex(int pos) {
        return getItemCount() == 0 ? 0 : queue.get(pos + 1).userId;
    }

    @Override
    public void onQueueUpdated() {
        int count = getItemCount();
        if (count > 0) {
            // Any queue update is reported as an insert at the last strip position.
            notifyItemInserted(count - 1);
        }
    }

    @Override
    public void onQueueReset() {
        notifyDataSetChanged();
    }

    @Override
    public void onQueueItemUpdated(int from) {
    }

    @Override
    public void onQueueItemRemoved(int from) {
        // Queue index i becomes strip position i-1; removing the singer at index 0 is clamped to
        // 0.
        int pos = from - 1;
        if (pos < 0) {
            pos = 0;
        }
        notifyItemRemoved(pos);
    }
}
