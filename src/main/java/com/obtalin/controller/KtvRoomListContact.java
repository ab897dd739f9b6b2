/*
 * Pairs a presenter contract with a view contract bound to that presenter for the KTV room list;
 * neither adds any members.
 */
package com.obtalin.controller;

import com.utils.BasePresenter;
import com.utils.BaseView;

public interface KtvRoomListContact {

    interface Presenter extends BasePresenter {

    }

    interface View extends BaseView<Presenter> {
    }

}
