/*
 * Gives subclasses a BaseHelper that is created in onCreate, receives every activity result, and
 * in onDestroy has its CompositeDisposable disposed and its activity-result listeners cleared, so
 * helper is only usable between those two callbacks. It also offers view lookup and click binding
 * against the fragment's root view that tolerate a missing view, keyboard hiding, access to a host
 * activity implementing IFragmentsHost, and an isActive check reported through LifeCycleListener.
 * The lifecycle callbacks log their names under the subclass's simple class name, and onPreShow,
 * onShown and shouldInterceptBack are do-nothing defaults for subclasses.
 */
package com.obtalin.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obtalin.AppApplication;
import com.obtalin.BaseHelper;
import com.obtalin.R;
import com.obtalin.family.utils.LifeCycleListener;
import com.obtalin.util.IFragmentsHost;
import com.obtalin.util.UiUtils;
import com.utils.LogUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.util.OpenHashSet;

import java.util.concurrent.CopyOnWriteArrayList;

public class BaseFragment extends Fragment implements LifeCycleListener {
    /**
     * Taken from the runtime class, so every subclass logs under its own simple name.
     */
    public final String tag = getClass().getSimpleName();
    public BaseHelper helper;
    /**
     * Applies inset padding mode to the view with id action_bar inside rootView, then inset
     * padding to the root itself; a null root does nothing.
     */
    public static void initActionBar(View rootView) {
        if (rootView == null) {
            return;
        }
        UiUtils.applyInsetPaddingMode(rootView.findViewById(R.id.action_bar));
        UiUtils.applyInsetPadding(rootView);
    }
    /**
     * Returns null both when the fragment has no view (before creation or after destruction) and
     * when no child has the id; T is inferred by the caller, so a wrong type fails at the caller's
     * assignment.
     */
    public final <T extends View> T findViewOrNull(int id) {
        View rootView = getView();
        if (rootView != null) {
            return rootView.findViewById(id);
        }
        return null;
    }
    
    /**
     * The listener is attached only when both the view and the listener are non-null, but the view
     * is returned either way, or null if it was not found.
     */
    public final <T extends View> T bindClickById(int id, View.OnClickListener listener) {
        View v = findViewOrNull(id);
        if (v != null && listener != null) {
            v.setOnClickListener(listener);
        }
        return (T)v;
    }
    
    public boolean shouldInterceptBack() {
        return false;
    }

    /**
     * Unlike findViewOrNull, this dereferences getView() directly, so it must only be called while
     * the view exists or it throws NullPointerException.
     */
    public final <T extends View> T findViewInRoot(int id) {
        return getView().findViewById(id);
    }
    
    /**
     * Returns null when the fragment is detached or the activity does not implement
     * IFragmentsHost.
     */
    public final IFragmentsHost getFragmentsHost() {
        FragmentActivity a = getActivity();
        return (a instanceof IFragmentsHost) ? (IFragmentsHost) a : null;
    }

    public final void hideKeyboard(EditText editText) {
        // The input method service is looked up through the application-wide context, so this does
        // not depend on the fragment being attached; a null EditText or missing service does
        // nothing.
        InputMethodManager imm = (InputMethodManager) AppApplication.getAvalibleContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null && editText != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Returns the hosting activity rather than the framework's context, so the result is null
     * whenever the fragment is detached.
     */
    @Override
    public final Context getContext() {
        return getActivity();
    }

    /**
     * True only while attached to an activity that is not finishing.
     */
    @Override
    public boolean isActive() {
        if (getActivity() == null) {
            return false;
        }
        return !getActivity().isFinishing();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.debug(tag, "onActivityCreated");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to helper, which exists only from onCreate onward.
        helper.dispatchActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new helper is built on each onCreate; onDestroy empties it but keeps the object
        // reachable.
        helper = new BaseHelper();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseHelper helper = this.helper;
        // The disposables field is set to null after disposal, so a repeated onDestroy skips this
        // block.
        CompositeDisposable disposables = helper.disposables;
        if (disposables != null) {
            // release the pending subscriptions unless they were already disposed
            try {
                disposables.dispose();
            } catch (Exception e) {
                // A failure while disposing is only printed, so the listener cleanup and log below
                // still run.
                e.printStackTrace();
            }
            helper.disposables = null;
        }
        CopyOnWriteArrayList listeners = helper.activityResultListeners;
        if (listeners != null) {
            // Cleared so that no activity-result listener outlives the fragment.
            listeners.clear();
        }
        LogUtils.debug(tag, "onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.debug(tag, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug(tag, "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.debug(tag, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.debug(tag, "onStop");
    }

    /**
     * Empty by default; subclasses override the show hooks as needed.
     */
    public void onPreShow() {}

    public void onShown() {}

    public interface FragmentHostHelper
    {
    }
}
