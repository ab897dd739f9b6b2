/*
 * Groups a presenter and a view interface, each adding nothing to its base.
 */
package com.obtalin.controller;

import com.utils.BasePresenter;
import com.utils.BaseView;

public class GiftGivingContact {

    public interface Presenter extends BasePresenter {
    }

    public interface View extends BaseView<Presenter> {
    }

}
