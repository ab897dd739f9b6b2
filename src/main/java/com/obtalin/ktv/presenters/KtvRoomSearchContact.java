/*
 * Contract pairing the room-search view with its presenter; no methods added.
 */
package com.obtalin.ktv.presenters;

import com.utils.BasePresenter;
import com.utils.BaseView;

public interface KtvRoomSearchContact {
    interface Presenter extends BasePresenter {
    }

    interface View extends BaseView<Presenter> {
    }
}
