/*
 * Groups the family page's View and Presenter interfaces; Presenter only redeclares
 * BasePresenter's start and destroy.
 */
package com.obtalin.family.presenter;

import com.utils.BasePresenter;
import com.utils.BaseView;

/**
 * Contract between the family page and its presenter.
 */
public interface FamilyContact {

    interface Presenter extends BasePresenter {
        @Override
        void start();

        @Override
        void destroy();
    }

    interface View extends BaseView<Presenter> {
    }
}
