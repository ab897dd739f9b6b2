/*
 * Contract pairing the room view, which also receives sing-queue updates, with a presenter that
 * adds and removes queue songs.
 */
package com.obtalin.ktv;

import com.utils.BasePresenter;
import com.utils.BaseView;

public interface KtvLiveContact {
    interface View extends BaseView<Presenter>, KtvDataManager.SingQueueDataListener {
    }

    interface Presenter extends BasePresenter {
        void addToQueue(String songId);

        void removeFromQueue(String song);
    }
}
