/*
 * Groups a plain presenter with a view that must provide onPresenterIdle, completeRefresh and
 * setRefreshMode.
 */
package com.obtalin.controller;

import com.obtalin.component.pulltorefresh.PullToRefreshBase;
import com.utils.BasePresenter;
import com.utils.BaseView;

public class GiftGivingListContact {

    public interface Presenter extends BasePresenter {
    }

    public interface View extends BaseView<Presenter> {
        void onPresenterIdle();

        void completeRefresh();

        void setRefreshMode(PullToRefreshBase.Mode mode);
    }

}
