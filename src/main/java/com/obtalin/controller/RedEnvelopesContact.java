/*
 * Groups an empty presenter interface and a view interface typed to it.
 */
package com.obtalin.controller;

import com.utils.BasePresenter;
import com.utils.BaseView;

public interface RedEnvelopesContact {
    interface Presenter extends BasePresenter{

    }

    interface View extends BaseView<Presenter>{

    }
}
