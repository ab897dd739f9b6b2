/*
 * Pairs a View interface typed by its Presenter; neither adds methods.
 */
package com.obtalin.controller;

import com.utils.BasePresenter;
import com.utils.BaseView;

public class MyWalletContact {

    public interface View extends BaseView<Presenter> {
    }

    public interface Presenter extends BasePresenter {
    }
}
