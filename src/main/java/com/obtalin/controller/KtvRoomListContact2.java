/*
 * Same empty pairing, except that its view is typed on BasePresenter and not on its own Presenter.
 */
package com.obtalin.controller;

import com.utils.BasePresenter;
import com.utils.BaseView;

public interface KtvRoomListContact2 {

    interface Presenter extends BasePresenter {
    }

    interface View extends BaseView<BasePresenter> {

    }

}
