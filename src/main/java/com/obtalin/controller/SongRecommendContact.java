/*
 * Pairs the view and presenter contracts for song recommendations; the view adds only a title
 * setter.
 */
package com.obtalin.controller;

import com.utils.BasePresenter;
import com.utils.BaseView;

public class SongRecommendContact {

    public interface View extends BaseView<Presenter> {

        void setTitle(CharSequence text);
    }

    public interface Presenter extends BasePresenter {

    }
}
