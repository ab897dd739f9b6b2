/*
 * Pairs a View interface and a Presenter interface, neither adding methods.
 */
package com.obtalin.controller;

import com.utils.BasePresenter;
import com.utils.BaseView;

public class MessageFeedbackContact {
    public interface  View extends BaseView<MyWalletContact.Presenter>{

    }

    public interface Presenter extends BasePresenter {

    }
}
