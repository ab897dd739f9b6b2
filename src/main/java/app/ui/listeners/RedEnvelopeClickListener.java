/*
 * On click, takes the last pending red envelope from the presenter's redEnvelopeQueue and opens
 * it. The envelope is added to openingQueue, becomes currentRedEnvelope and sets the shown flag,
 * and then the presenter's fragment updates its count and shows it.
 */
package app.ui.listeners;

import android.view.View;

import com.obtalin.ktv.KtvLivePresenter;
import com.obtalin.ktv.fragments.KtvLiveFragment;
import com.obtalin.model.gson.RedEnvelopesInfo;

import java.util.LinkedList;

public final class RedEnvelopeClickListener implements View.OnClickListener {
    public final KtvLiveFragment fragment;

    public RedEnvelopeClickListener(KtvLiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        KtvLivePresenter pres = fragment.presenter;
        if (pres != null) {
            // The envelope is shown through pres.fragment, not the fragment held by this listener.
            KtvLiveFragment view = pres.fragment;
            LinkedList<RedEnvelopesInfo> pending = pres.redEnvelopeQueue;
            if (!pending.isEmpty()) {
                // The entry is removed before the null checks, so a null entry or a missing view
                // still drops it from the queue without showing anything.
                RedEnvelopesInfo info = pending.removeLast();
                if (info != null && view != null) {
                    pres.openingQueue.add(info);
                    pres.currentRedEnvelope = info;
                    pres.redEnvelopeShown = true;
                    view.updateRedEnvelopeCount(pres.getRedEnvelopeCount());
                    view.showRedEnvelope(0, info, null);
                }
            }
        }
    }
}
