/*
 * Empty View and Presenter contract pair for the gift ranking screen.
 */
package com.obtalin.controller;

import com.utils.BasePresenter;
import com.utils.BaseView;

public class GiftRankContact {
    public interface View extends BaseView<Presenter> {

    }

    public interface Presenter extends BasePresenter {

    }
}
