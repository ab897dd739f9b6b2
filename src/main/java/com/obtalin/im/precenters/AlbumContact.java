/*
 * Pairs an album presenter interface with a view interface typed on that presenter.
 */
package com.obtalin.im.precenters;

import com.utils.BasePresenter;
import com.utils.BaseView;

public class AlbumContact {

    public interface Precenter extends BasePresenter{

    }

    public interface View extends BaseView<Precenter>{

    }


}
