/*
 * Handles the two entries of the queue adjust menu for one waiting entry.
 */
package callbacks;

import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import com.obtalin.im.fragments.AttenDialogFragment;
import com.obtalin.ktv.KtvDataManager;
import com.obtalin.ktv.KtvProtoController;
import com.obtalin.ktv.adapter.KtvPMAdapter;
import com.obtalin.ktv.beans.KtvQueueInfo;
import com.obtalin.ktv.beans.SingQueueInfo;

/**
 * The queue adjust menu of one waiting entry: item 0 moves it to the top of the waiting list
 * (right after the singer), item 1 takes it out of the queue.
 */
public final class ChorusInfoClickListener implements AttenDialogFragment.OnItemClickListener {
    public final KtvPMAdapter adapter;
    public final SingQueueInfo queueInfo;

    public ChorusInfoClickListener(KtvPMAdapter adapter, SingQueueInfo queueInfo) {
        this.adapter = adapter;
        this.queueInfo = queueInfo;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, Parcelable data) {
        if (position == 0) {
            // The target index is 1 because index 0 is the current singer; for example, with queue
            // S, A, B, C, choosing C moves it from index 3 to index 1.
            KtvPMAdapter.changeQueuePosition(adapter, 1, adapter.queue.indexOf(queueInfo));
        } else if (position == 1) {
            // The leave command needs the entry's number from KtvDataManager; if the user has no
            // queue entry there, nothing is sent.
            KtvQueueInfo entry = KtvDataManager.getInstance().getQueueByUid(queueInfo.userId);
            if (entry != null) {
                KtvProtoController.sendCommandWithId(entry.number, "kara::leaveQueue");
            }
        }
    }
}
