/*
 * Routes network results to a FamilyRankFragment, but only while the host activity is set and not
 * finishing. Both fields are public and start null, so they must be assigned before a response
 * arrives; otherwise the response is dropped.
 */
package com.obtalin.family.utils;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.obtalin.family.activity.FamilyRankFragment;
import com.obtalin.family.net.utils.ErrorInfo;
import com.obtalin.family.net.utils.OnResponseListener;
import com.obtalin.family.net.utils.ResponseInfo;

public class LifeResponseListener implements OnResponseListener {

    public FragmentActivity activity;
    public FamilyRankFragment fragment;

    @Override
    public final void onError(ErrorInfo error) {
        Activity activity = this.activity;
        if (activity != null && !activity.isFinishing() && this.fragment != null) {
            this.fragment.onError(error);
        }
    }

    @Override
    public final void onSuccess(ResponseInfo response) {
        Activity activity = this.activity;
        if (activity != null && !activity.isFinishing() && this.fragment != null) {
            this.fragment.onSuccess(response);
        }
    }

}
