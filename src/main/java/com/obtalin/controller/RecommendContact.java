/*
 * Groups an empty presenter interface and a view interface typed to it.
 */
package com.obtalin.controller;

import com.utils.BasePresenter;
import com.utils.BaseView;

public class RecommendContact {
	public interface Presenter extends BasePresenter{

	}

	public interface  View extends BaseView<Presenter>{

	}
}
