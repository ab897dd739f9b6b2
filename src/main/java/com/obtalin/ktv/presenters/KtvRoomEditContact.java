/*
 * Contract pairing the room-edit view with its presenter; no methods added.
 */
package com.obtalin.ktv.presenters;

import com.utils.BasePresenter;
import com.utils.BaseView;

public interface KtvRoomEditContact {
    interface Presenter extends BasePresenter {
    }

    interface View extends BaseView<Presenter> {
    }
}
