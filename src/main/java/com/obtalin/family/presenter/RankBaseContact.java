/*
 * Declares empty presenter and view contracts for rank screens, built on BasePresenter and
 * BaseView.
 */
package com.obtalin.family.presenter;

import com.utils.BasePresenter;
import com.utils.BaseView;

public interface RankBaseContact {

    interface Presenter extends BasePresenter {

    }

    interface View extends BaseView<Presenter> {

    }
}
