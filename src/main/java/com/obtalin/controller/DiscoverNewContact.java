/*
 * Groups a view typed to DiscoverNewPresenter with a presenter adding nothing to BasePresenter.
 */
package com.obtalin.controller;

import com.utils.BasePresenter;
import com.utils.BaseView;

public interface DiscoverNewContact {

    interface View extends BaseView<DiscoverNewPresenter> {
    }

    interface Presenter
        extends BasePresenter {
    }

}
