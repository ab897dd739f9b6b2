/*
 * Pairs the sing-queue view, which also receives queue data callbacks, with a presenter that adds
 * requestQueue.
 */
package com.obtalin.ktv.presenters;

import com.obtalin.ktv.KtvDataManager;
import com.utils.BasePresenter;
import com.utils.BaseView;

public interface KtvSingContact {
    interface Presenter extends BasePresenter {
        void requestQueue();
    }

    interface View extends BaseView<Presenter>, KtvDataManager.SingQueueDataListener {
    }
}
