/*
 * Fragment that inflates a custom action bar layout and exposes its back button and title view.
 * onActivityCreated runs after onCreateView and wires the back button. A BaseActivity host gets to
 * handle back itself and is finished only when it does not.
 */
package com.obtalin.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.alravex.R;

import com.obtalin.activity.BaseActivity;

public class CustomActionBar extends BaseFragment
{

    public ImageView getBackButton()
    {
        return findViewOrNull(R.id.action_back);
    }

    public TextView getTitleView()
    {
        return (TextView) findViewOrNull(R.id.action_title);
    }

    public void setTitle(int titleRes)
    {
        // Resolves the string resource before setting it. The title view is looked up again on
        // every call rather than cached.
        getTitleView().setText(getString(titleRes));
    }

    public void setTitle(String titleString)
    {
        getTitleView().setText(titleString);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        getBackButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Activity host = getActivity();
                // A host that is not a BaseActivity gets no action from the back button.
                if (host != null && host instanceof BaseActivity)
                {
                    // A false return means the activity did not consume back, so it is closed.
                    if (!((BaseActivity) host).handleBackPressed())
                        host.finish();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.custom_actionbar, container, false);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState)
    {
        super.onInflate(activity, attrs, savedInstanceState);
    }
}
