package com.obtalin.controller;

import android.view.View;

/**
 * Click handler for the chosen-area view. Only a null view is handled.
 */
public class ChosenAreaController extends BaseController implements View.OnClickListener {

    // only the first click with a null view throws
    public volatile boolean clicking;

    @Override
    public void onClick(View v) {
        if (null == v) {
            // The clicking flag is set before the throw, so later null clicks return quietly.
            if (!clicking) {
                clicking = true;
                throw new NullPointerException();

            }
            return;
        }

    }


}
