/*
 * Contract whose view is typed to the black-list presenter; its own Presenter adds no methods.
 */
package com.obtalin.ktv.presenters;

import com.obtalin.controller.BlackListContact;
import com.utils.BasePresenter;
import com.utils.BaseView;

public interface UserInfoCardContact {

    interface View extends BaseView<BlackListContact.Presenter> {

    }

    interface Presenter extends BasePresenter {

    }
}
