/*
 * Defers a subclass's view setup until the fragment has a view and is visible to the user, when
 * its arguments carry LAZY true; without that flag initLazyView runs at once in onViewCreated.
 * lifecycleState records the latest callback (1 view created, 2 started, 3 resumed, 4 paused, 5
 * stopped, 0 view destroyed), and the lazy start, resume, pause, stop and view-destroyed hooks
 * fire only while dataLoaded is true. The lifecycle overrides are final so this bookkeeping cannot
 * be bypassed.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class BaseLazyFragment extends BaseFragment {
    /**
     * True once initLazyView has run for the current view; reset when the view is destroyed, so a
     * recreated view is set up again.
     */
    public boolean dataLoaded = false;
    public boolean userVisible = false;
    public int lifecycleState = 0;
    /**
     * Saved instance state held until the deferred initLazyView consumes it, then dropped.
     */
    public Bundle savedState;

    public abstract void initLazyView(@NonNull View rootView, @Nullable Bundle savedState);

    public void onLazyViewDestroyed() {
        
    }

    public void onLazyPause() {
        
    }

    public void onLazyResume() {
        
    }

    public void onLazyStart() {
        
    }

    public void onLazyStop() {
        
    }

    /**
     * Runs initLazyView at most once per view, and only when the view exists, nothing is loaded
     * yet and the user hint is visible.
     */
    public final void tryLoadData() {
        View view = getView();
        if (view == null || dataLoaded || !userVisible) {
            return;
        }

        dataLoaded = true;
        initLazyView(view, savedState);
        savedState = null;
        //兼容加载回调发生在 onStart 之后
        if (lifecycleState >= 1 && lifecycleState <= 3) {
            if (lifecycleState >= 2) {
                onLazyStart();
            }
            if (lifecycleState >= 3) {
                onLazyResume();
            }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        lifecycleState = 0;
        if (dataLoaded) {
            dataLoaded = false;
            onLazyViewDestroyed();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        lifecycleState = 4;
        if (dataLoaded) {
            onLazyPause();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        lifecycleState = 3;
        if (dataLoaded) {
            onLazyResume();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        lifecycleState = 2;
        if (dataLoaded) {
            onLazyStart();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        lifecycleState = 5;
        if (dataLoaded) {
            onLazyStop();
        }
    }

    @Override
    public final void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        lifecycleState = 1;
        boolean lazy = false;
        Bundle arguments = getArguments();
        if (arguments != null) {
            lazy = arguments.getBoolean("LAZY", false);
        }
        // If the hint is already visible, tryLoadData loads immediately; otherwise the load waits
        // for setUserVisibleHint(true).
        if (lazy) {
            savedState = savedInstanceState;
            dataLoaded = false;
            tryLoadData();
        } else {
            dataLoaded = true;
            initLazyView(rootView, savedInstanceState);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        if (userVisible) {
            tryLoadData();
        }
    }
}
